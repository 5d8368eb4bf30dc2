/*
 * Shows the detail of one item loaded from ZnamkyDB by the type id and item id stored in the
 * fragment arguments, and lets the user change the item's collection state through floating action
 * buttons and the options menu. onCreateView inflates the layout and wires the buttons once, and
 * onResume calls updateZnamkaView, which reloads predmetModel, renders it through its detail view
 * and shows only the buttons that fit the current state. Each button writes to the database and
 * then calls updateViewCompat. updateViewCompat releases the image grid's adapter resources,
 * redraws the item and, in dual-pane layouts, refreshes the list fragment beside it. The menu
 * provider is registered in onViewCreated and reads the same predmetModel to decide which items
 * are visible.
 */
package cz.belralix.turistickeznamky;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.getbase.floatingactionbutton.ObservableScrollView;
import com.getbase.floatingactionbutton.ScrollDirectionListener;
import com.getbase.floatingactionbutton.ScrollViewHelper;

import cz.belralix.turistickeznamky.adapters.ZnamkaDetailImageAdapter;
import cz.belralix.turistickeznamky.db.TblBjz;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.ZnamkaKlasickaModel;
import cz.belralix.turistickeznamky.view.ViewPredmet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ZnamkaDetailFragment extends Fragment implements ZnamkaDetailFragmentInterface, ViewPredmet.PredmetViewListener {
    public interface ZnamkySeznamRefreshListener {
        void reloadView();
    }

    /**
     * Bundle keys written by newInstance and read back by getTypZnamkyId and getStampId.
     */
    private static final String ITEM_TYPE_ID = "itemTypeId";
    private static final String ITEM_ID = "itemId";

    /**
     * initFabMenu looks up the menu and every button below once, and initFabs switches their
     * visibility on each redraw, so initFabMenu must run before the first updateZnamkaView.
     */
    private FloatingActionsMenu fabMenu;
    private FloatingActionButton fabAddSbirka;
    private FloatingActionButton fabAddPlan;
    private FloatingActionButton fabAddNechci;
    private FloatingActionButton fabAddNeziskanoMamZnamku;
    private FloatingActionButton fabAddChybiZnamka;
    private FloatingActionButton fabRemoveSbirka;
    private FloatingActionButton fabRemovePlan;
    private FloatingActionButton fabRemoveNechci;
    private FloatingActionButton fabRemoveNeziskanoMamZnamku;
    private FloatingActionButton fabRemoveChybiZnamka;
    private FloatingActionButton fabZPlanuDoSbirkyDnes;
    private FloatingActionButton fabZPlanuDoChybiZnamka;
    private FloatingActionButton fabZNeziskanoMamZnamkuDoSbirky;
    private FloatingActionButton fabZChybiZnamkaDoSbirkyDnes;

    public static final int MOJE_HODNOCENI_MAX_HVEZD = 3;

    /**
     * Replaced on every updateZnamkaView; after the first load it is never null, because
     * initPredmetModel falls back to a placeholder model.
     */
    private PredmetModel predmetModel;
    /**
     * Null means not yet computed; isDualPane fills it on first use and keeps that answer.
     */
    private Boolean dualPane;
    /**
     * Held here so the detail view can store and read it through the interface getter and setter.
     */
    private float tempRating = 0;
    private View root;
    /**
     * Last non-null fix passed to onLocationUpdate; null until the first one arrives.
     */
    private Location currentLocation;

    /**
     * The menu is cleared before inflating, so repeated invalidations do not stack duplicate
     * items. Map, navigation and proof items need a model that lzeZobrazitNaMape, the web items
     * are hidden when their link equals the empty string, and edit also needs the app unlocked and
     * a state other than NEZISKANO.
     */
    private void createOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.activity_detail_menu, menu);
        menu.findItem(R.id.menu_poridit_dukaz).setVisible(predmetModel != null && predmetModel.lzeZobrazitNaMape());
        menu.findItem(R.id.menu_sdilet_url_znamky).setVisible(predmetModel != null && !predmetModel.getLink().equals(""));
        menu.findItem(R.id.menu_navigovat).setVisible(predmetModel != null && predmetModel.lzeZobrazitNaMape());
        menu.findItem(R.id.menu_zobrazit_na_mape).setVisible(predmetModel != null && predmetModel.lzeZobrazitNaMape());
        menu.findItem(R.id.menu_zobrazit_web_znamky).setVisible(predmetModel != null && !predmetModel.getLink().equals(""));
        menu.findItem(R.id.menu_zobrazit_web_mista).setVisible(predmetModel != null && !predmetModel.getWWW().equals(""));
        menu.findItem(R.id.menu_sbirka_edit).setVisible(predmetModel != null
                && BaseSimpleActivity.isUnlocked(getActivity())
                && predmetModel.getZiskano() != PredmetBaseModel.NEZISKANO);
    }

    /**
     * Removes the collection row matched by the item's connection number and type. The database is
     * closed before any UI work, and the view is redrawn only when the delete reports success.
     */
    private void deleteZeSbirky() {
        ZnamkyDB db = ZnamkyDB.getInstance(getActivity());
        boolean ok = db.deleteZeSbirky(predmetModel.getCisloPropojeni(), (int)getTypZnamkyId());
        db.closeDatabase();

        if (ok) {
            Toast.makeText(getActivity(), R.string.seznam_kolekce_odebrano_ok, Toast.LENGTH_SHORT).show();
            updateViewCompat();
        } else {
            Toast.makeText(getActivity(), R.string.seznam_kolekce_odebrano_no, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns -1 when there are no arguments or no id; initPredmetModel then gets its placeholder
     * whenever the lookup returns null.
     */
    private long getStampId() {
        if (getArguments() == null) return -1;
        return getArguments().getLong(ITEM_ID, -1);
    }

    /**
     * The defaults differ: a missing bundle gives -1, while a bundle without the key gives type 1.
     */
    private long getTypZnamkyId() {
        if (getArguments() == null) return -1;
        return getArguments().getLong(ITEM_TYPE_ID, 1L);
    }

    /**
     * Scrolling past the threshold dimension downwards disables clicks on the menu, and scrolling
     * up collapses it and enables clicks again. Every button listener collapses the menu after its
     * action.
     */
    private void initFabMenu() {
        fabMenu = root.findViewById(R.id.fab_menu);

        final int pocatecniPrahPosunuti = getResources().getDimensionPixelOffset(R.dimen.fab_menu_threshold);
        ScrollViewHelper scrollViewHelper = new ScrollViewHelper(fabMenu, pocatecniPrahPosunuti);

        ObservableScrollView scrollView = root.findViewById(R.id.scrollViewLayout);
        scrollViewHelper.attachToScrollView(scrollView, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                fabMenu.disableClicksCompat(true);
            }

            @Override
            public void onScrollUp() {
                fabMenu.collapse();
                fabMenu.disableClicksCompat(false);
            }
        });

        fabAddSbirka = root.findViewById(R.id.fab_add_sbirka);
        fabAddSbirka.setOnClickListener(v -> {
            // Adding to the collection or as a missing stamp records the current time as the date.
            // Plan, do-not-want and have-stamp states store 0.
            insertDoSbirky(PredmetBaseModel.ZISKANO_VE_SBIRCE, Calendar.getInstance().getTimeInMillis());
            fabMenu.collapse();
        });

        fabAddPlan = root.findViewById(R.id.fab_add_plan);
        fabAddPlan.setOnClickListener(v -> {
            insertDoSbirky(PredmetBaseModel.NEZISKANO_V_PLANU, 0L);
            fabMenu.collapse();
        });

        fabAddNechci = root.findViewById(R.id.fab_add_nechci);
        fabAddNechci.setOnClickListener(v -> {
            insertDoSbirky(PredmetBaseModel.NECHCI_ZISKAT, 0L);
            fabMenu.collapse();
        });

        fabAddNeziskanoMamZnamku = root.findViewById(R.id.fab_add_neziskano_mam_znamku);
        fabAddNeziskanoMamZnamku.setOnClickListener(v -> {
            insertDoSbirky(PredmetBaseModel.NEZISKANO_MAM_ZNAMKU, 0L);
            fabMenu.collapse();
        });

        fabAddChybiZnamka = root.findViewById(R.id.fab_add_chybi_znamka);
        fabAddChybiZnamka.setOnClickListener(v -> {
            insertDoSbirky(PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA, Calendar.getInstance().getTimeInMillis());
            fabMenu.collapse();
        });

        fabRemoveSbirka = root.findViewById(R.id.fab_remove_sbirka);
        fabRemoveSbirka.setOnClickListener(v -> {
            deleteZeSbirky();
            fabMenu.collapse();
        });

        fabRemovePlan = root.findViewById(R.id.fab_remove_plan);
        fabRemovePlan.setOnClickListener(v -> {
            deleteZeSbirky();
            fabMenu.collapse();
        });

        fabRemoveNechci = root.findViewById(R.id.fab_remove_nechci);
        fabRemoveNechci.setOnClickListener(v -> {
            deleteZeSbirky();
            fabMenu.collapse();
        });

        fabRemoveNeziskanoMamZnamku = root.findViewById(R.id.fab_remove_neziskano_mam_znamku);
        fabRemoveNeziskanoMamZnamku.setOnClickListener(v -> {
            deleteZeSbirky();
            fabMenu.collapse();
        });

        fabRemoveChybiZnamka = root.findViewById(R.id.fab_remove_chybi_znamka);
        fabRemoveChybiZnamka.setOnClickListener(v -> {
            deleteZeSbirky();
            fabMenu.collapse();
        });

        fabZPlanuDoSbirkyDnes = root.findViewById(R.id.fab_z_planu_do_sbirky_dnes);
        fabZPlanuDoSbirkyDnes.setOnClickListener(v -> {
            // When the item already has a positive date, -1 is passed instead of a time; only an
            // item with date 0 gets the current time, for example 0 becomes Calendar's current
            // millis. The three listeners below use the same rule.
            long casZiskani = predmetModel.getZiskanoDatum() > 0 ? -1 : Calendar.getInstance().getTimeInMillis();
            updateSbirka(PredmetBaseModel.ZISKANO_VE_SBIRCE, casZiskani);
            fabMenu.collapse();
        });

        fabZPlanuDoChybiZnamka = root.findViewById(R.id.fab_z_planu_do_chybi_znamka);
        fabZPlanuDoChybiZnamka.setOnClickListener(v -> {
            long casZiskani = predmetModel.getZiskanoDatum() > 0 ? -1 : Calendar.getInstance().getTimeInMillis();
            updateSbirka(PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA, casZiskani);
            fabMenu.collapse();
        });

        // Both this state and the missing-stamp state move to ZISKANO_VE_SBIRCE, not to a state of
        // their own.
        fabZNeziskanoMamZnamkuDoSbirky = root.findViewById(R.id.fab_z_neziskano_mam_znamku_do_sbirky);
        fabZNeziskanoMamZnamkuDoSbirky.setOnClickListener(v -> {
            long casZiskani = predmetModel.getZiskanoDatum() > 0 ? -1 : Calendar.getInstance().getTimeInMillis();
            updateSbirka(PredmetBaseModel.ZISKANO_VE_SBIRCE, casZiskani);
            fabMenu.collapse();
        });

        fabZChybiZnamkaDoSbirkyDnes = root.findViewById(R.id.fab_z_chybi_znamka_do_sbirky_dnes);
        fabZChybiZnamkaDoSbirkyDnes.setOnClickListener(v -> {
            long casZiskani = predmetModel.getZiskanoDatum() > 0 ? -1 : Calendar.getInstance().getTimeInMillis();
            updateSbirka(PredmetBaseModel.ZISKANO_VE_SBIRCE, casZiskani);
            fabMenu.collapse();
        });
    }

    /**
     * Collapses the menu, hides all fourteen buttons, then shows the set for the current state.
     * NEZISKANO shows the five add buttons. Each other known state shows its own remove button and
     * any transitions out of that state. An unknown state leaves every button hidden, because
     * fabRemoveZeSbirky stays null.
     */
    private void initFabs() {
        fabMenu.collapse();

        fabAddSbirka.setVisibility(View.GONE);
        fabAddPlan.setVisibility(View.GONE);
        fabAddNechci.setVisibility(View.GONE);
        fabAddNeziskanoMamZnamku.setVisibility(View.GONE);
        fabAddChybiZnamka.setVisibility(View.GONE);
        fabRemoveSbirka.setVisibility(View.GONE);
        fabRemovePlan.setVisibility(View.GONE);
        fabRemoveNechci.setVisibility(View.GONE);
        fabRemoveNeziskanoMamZnamku.setVisibility(View.GONE);
        fabRemoveChybiZnamka.setVisibility(View.GONE);
        fabZPlanuDoSbirkyDnes.setVisibility(View.GONE);
        fabZPlanuDoChybiZnamka.setVisibility(View.GONE);
        fabZNeziskanoMamZnamkuDoSbirky.setVisibility(View.GONE);
        fabZChybiZnamkaDoSbirkyDnes.setVisibility(View.GONE);
        FloatingActionButton fabRemoveZeSbirky = null;

        if (predmetModel.getZiskano() == PredmetBaseModel.NEZISKANO) {
            fabAddSbirka.setVisibility(View.VISIBLE);
            fabAddPlan.setVisibility(View.VISIBLE);
            fabAddNechci.setVisibility(View.VISIBLE);
            fabAddChybiZnamka.setVisibility(View.VISIBLE);
            fabAddNeziskanoMamZnamku.setVisibility(View.VISIBLE);
        } else if (predmetModel.getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
            fabRemoveZeSbirky = fabRemoveSbirka;
        } else if (predmetModel.getZiskano() == PredmetBaseModel.NEZISKANO_V_PLANU) {
            fabZPlanuDoChybiZnamka.setVisibility(View.VISIBLE);
            fabZPlanuDoSbirkyDnes.setVisibility(View.VISIBLE);
            fabRemoveZeSbirky = fabRemovePlan;
        } else if (predmetModel.getZiskano() == PredmetBaseModel.NECHCI_ZISKAT) {
            fabRemoveZeSbirky = fabRemoveNechci;
        } else if (predmetModel.getZiskano() == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU) {
            fabZNeziskanoMamZnamkuDoSbirky.setVisibility(View.VISIBLE);
            fabRemoveZeSbirky = fabRemoveNeziskanoMamZnamku;
        } else if (predmetModel.getZiskano() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
            fabZChybiZnamkaDoSbirkyDnes.setVisibility(View.VISIBLE);
            fabRemoveZeSbirky = fabRemoveChybiZnamka;
        }

        if (fabRemoveZeSbirky != null) {
            fabRemoveZeSbirky.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the item through the table for its type. A null result is replaced by a
     * ZnamkaKlasickaModel with id -1 and empty strings, so initFabs, the menu and the detail view
     * never see null.
     */
    private void initPredmetModel() {
        ZnamkyDB db = ZnamkyDB.getInstance(getActivity());
        predmetModel = db.getPredmetTable(getTypZnamkyId()).getPredmetDetail(getStampId());
        db.closeDatabase();

        if (predmetModel == null) {
            predmetModel = new ZnamkaKlasickaModel(-1, 1L, 0, 0, "", 0, 0, "",
                    0, 0, false, false, 0, 0, "", "", "", 0, "", "", "", "");
        }
    }

    /**
     * A returned id above -1 counts as success and triggers a redraw; otherwise only the failure
     * toast is shown.
     */
    private void insertDoSbirky(int ziskano, long ziskanoDatum) {
        ZnamkyDB db = ZnamkyDB.getInstance(getActivity());
        long id = db.insertDoSbirky(predmetModel.getCisloPropojeni(), getTypZnamkyId(), ziskano, ziskanoDatum);
        db.closeDatabase();

        FragmentActivity context = getActivity();

        if (id > -1) {
            Toast.makeText(context, R.string.seznam_kolekce_pridano_ok, Toast.LENGTH_SHORT).show();
            updateViewCompat();
        } else {
            Toast.makeText(context, R.string.seznam_kolekce_pridano_no, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when the activity layout contains right_column. The answer is cached on the first call,
     * including FALSE when no activity is attached at that moment.
     */
    private boolean isDualPane() {
        if (dualPane == null) {
            dualPane = getActivity() == null
                    ? Boolean.FALSE
                    : getActivity().findViewById(R.id.right_column) != null;
        }

        return dualPane;
    }

    /**
     * Returns true for each id it handles and false for any other id, so other menu handlers can
     * run.
     */
    private boolean menuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_sbirka_edit) {
            if (getActivity() != null) {
                EditSbirkaDialogFragment editSbirkaDialog = EditSbirkaDialogFragment.newInstance(predmetModel.getId(), (int) predmetModel.getTypId());
                editSbirkaDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "editSbirkaDialogFragment");
            }
            return true;
        } else if(menuItem.getItemId() == R.id.menu_zobrazit_web_znamky) {
            if (getActivity() != null) {
                Utils.otevriVProhlizeci(getActivity(), predmetModel.getLink());
            }
            return true;
        } else if(menuItem.getItemId() == R.id.menu_zobrazit_web_mista) {
            if (getActivity() != null) {
                Utils.otevriVProhlizeci(getActivity(), predmetModel.getWWW());
            }
            return true;
        } else if(menuItem.getItemId() == R.id.menu_navigovat) {
            if (getActivity() != null) {
                Utils.otevriMapovouApp(getActivity(), predmetModel.getLatitude(), predmetModel.getLongitude());
            }
            return true;
        } else if (menuItem.getItemId() == R.id.menu_zobrazit_na_mape) {
            // Passes the position as the map's start point plus the item's id, type and state.
            Intent intent = new Intent(getActivity(), MapaActivity.class);
            intent.putExtra("latitude", predmetModel.getLatitude());
            intent.putExtra("longitude", predmetModel.getLongitude());
            intent.putExtra("startId", predmetModel.getId());
            intent.putExtra("startTypId", predmetModel.getTypId());
            intent.putExtra("startZiskano", predmetModel.getZiskano());
            if (getActivity() != null) {
                getActivity().startActivity(intent);
            }
            return true;
        } else if (menuItem.getItemId() == R.id.menu_poridit_dukaz) {
            // The proof action toggles. An existing proof is deleted through TZApi as a one-item
            // request list; otherwise one is created for this type and item. Both calls get
            // updateViewCompat as the callback that redraws the screen.
            ZnamkyDB db = ZnamkyDB.getInstance(getContext());
            TZApi api = new TZApi((BaseSimpleActivity) getActivity(), getActivity());

            if (predmetModel.isDukaz()) {
                RequestItem itemProApi = TblBjz.getItemProApi(db.getDatabase(), predmetModel.getTypId(), predmetModel.getCislo());
                List<RequestItem> seznam = new ArrayList<>();
                seznam.add(itemProApi);
                api.smazDukazyONavsteve(getTypZnamkyId(), seznam, this::updateViewCompat);
            } else {
                api.vytvorDukazONavsteve(db.getTypZnamky((int)getTypZnamkyId()), predmetModel, this::updateViewCompat);
            }
            db.closeDatabase();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_sdilet_url_znamky) {
            Utils.share(getActivity(), predmetModel.getDetailView(this).getSdiletSubj(), predmetModel.getLink(), "");
            return true;
        }
        return false;
    }

    /**
     * Stores both ids in the argument bundle, which the fragment manager keeps when it recreates
     * the fragment.
     */
    public static ZnamkaDetailFragment newInstance(long typZnamkyId, long znamkaId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ITEM_TYPE_ID, typZnamkyId);
        bundle.putLong(ITEM_ID, znamkaId);
        ZnamkaDetailFragment f = new ZnamkaDetailFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Success means at least one changed row. It shares the add toasts with insertDoSbirky.
     */
    private void updateSbirka(int ziskano, long datum) {
        ZnamkyDB db = ZnamkyDB.getInstance(getActivity());
        int zmenenoRadku = db.updateSbirka(predmetModel.getCisloPropojeni(), (int)getTypZnamkyId(), ziskano, datum, null);
        db.closeDatabase();

        if (zmenenoRadku > 0) {
            Toast.makeText(getActivity(), R.string.seznam_kolekce_pridano_ok, Toast.LENGTH_SHORT).show();
            updateViewCompat();
        } else {
            Toast.makeText(getActivity(), R.string.seznam_kolekce_pridano_no, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The order matters: the old grid adapter releases its resources before updateZnamkaView
     * rebuilds the view, and the list is refreshed last so it sees the saved change.
     */
    private void updateViewCompat() {
        uvolniZdroje();
        updateZnamkaView();
        updateParentFragmentView();
    }

    /**
     * Does nothing before the view is inflated. The grid adapter, when present, must be a
     * ZnamkaDetailImageAdapter because of the cast.
     */
    private void uvolniZdroje() {
        if (root == null) return;

        GridView gv = root.findViewById(R.id.znamkaImagesGrid);
        if (gv != null && gv.getAdapter() != null) {
            ((ZnamkaDetailImageAdapter)gv.getAdapter()).uvolniZdroje();
        }
    }

    /**
     * Returns the fix stored by onLocationUpdate, or null before any fix.
     */
    @Override
    public Location getLocation() {
        return currentLocation;
    }

    @Override
    public float getTempRating() {
        return tempRating;
    }

    /**
     * Only inflates the layout and wires the buttons; the content is filled in later by
     * updateZnamkaView from onResume.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.znamka_detail, container, false);

        initFabMenu();

        return root;
    }

    /**
     * Releases the grid adapter's resources before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        uvolniZdroje();
        super.onDestroy();
    }

    /**
     * A null location skips the redraw but still sets the title. In single pane inside
     * ZnamkaDetailActivity the item number goes to the action bar title, for example the number
     * string, a space and the item's cislo.
     */
    public void onLocationUpdate(Location location) {
        if (location != null) {
            currentLocation = location;
            predmetModel.getDetailView(this).updateInfoZnamkaLayout(root);
        }

        if (!isDualPane() && getActivity() instanceof ZnamkaDetailActivity) {
            ActionBar actionBar = ((ZnamkaDetailActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.number) + " " + (predmetModel == null ? "" : predmetModel.getCislo()));
            }
        }
    }

    /**
     * Reloads the item from the database on each resume, so the screen shows the stored state
     * rather than a cached model.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateZnamkaView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tied to the view lifecycle at RESUMED, so the menu entries appear only while this
        // fragment is resumed and are removed with its view.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createOptionsMenu(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void setTempRating(float rating) {
        this.tempRating = rating;
    }

    /**
     * Acts only in dual pane. It requires the host to be a ZnamkySeznamActivity, invalidates its
     * menu and reloads the list fragment found under stamps_list.
     */
    @Override
    public void updateParentFragmentView() {
        if (isDualPane() && getActivity() != null) {
            ((ZnamkySeznamActivity)getActivity()).mySupportInvalidateOptionsMenu();
            ZnamkySeznamFragment seznamFragment = (ZnamkySeznamFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.stamps_list);
            if (seznamFragment != null) {
                seznamFragment.reloadView();
            }
        }
    }

    /**
     * The model is reloaded first because the detail view and initFabs both read it. In dual pane
     * the number field stays visible in the layout; in single pane it is hidden because
     * onLocationUpdate puts the number in the action bar title. The scroll view is then reset to
     * the top.
     */
    @Override
    public void updateZnamkaView() {
        initPredmetModel();

        predmetModel.getDetailView(this).getView(root, isDualPane());
        initFabs();

        TextView cislo = root.findViewById(R.id.cislo);
        if (isDualPane()) {
            if (getActivity() != null) {
                ((ZnamkySeznamActivity) getActivity()).mySupportInvalidateOptionsMenu();
            }

            cislo.setVisibility(View.VISIBLE);
        } else if (getActivity() instanceof ZnamkaDetailActivity) {
            getActivity().invalidateOptionsMenu();

            cislo.setVisibility(View.GONE);
        }

        ObservableScrollView scrollView = root.findViewById(R.id.scrollViewLayout);
        scrollView.smoothScrollTo(0, 0);
    }
}
