/*
 * Shows a list fragment for one type id chosen in a toolbar spinner, with search and sort options
 * in the options menu. In a layout with a right column, details open there as a fragment;
 * otherwise ZnamkaDetailActivity is started. typZnamkyId is the shared state. It comes from the
 * intent (default 1), the spinner changes it, and it keys the per-type sort settings in
 * SeznamFiltersHelper. updateView pushes the type and the current query into the fragment. Each
 * onResume saves the query and rebuilds the menu, so onCreateOptionsMenu can reopen the search
 * view with the previous text.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.ThemedSpinnerAdapter;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import cz.belralix.turistickeznamky.db.TblOfiTyp;
import cz.belralix.turistickeznamky.db.TblTypZnamky;
import cz.belralix.turistickeznamky.model.OfiTypModel;
import cz.belralix.turistickeznamky.model.TypZnamkyModel;

import java.util.ArrayList;
import java.util.List;

public class ZnamkySeznamActivity extends BaseSimpleActivity
{
    /**
     * Intent extra key for the type id; onCreate falls back to 1 when it is absent.
     */
    public static final String EXTRA_ID = "typId";

    private ArrayAdapter<ToolbarSpinnerItem> spinnerArrayAdapter;
    private ZnamkySeznamFragment fragment;
    /**
     * True when the layout contains right_column; chooses between the fragment and activity detail
     * paths.
     */
    private boolean dualPane;

    private int typZnamkyId;
    /**
     * searchQuery keeps the text with each ' doubled; searchQueryBack is a copy made before a menu
     * rebuild and cleared once restoreSearchView has used it.
     */
    private String searchQuery = "", searchQueryBack = "";
    /**
     * Set when an iconified SearchView has its old query pushed back, so the end of
     * onQueryTextChange clears focus once and resets it.
     */
    private boolean stampClicked = false;


    /**
     * Spinner adapter whose drop-down rows are inflated through ThemedSpinnerAdapter.Helper, so
     * they follow the theme given to setDropDownViewTheme.
     */
    public class ToolbarSpinnerAdapter extends ArrayAdapter<ToolbarSpinnerItem> implements ThemedSpinnerAdapter {
        private final ThemedSpinnerAdapter.Helper mDropDownHelper;

        public ToolbarSpinnerAdapter(Context context, int resource, List<ToolbarSpinnerItem> objects) {
            super(context, resource, objects);
            mDropDownHelper = new Helper(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;

            // Reuses convertView when one is passed; otherwise inflates my_layout_drop_list with
            // the helper's themed inflater.
            if (convertView == null) {
                LayoutInflater inflater = mDropDownHelper.getDropDownViewInflater();
                view = inflater.inflate(R.layout.my_layout_drop_list, parent, false);
            } else {
                view = convertView;
            }

            return view;
        }

        @Override
        public Resources.Theme getDropDownViewTheme() {
            return this.mDropDownHelper.getDropDownViewTheme();
        }

        @Override
        public void setDropDownViewTheme(Resources.Theme theme) {
            this.mDropDownHelper.setDropDownViewTheme(theme);
        }
    }


    /**
     * The base class receives the layout and the location requests; the updates arrive in
     * onLocationUpdate.
     */
    public ZnamkySeznamActivity()
    {
        super(new ActivityConfig()
                .setLayoutRes( R.layout.seznam_znamek_main )
                .setRequestLocation(true)
                .setRequestLocationUpdates(true)
        );
    }

    private void init( Bundle savedInstanceState )
    {
        ZnamkyDB db = ZnamkyDB.getInstance( this );
        ArrayList<TypZnamkyModel> typyZnamky = db.getTypyZnamkySbiram();
        db.closeDatabase();
        List<ToolbarSpinnerItem> items = new ArrayList<>();

        // def becomes the index of the type matching typZnamkyId, or 0 if none does; e.g. types
        // with ids 3, 5, 8 and typZnamkyId 5 give def = 1.
        int pozice = 0, def = 0;
        for( TypZnamkyModel typ : typyZnamky ) {
            if( typ.getId() == typZnamkyId )
                def = pozice;
            items.add( pozice++, new ToolbarSpinnerItem( (int)typ.getId(), typ.getNazev() ) );
        }

        spinnerArrayAdapter = new ArrayAdapter<>(
                getSupportActionBar().getThemedContext(),
                R.layout.my_layout_drop_title,
                items
        );
        spinnerArrayAdapter.setDropDownViewResource(R.layout.my_layout_drop_list);

        AppCompatSpinner spinner = new AppCompatSpinner(getSupportActionBar().getThemedContext());
        spinner.setDropDownVerticalOffset(0);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection( def, true );
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
        	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new type changes which sort options apply, so the menu is rebuilt, the list
                // reloaded and the filter icon refreshed.
                setTypZnamkyId( spinnerArrayAdapter.getItem(i).getId() );
                supportInvalidateOptionsMenu();
                updateView();
                if( fragment != null )
                    fragment.updateMenuFiltersIcon();
            }

            @Override
        	public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        getToolbar().addView( spinner );

        // Only on a fresh start is the empty placeholder put in the right column; after recreation
        // the fragment manager restores the detail fragment that was there.
        if( dualPane && savedInstanceState == null ) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.right_column, new ZnamkaDetailPrazdnaFragment() );
            ft.commit();
        }
    }

    /**
     * Hides the item, then shows it only when visible is true and menuId is in resIds, checking it
     * if the saved order-by column for this type equals menuValue. E.g. resIds {sort_by_cislo,
     * sort_by_nazev} with saved column 1 shows both, checks nazev and hides the rest.
     */
    private void initMenuItem( Menu menu, boolean visible, int menuId, int[] resIds, int menuValue )
    {
        MenuItem item = menu.findItem( menuId );
        item.setVisible( false );

        if( visible ) {
            int resId;
            for( int i = 0, l = resIds.length; i < l; i++ ) {
                resId = resIds[i];
                if( resId == menuId ) {
                    item.setVisible( true );
                    if( SeznamFiltersHelper.getOrderByColumnId( this, typZnamkyId ) == menuValue )
                        item.setChecked( true );
                    break;
                }
            }
        }
    }

    private void onOrderByAction( MenuItem item, String orderBy )
    {
        // Nothing is saved when the item is already checked; onOptionsItemSelected still reloads
        // the list afterwards.
        if( !item.isChecked() ) {
            item.setChecked( true );
            SeznamFiltersHelper.saveOrderBy( context, typZnamkyId, orderBy );
        }
    }

    private void onOrderDescAction( MenuItem item, boolean orderDesc )
    {
        if( !item.isChecked() ) {
            item.setChecked( true );
            SeznamFiltersHelper.saveOrderDesc( context, typZnamkyId, orderDesc );
        }
    }

    /**
     * Runs once per saved backup: copies it back, clears it, expands the view and shows the text
     * with '' turned back into ', without submitting.
     */
    private void restoreSearchView( MenuItem searchItem, SearchView searchView )
    {
        if( !searchQueryBack.equals("") )
        {
            searchQuery = searchQueryBack;
            searchQueryBack = "";
            searchItem.expandActionView();
            searchView.setQuery( searchQuery.replace( "''", "'" ), false );
            searchView.clearFocus();
        }
    }

    /**
     * stampIds is used only on the single-pane path, where it goes to the activity under "items"
     * with the id and type.
     */
    private void showStamp( long stampId, int typZnamkyId, ArrayList<Integer> stampIds )
    {
        if( dualPane )
        {
            ZnamkaDetailFragment fragmentPravy = ZnamkaDetailFragment.newInstance( typZnamkyId, stampId );
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace( R.id.right_column, fragmentPravy, "PravyFragment" );
            ft.commit();
        }
        else
        {
            Intent intentNewActivity = new Intent( this, ZnamkaDetailActivity.class );
            intentNewActivity.putExtra( "itemId", stampId );
            intentNewActivity.putExtra( "itemTypeId", typZnamkyId );
            intentNewActivity.putIntegerArrayListExtra( "items", stampIds );
            startActivity( intentNewActivity );
        }
    }

    /**
     * Does nothing without a fragment; the type must be set before updateList so the query runs
     * for the current type.
     */
    private void updateView()
    {
        if( fragment != null )
        {
            fragment.setTypZnamkyId( typZnamkyId );
            fragment.updateList( searchQuery, true );
        }
    }


    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * onCreateOptionsMenu builds a new, collapsed SearchView, so the query is saved here for
     * restoreSearchView to put back.
     */
    public void mySupportInvalidateOptionsMenu() {
        searchQueryBack = searchQuery;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setupToolbar( null );

        dualPane = findViewById(R.id.right_column) != null;

        Intent intent = getIntent();
        // Without the extra the screen opens on type id 1.
        typZnamkyId = intent.getIntExtra( EXTRA_ID, 1 );

        // May be null when the layout has no stamps_list; every use checks for it.
        fragment = (ZnamkySeznamFragment)getSupportFragmentManager().findFragmentById( R.id.stamps_list );

        // Runs after dualPane and fragment are set, because the placeholder step and the spinner
        // listener read them.
        init( savedInstanceState );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.activity_seznam_menu, menu );

        MenuItem searchItem = menu.findItem( R.id.action_search );
        SearchView searchView = (SearchView)MenuItemCompat.getActionView( searchItem );
        searchView.setQueryHint( getResources().getString(R.string.queryHint) );

        MenuItemCompat.setOnActionExpandListener( searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand( MenuItem item ) {
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse( MenuItem item ) {
                // Collapsing the search view drops the filter and reloads the full list.
                searchQuery = "";
                updateView();
                return true;  // Return true to collapse action view
            }
        });

        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit( String query )
            {
                // An empty submit in an open view clears the filter; a non-empty query was already
                // applied as it was typed.
                if( !searchView.isIconified()
                        && TextUtils.isEmpty( query ) )
                {
                    searchQuery = "";
                    updateView();
                }

                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange( String newText )
            {
                if( !TextUtils.isEmpty( newText ) )
                {
                    // This exact text does not filter: it sets the show_backup_db_btn preference
                    // to true, shows a toast and leaves searchQuery unchanged.
                    if( newText.equals( "zobrazzalohudb" ) ) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
                        editor.putBoolean( "show_backup_db_btn", true );
                        editor.apply();
                        Toast.makeText( context, "zobrazzalohudb", Toast.LENGTH_SHORT ).show();
                    }
                    else
                    {
                        // Each ' is doubled before storing; every place that shows the text again
                        // turns '' back into '.
                        searchQuery = newText.replace( "'", "''" );
                        updateView();
                    }
                }
                else {
                    // An empty text while iconified puts the kept query back and submits it, so
                    // the filter survives; emptying an open view clears it.
                    if( searchView.isIconified() ) {
                        if( !searchQuery.equals( "" ) ) {
                            searchView.setQuery( searchQuery.replace( "''", "'" ), true );
                            searchView.clearFocus();
                            stampClicked = true;
                        }
                    }
                    else
                    {
                        searchQuery = "";
                        updateView();
                    }
                }

                if( stampClicked ) {
                    searchView.clearFocus();
                    stampClicked = false;
                }

                return true;
            }
        });

        restoreSearchView( searchItem, searchView );  // obnov vyhledavani puvodni queries po navratu z details


        // sort filter
        final int orderDesc = SeznamFiltersHelper.getOrderDesc( this, typZnamkyId ) ? R.id.sort_desc_on : R.id.sort_desc_off;
        // Checks the direction item that matches the saved per-type flag.
        menu.findItem( orderDesc ).setChecked( true );


        // The database serves the type lookup and the sort ids, then is closed before the menu
        // items are set.
        ZnamkyDB db = ZnamkyDB.getInstance( this );

        // order by filter - nastaveni co zobrazovat a co ne
        TblTypZnamky tblTypZnamky = new TblTypZnamky( db.getDatabase(), context );
        // ofiTypModel may be null; the publish-date option is then hidden.
        OfiTypModel ofiTypModel = TblOfiTyp.getItem( tblTypZnamky.getItem( typZnamkyId ).getWebItem() );
        
        int[] orderByResIds = db.getSortByResIds( typZnamkyId );
        db.closeDatabase();

        // The numbers 0 to 6 here are the same as the strings "0" to "6" that
        // onOptionsItemSelected saves for each item.
        initMenuItem( menu, true, R.id.sort_by_cislo, orderByResIds, 0 );
        initMenuItem( menu, true, R.id.sort_by_nazev, orderByResIds, 1 );
        initMenuItem( menu, true, R.id.sort_by_vzdalenost, orderByResIds, 2 );
        initMenuItem( menu, true, R.id.sort_by_konani_akce, orderByResIds, 3 );
        // The acquired-date option is shown only when isUnlocked is true.
        initMenuItem( menu, BaseSimpleActivity.isUnlocked( this ), R.id.sort_by_datum_ziskani, orderByResIds, 4 );
        initMenuItem( menu, ofiTypModel != null && ofiTypModel.usedOrder( TblOfiTyp.ORDER_BY_UVEREJNENO ), R.id.sort_by_datum_vydani, orderByResIds, 5 );
        initMenuItem( menu, true, R.id.sort_by_hodnoceni, orderByResIds, 6 );

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    protected void onLocationUpdate()
    {
        if( fragment != null )
            fragment.onLocationUpdate( getLocation() );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Each sort case saves its own value; the default case returns to the base class without
        // reloading.
        String sortingBy = "0";

        switch( item.getItemId() ) {
            case R.id.sort_desc_on:
                onOrderDescAction( item, true );
                break;
            case R.id.sort_desc_off:
                onOrderDescAction( item, false );
                break;
            case R.id.sort_by_cislo:
                sortingBy = "0";
                onOrderByAction( item, sortingBy );
                break;
            case R.id.sort_by_nazev:
                sortingBy = "1";
                onOrderByAction( item, sortingBy );
                break;
            case R.id.sort_by_vzdalenost:
                sortingBy = "2";
                onOrderByAction( item, sortingBy );
                break;
            case R.id.sort_by_konani_akce:
                sortingBy = "3";
                onOrderByAction( item, sortingBy );
                break;
            case R.id.sort_by_datum_ziskani:
                sortingBy = "4";
                onOrderByAction( item, sortingBy );
                break;
            case R.id.sort_by_datum_vydani:
                sortingBy = "5";
                onOrderByAction( item, sortingBy );
                break;
            case R.id.sort_by_hodnoceni:
                sortingBy = "6";
                onOrderByAction( item, sortingBy );
                break;
            default:
                return super.onOptionsItemSelected( item );
        }

        // Reached for every sort or direction item, even when nothing was saved.
        updateView();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // After returning from the detail activity, this restores the search view and the sort
        // checks for the current type.
        mySupportInvalidateOptionsMenu();
    }

    public void onStampClicked( long stampId, int typZnamkyId, ArrayList<Integer> stampIds ) {
        showStamp( stampId, typZnamkyId, stampIds );
    }

    public void setTypZnamkyId( int typZnamkyId ) {
        this.typZnamkyId = typZnamkyId;
        // Keeps the extra in step, so later reads of EXTRA_ID from this intent see the current
        // type.
        getIntent().putExtra( EXTRA_ID, typZnamkyId );
    }
}
