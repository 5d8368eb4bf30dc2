/*
 * Shows one postupka, chosen by the number and type id in the fragment arguments, with a read-only
 * info layout and an edit layout that can be switched. getPostupka reads the postupka row from the
 * database and, when it links a premiovka number, the matching premium item, and keeps both in
 * fields; updateView forces a fresh read and refills the texts, images, date editor and item grid
 * from them. The options menu turns edit mode on, and the save and cancel buttons turn it off.
 * Edited values survive recreation through the saved state, which onResume applies after
 * updateView. A grid context menu inserts or removes a zolik.
 */
package cz.belralix.turistickeznamky;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import cz.belralix.turistickeznamky.adapters.PostupkaDetailGridViewAdapter;
import cz.belralix.turistickeznamky.adapters.ZnamkaDetailImageAdapter;
import cz.belralix.turistickeznamky.db.Tbl2PremiovyPredmetBase;
import cz.belralix.turistickeznamky.db.TblPostupka;
import cz.belralix.turistickeznamky.model.ObrazekModel;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetPostupkaSimpleModel;
import cz.belralix.turistickeznamky.model.PremiovyPredmetModel;
import cz.belralix.turistickeznamky.utils.FileUtils;
import cz.belralix.turistickeznamky.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The edit and view state lives in fields, not in the database, until the save button writes it.
 * The editaceAktivni flag decides which layout and which menu items are shown.
 */
public class PostupkaDetailFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back by getCislo and getTypId.
     */
    public static final String KEY_STATE_TYP_ID = "typId";
    public static final String KEY_STATE_CISLO = "cislo";
    /**
     * Saved-state keys written in onSaveInstanceState and read in onCreate.
     */
    private static final String KEY_EDITACE_AKTIVNI = "editaceAktivni";
    private static final String KEY_PREMIOVKA_CISLO = "premivkaCislo";
    private static final String KEY_JE_DATUM = "jeDatum";
    private static final String KEY_POZNAMKA = "poznamka";
    private static final String KEY_ZISKANO = "ziskano";

    /**
     * Item ids for the grid context menu, added in onCreateContextMenu and matched in
     * onContextItemSelected.
     */
    private static final int CONT_MENU_VLOZIT_ZOLIKA = 4;
    private static final int CONT_MENU_ODEBRAT_ZOLIKA = 5;

    private BaseSimpleActivity activity;
    private Context context;
    /**
     * Created in onCreate and handed to each new grid adapter in updateView.
     */
    private Handler handler;

    /**
     * Cached by getPostupka: null until the first load, replaced on every forced reload, and left
     * null when no row matches.
     */
    private PostupkaItem postupka;
    /**
     * Assigned only when a loaded postupka has a premiovka number above 0. A later reload with
     * number 0 leaves the earlier value in place.
     */
    private PremiovyPredmetModel premiovka;

    private View rootView;
    private PostupkaDetailGridViewAdapter customGridAdapter;

    private GridView predmetyGrid;
    private TextView premiovkaText;
    private TextView ziskanoText;
    private TextView ziskanoPoznamka;
    private LinearLayout ziskanoLayout;
    private LinearLayout ziskanoPoznamkaLayout;

    private DatePicker datum;
    private CheckBox jeDatum;
    private Button dnesButton;
    private EditText premiovkaCislo;
    private EditText poznamka;

    private LinearLayout proLayout;
    private LinearLayout editaceLayout;
    private LinearLayout infoLayout;
    private boolean editaceAktivni = false;
    /**
     * Working value behind the date picker. A time of 0 (the epoch) stands for "no date", which is
     * what the jeDatum box sets.
     */
    private Calendar c;
    /**
     * Set only when state is restored in onCreate; onResume applies the init_ values once and then
     * clears it.
     */
    private boolean init = false;
    private boolean init_jeDatum = false;
    private String init_premiovkaCislo = "";
    private String init_poznamka = "";
    private String init_ziskano = "";


    /**
     * Starts at the current time, so the picker and the save handler have a value before
     * updateView loads the stored date.
     */
    public PostupkaDetailFragment() {
        c = Calendar.getInstance();
    }

    /**
     * Stores the number and type id as arguments, so they survive recreation and getCislo and
     * getTypId can read them back.
     */
    public static PostupkaDetailFragment newInstance(int cislo, long typId) {
        Bundle args = new Bundle();
        args.putInt(KEY_STATE_CISLO, cislo);
        args.putLong(KEY_STATE_TYP_ID, typId);

        PostupkaDetailFragment fragment = new PostupkaDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields hold the same host activity; the cast needs the host to be a
        // BaseSimpleActivity or it throws ClassCastException.
        context = getActivity();
        activity = (BaseSimpleActivity) getActivity();
        handler = new Handler();

        // Only a recreated fragment has saved state; a fresh one keeps editaceAktivni false and
        // init false.
        if (savedInstanceState != null) {
            editaceAktivni = savedInstanceState.getBoolean(KEY_EDITACE_AKTIVNI, false);

            init = true;
            init_jeDatum = savedInstanceState.getBoolean(KEY_JE_DATUM, false);
            init_premiovkaCislo = savedInstanceState.getString(KEY_PREMIOVKA_CISLO);
            init_poznamka = savedInstanceState.getString(KEY_POZNAMKA);
            // init_ziskano has the form year-month-day, built in onSaveInstanceState with the
            // zero-based month that DatePicker reports.
            init_ziskano = savedInstanceState.getString(KEY_ZISKANO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.postupka_detail, container, false);

        editaceLayout = rootView.findViewById(R.id.editace);
        infoLayout = rootView.findViewById(R.id.infoLayout);
        ziskanoLayout = rootView.findViewById(R.id.ziskanoLayout);
        ziskanoPoznamkaLayout = rootView.findViewById(R.id.ziskanoPoznamkaLayout);
        proLayout = rootView.findViewById(R.id.pro_layout);

        predmetyGrid = rootView.findViewById(R.id.predmetyGrid);
        // Long-pressing a grid cell opens the menu built in onCreateContextMenu.
        registerForContextMenu(predmetyGrid);
        predmetyGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Cells whose adapter id is 0 or less open nothing; other ids are passed as itemId
            // along with the type id cast to int.
            if (id > 0) {
                Intent intent = new Intent(view.getContext(), ZnamkaDetailActivity.class);
                intent.putExtra("itemId", id);
                intent.putExtra("itemTypeId", (int)getTypId());

                startActivity(intent);
            }
        });

        premiovkaText = rootView.findViewById(R.id.premiovka_text);
        ziskanoText = rootView.findViewById(R.id.ziskanoText);
        ziskanoPoznamka = rootView.findViewById(R.id.ziskanoPoznamka);

        premiovkaCislo = rootView.findViewById(R.id.premiovka_cislo);
        poznamka = rootView.findViewById(R.id.poznamka);
        datum = rootView.findViewById(R.id.date_picker);
        jeDatum = rootView.findViewById(R.id.jeDatum);
        // A ticked box means "no date": the picker and the today button are hidden and c is set to
        // the epoch. Unticking resets c to now. Both branches then show c in the picker.
        jeDatum.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                dnesButton.setVisibility(GONE);
                datum.setVisibility(GONE);
                c.setTimeInMillis(0);
            }
            else {
                c = Calendar.getInstance();
                dnesButton.setVisibility(VISIBLE);
                datum.setVisibility(VISIBLE);
            }

            datum.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        });

        dnesButton = rootView.findViewById(R.id.dnesButton);
        // Sets the picker to the current day without touching the checkbox.
        dnesButton.setOnClickListener(v -> {
            c = Calendar.getInstance();
            datum.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        });

        Button storno = rootView.findViewById(R.id.zrusit);
        // Leaves edit mode and reloads from the database. updateView overwrites premiovkaCislo
        // only when the stored premiovka is above 0, and poznamka only when the stored note is not
        // empty; otherwise the typed text stays in those fields.
        storno.setOnClickListener(v -> {
            updateViewMode(false);
            updateView();
        });

        Button ulozit = rootView.findViewById(R.id.ulozit);
        ulozit.setOnClickListener(view -> {
            ZnamkyDB db = ZnamkyDB.getInstance(context);

            // An empty number field skips the premiovka update and counts as success. Text that
            // does not parse as an int, such as "abc", counts as failure. "12" is stored as 12.
            boolean premiovkaUlozena = true;
            if (!premiovkaCislo.getText().toString().equals("")) {
                try {
                    premiovkaUlozena = db.postupkaPremiovkaUpdate(getPostupka().getId(), Integer.parseInt(premiovkaCislo.getText().toString()));
                }
                catch (NumberFormatException e) {
                    premiovkaUlozena = false;
                }
            }

            // Only year, month and day are replaced, so the time of day already in c is kept.
            // After the box is ticked that is the epoch time, so the stored value goes back to
            // exactly 0. After "today" or unticking it is the current time.
            // The date and note fields are loaded only while their layout is shown, so they are
            // written only then.
            int rVal = 1;
            // proLayout is visible only when BaseSimpleActivity.isUnlocked holds (see updateView),
            // so without it only the premiovka number is saved.
            if (proLayout.getVisibility() == VISIBLE) {
                c.set(datum.getYear(), datum.getMonth(), datum.getDayOfMonth());
                rVal = db.updatePostupkaZiskanoPoznamka(getPostupka().getId(), c.getTimeInMillis(), poznamka.getText().toString());
            }

            // Any failing part reports the error and stays in edit mode, keeping the typed values
            // so they can be corrected.
            if (rVal < 1 || !premiovkaUlozena) {
                activity.showMessageUI(R.string.edit_update_error);
            }
            else {
                activity.showMessageUI(R.string.edit_update_success);
                // updateView runs while edit mode is still on, then edit mode is switched off; the
                // keyboard is hidden from both text fields first.
                updateView();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(premiovkaCislo.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(poznamka.getWindowToken(), 0);
                }

                updateViewMode(false);
            }

            // Closed after both writes, whether they succeeded or not.
            db.closeDatabase();
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tied to the view lifecycle and active only while RESUMED, so the menu is added and
        // removed with the visible view. invalidateOptionsMenu in updateViewMode makes it rebuild.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createProviderMenu(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return providerMenuItemSelected(menuItem);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private void createProviderMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.postupka_detail, menu);

        // In edit mode both menu items are hidden. In view mode, getPostupka makes sure premiovka
        // has been loaded, and the web item is shown only when there is a premium item with a
        // non-empty link.
        if (editaceAktivni) {
            menu.findItem(R.id.menu_edit).setVisible(false);
            menu.findItem(R.id.menu_zobrazit_web).setVisible(false);
        }
        else {
            menu.findItem(R.id.menu_edit).setVisible(true);
            getPostupka();
            menu.findItem(R.id.menu_zobrazit_web).setVisible((premiovka != null && !premiovka.getLink().equals("")));
        }
    }

    private boolean providerMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_zobrazit_web) {
            // Reached only through the web item, which is visible only when premiovka is non-null
            // with a link.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(premiovka.getLink()));

            try {
                context.startActivity(i);
            }
            catch (ActivityNotFoundException e) {
                // Thrown when no installed app can handle the link; a toast is shown instead of
                // crashing.
                Toast.makeText(context, R.string.intent_chybi_prohlizec, Toast.LENGTH_LONG).show();
            }

            return true;
        }
        else if (item.getItemId() == R.id.menu_edit) {
            updateViewMode(true);
            return true;
        }

        return false;
    }

    /**
     * updateView writes the stored values into the editors first, and the restored values then
     * overwrite them. This order keeps what the user had typed before recreation.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateView();
        if (init) {
            init = false;
            jeDatum.setChecked(init_jeDatum);
            premiovkaCislo.setText(init_premiovkaCislo);
            // A restored tick puts c back to the epoch; otherwise c keeps the stored time read by
            // updateView, and only its day is replaced below.
            if (init_jeDatum) {
                datum.setVisibility(GONE);
                dnesButton.setVisibility(GONE);
                c.setTimeInMillis(0);
            }
            else {
                datum.setVisibility(VISIBLE);
                dnesButton.setVisibility(VISIBLE);
            }
            poznamka.setText(init_poznamka);
            // Splits year-month-day into three ints; the month is already zero-based, so all three
            // go straight into updateDate.
            String[] tmp = init_ziskano.split("-");
            datum.updateDate(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Opened before the switch and closed on every path, including the default branch before
        // delegating to super.
        ZnamkyDB db = ZnamkyDB.getInstance(context);

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the adapter built by the last updateView, so the grid and
        // customGridAdapter must stay in step.
        PredmetPostupkaSimpleModel value = customGridAdapter.getItem(info.position);

        switch (item.getItemId()) {
            case CONT_MENU_VLOZIT_ZOLIKA:
                // Uses the cell's postupka id and number. Only on success does the grid refresh to
                // show the change.
                boolean vlozenoZolika = db.postupkaZolikVlozit(value.getIdPostupka(), value.getCislo());
                if (vlozenoZolika) {
                    Toast.makeText(context, R.string.postupka_zolik_vlozit_ok, Toast.LENGTH_SHORT).show();
                    updateView();
                }
                else {
                    Toast.makeText(context, R.string.postupka_zolik_vlozit_no, Toast.LENGTH_SHORT).show();
                }
                break;

            case CONT_MENU_ODEBRAT_ZOLIKA:
                // Removal needs only the postupka id, since the insert menu is offered only when
                // the postupka holds no zolik.
                boolean odebranoZolika = db.postupkaZolikOdebrat(value.getIdPostupka());
                if (odebranoZolika) {
                    Toast.makeText(context, R.string.postupka_zolik_odebrat_ok, Toast.LENGTH_SHORT).show();
                    updateView();
                }
                else {
                    Toast.makeText(context, R.string.postupka_zolik_odebrat_no, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                db.closeDatabase();
                return super.onContextItemSelected(item);
        }

        db.closeDatabase();

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.postupka_context_title);

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // Reads the long-pressed cell through the same adapter that onContextItemSelected uses.
        PredmetPostupkaSimpleModel value = customGridAdapter.getItem(info.position);

        // není co upravit, když není co ukazovat
        if (value.getId() == 0) {
            return;
        }

        // A zolik cell offers only removal.
        if (value.jeZolik()) {
            menu.add(Menu.NONE, CONT_MENU_ODEBRAT_ZOLIKA, Menu.NONE, R.string.postupka_context_odebrat_zolika);
            return;
        }

        // Insertion is offered only when the postupka has no zolik and exactly ten of its numbers
        // are above 0. With nine filled the item is not added, so the menu has only its header.
        if (getPostupka().getZolik() == 0) {
            int pocetZnamek = 0;
            for (int i = 0; i < postupka.getCisla().length; i++) {
                if (postupka.getCisla()[i] > 0) {
                    pocetZnamek += 1;
                }
            }

            if (pocetZnamek == 10) {
                menu.add(Menu.NONE, CONT_MENU_VLOZIT_ZOLIKA, Menu.NONE, R.string.postupka_context_vlozit_zolika);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_EDITACE_AKTIVNI, editaceAktivni);
        outState.putString(KEY_PREMIOVKA_CISLO, premiovkaCislo.getText().toString());
        outState.putBoolean(KEY_JE_DATUM, jeDatum.isChecked());
        outState.putString(KEY_POZNAMKA, poznamka.getText().toString());
        outState.putString(KEY_ZISKANO, datum.getYear() + "-" + datum.getMonth() + "-" + datum.getDayOfMonth());
    }

    /**
     * Shows only images that are already local or that the download setting allows.
     */
    private void createImagesGrid(boolean zuzit) {
        createImagesGrid(false, zuzit);
    }

    /**
     * The images block belongs to the premium item. zuzit narrows the width used for the row
     * count, and stahnoutObrazky forces downloads regardless of Utils.stahovatObrazek.
     */
    private void createImagesGrid(boolean stahnoutObrazky, boolean zuzit) {
        LinearLayout imagesLayout = rootView.findViewById(R.id.znamkaImagesHlavniLayout);

        // Without a premium item, or when it has no images, the whole block is hidden.
        if (premiovka == null || premiovka.getObrazky().size() <= 0) {
            imagesLayout.setVisibility(GONE);
            return;
        }
        imagesLayout.setVisibility(VISIBLE);

        Button zobrazitVsechnyNahledy = rootView.findViewById(R.id.zobrazitNahledy);
        // Rebuilds the grid with downloads forced, keeping the same zuzit.
        zobrazitVsechnyNahledy.setOnClickListener(view -> createImagesGrid(true, zuzit));

        File imgDir = FileUtils.getDataSDPath(context);
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding; at density 2, size is 600 and padding is 6.
        int size = (int)(300 * density + 0.5f);
        int padding = (int)(3 * density + 0.5f);

        ArrayList<ImageView> itemList = new ArrayList<>();
        Drawable d;

        for (ObrazekModel item: premiovka.getObrazky()) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(size, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setBackgroundColor(getResources().getColor(R.color.bila));

            File f = null;
            if (imgDir != null) {
                f = new File(imgDir.getAbsolutePath() + "/premiovePredmety/" + item.getSoubor());
            }

            // A non-empty local copy under premiovePredmety is decoded directly.
            if (f != null && f.exists() && f.length() > 0) {
                d = Drawable.createFromPath(f.getAbsolutePath());
                imageView.setImageDrawable(d);
            }
            else {
                // Otherwise a spinner is shown in its place and the ImageLoader is queued with the
                // URL and the same folder and file name.
                if (Utils.stahovatObrazek(context) || stahnoutObrazky) {
                    CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
                    circularProgressDrawable.setStrokeWidth(5f);
                    circularProgressDrawable.setCenterRadius(30f);
                    circularProgressDrawable.start();
                    imageView.setImageDrawable(circularProgressDrawable);

                    ImageLoader mImageLoader = new ImageLoader(activity);
                    mImageLoader.queueImage(imageView, item.getUrl(), true, true, "premiovePredmety", item.getSoubor());
                }
            }

            // Images that are neither local nor being downloaded have no drawable and are left
            // out, so itemList can be shorter than the image list.
            if (imageView.getDrawable() != null) {
                itemList.add(imageView);
            }
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        GridView imagesGrid = rootView.findViewById(R.id.znamkaImagesGrid);

        if (premiovka.getObrazky().size() > 0) {
            int sirka = metrics.widthPixels;
            if (zuzit) {
                sirka = (int)(sirka - (370 * density + 2));
            }

            // Columns are the usable width divided by a 320 dp cell, and rows are rounded up. For
            // example, at density 2 and 1440 px width without zuzit there are 1440 / 640 = 2
            // columns, so 3 images need ceil(1.5) = 2 rows and the grid height becomes 1280 px.
            int radku = (int)Math.ceil((double)itemList.size() / (double)(sirka / (int)(320 * density)));
            imagesGrid.getLayoutParams().height = (int)(radku * 320 * density);

            imagesGrid.setAdapter(new ZnamkaDetailImageAdapter(itemList));

            // With no images shown, the grid is hidden and the button that forces downloads
            // appears.
            if (itemList.size() > 0) {
                imagesGrid.setVisibility(VISIBLE);
                zobrazitVsechnyNahledy.setVisibility(GONE);
            }
            else {
                imagesGrid.setVisibility(GONE);
                zobrazitVsechnyNahledy.setVisibility(VISIBLE);
            }
        }
        else {
            imagesGrid.setVisibility(GONE);
        }
    }

    /** Aktualizuje - zda je vidět info o popisku - layout */
    private void updatePopisLayout() {
        // Shown only when the postupka links a premiovka number and the premium item was actually
        // found.
        LinearLayout popisLayout = rootView.findViewById(R.id.znamkaPopisLayout);

        if (postupka.getPremiovka() > 0 && premiovka != null) {
            popisLayout.setVisibility(VISIBLE);
            TextView popis = rootView.findViewById(R.id.popis);
            popis.setText(premiovka.getPopis());
        }
        else {
            popisLayout.setVisibility(GONE);
        }
    }

    /**
     * Aktualizuje zobrazení view.
     */
    private void updateView() {
        // Applied before loading, so the correct layout and title show even if no postupka is
        // found.
        updateViewMode();

        postupka = getPostupka(true);
        // No matching row leaves the fields as they were.
        if (postupka == null) {
            return;
        }

        updatePopisLayout();

        if (postupka.getPremiovka() > 0) {
            premiovkaCislo.setText(String.valueOf(postupka.getPremiovka()));

            // Images are rebuilt only when a premiovka number is set; zuzit is false here.
            createImagesGrid(false);

            if (premiovka == null) {
                // The number is set but no premium item matched it, so the number is shown with
                // the not-found text.
                premiovkaText.setText(context.getString(R.string.number) +
                        (postupka.getPremiovka() + " - " +
                        context.getResources().getString(R.string.postupka_premiovka_neexistuje)));
            }
            else {
                premiovkaText.setText(context.getString(R.string.number) + premiovka.getCislo() + " - " + premiovka.getNazev());
            }
        }
        else {
            premiovkaText.setText(R.string.postupka_premiovka_nezadano);
        }

        if (BaseSimpleActivity.isUnlocked(context)) {
            proLayout.setVisibility(VISIBLE);

            // A stored time of 0 puts the picker on the epoch date, hides it and ticks jeDatum;
            // any positive time shows it unticked.
            c.setTimeInMillis(postupka.getZiskanoDatum());
            datum.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            if (postupka.getZiskanoDatum() > 0) {
                datum.setVisibility(VISIBLE);
                dnesButton.setVisibility(VISIBLE);
                jeDatum.setChecked(false);
            }
            else {
                datum.setVisibility(GONE);
                dnesButton.setVisibility(GONE);
                jeDatum.setChecked(true);
            }

            if (!postupka.getPoznamka().equals("")) {
                poznamka.setText(postupka.getPoznamka());
            }
        }
        else {
            proLayout.setVisibility(GONE);
        }

        // Must run after postupka has been reloaded, since it reads the acquisition state, date
        // and note from it.
        fillSbirka();

        ZnamkyDB db = ZnamkyDB.getInstance(context);
        // Loads one grid item per stored number of this postupka's type.
        ArrayList<PredmetPostupkaSimpleModel> values = db.getPredmetTable(postupka.getTyp()).getPrehledZnamekPostupka(postupka.getCisla());
        db.closeDatabase();

        // při devíti vyplněných číslech se doplní prázdná položka
        int zbyvaZnamek = 0;
        for (int i = 0; i < postupka.getCisla().length; i++) {
            if (postupka.getCisla()[i] > 0) {
                zbyvaZnamek += 1;
            }
        }

        // The added placeholder has id 0, so onCreateContextMenu returns early for it. Example:
        // nine numbers above 0 give nine loaded items plus this tenth cell.
        if (zbyvaZnamek == 9) {
            values.add(new PredmetPostupkaSimpleModel(0, postupka.getTyp(),
                    0, "",
                    0, postupka.getZiskano(),
                    postupka.getId(), 0, postupka.getPremiovka()));
        }

        // A new adapter on every refresh keeps context-menu positions in step with what is shown.
        customGridAdapter = new PostupkaDetailGridViewAdapter(context, handler, values);
        predmetyGrid.setAdapter(customGridAdapter);
    }

    /** Zobrazí stav postupky ve sbírce jako textovou zprávu */
    private void fillSbirka() {
        Resources res = getResources();

        // These defaults are used when the acquisition value is not one of the three cases below.
        int zprava = R.string.postupka_neniVeSbirce;
        int zpravaDatum = R.string.postupka_neniVeSbirce;

        // vlastní zpráva
        if (postupka.getZiskano() == PredmetBaseModel.NEZISKANO) {
            ziskanoText.setText(R.string.postupka_neniVeSbirce);
            ziskanoLayout.setBackgroundColor(activity.attrResources.colorVychozi);
        }
        else {
            if (postupka.getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
                ziskanoLayout.setBackgroundColor(activity.attrResources.colorSbirka);
                zprava = R.string.postupka_veSbirce;
                zpravaDatum = R.string.postupka_veSbirceDatum;
            }
            else if (postupka.getZiskano() == PredmetBaseModel.NEZISKANO_V_PLANU) {
                ziskanoLayout.setBackgroundColor(activity.attrResources.colorPlan);
                zprava = R.string.postupka_naplanovana;
                zpravaDatum = R.string.postupka_naplanovanaDatum;
            }
            else if (postupka.getZiskano() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
                ziskanoLayout.setBackgroundColor(activity.attrResources.colorChybiPredmet);
                zprava = R.string.postupka_navstivenoChybiZnamka;
                zpravaDatum = R.string.postupka_navstivenoChybiZnamkaDatum;
            }

            // This local String hides the DatePicker field of the same name inside this block.
            String datum = res.getString(zprava);
            if (BaseSimpleActivity.isUnlocked(context)) {
                String textDatum = "?";
                // With no stored time, the formatted message shows "?" for the date.
                if (postupka.getZiskanoDatum() > 0) {
                    // datum vložení -> převod na textový formát
                    Calendar datumDate = Calendar.getInstance();
                    datumDate.setTimeInMillis(postupka.getZiskanoDatum());
                    // Day, one-based month and year joined with ". "; for example, day 5 with
                    // month index 2 gives "5. 3. " followed by the year.
                    textDatum = datumDate.get(Calendar.DAY_OF_MONTH) + ". " + (datumDate.get(Calendar.MONTH) + 1) + ". " + datumDate.get(Calendar.YEAR);
                }
                datum = getString(zpravaDatum, textDatum);

                // The note row appears only when the feature is unlocked and the note is not
                // empty.
                ziskanoPoznamka.setText(postupka.getPoznamka());
                if (!postupka.getPoznamka().equals("")) {
                    ziskanoPoznamkaLayout.setVisibility(VISIBLE);
                }
                else {
                    ziskanoPoznamkaLayout.setVisibility(GONE);
                }
            }
            else {
                ziskanoPoznamkaLayout.setVisibility(GONE);
            }

            ziskanoText.setText(datum);
        }
    }

    /** Aktualizuje typ zobrazení view nebo úpravu dle předvolby */
    private void updateViewMode() {
        // The options menu is rebuilt at the end so its items follow the new mode.
        if (editaceAktivni) {
            infoLayout.setVisibility(GONE);
            editaceLayout.setVisibility(VISIBLE);
            activity.setTitle(R.string.postupka_edit_title);
        }
        else {
            infoLayout.setVisibility(VISIBLE);
            editaceLayout.setVisibility(GONE);
            activity.setTitle(R.string.postupka_detail_title);
        }

        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Records the mode so that onSaveInstanceState and createProviderMenu see it, then applies it.
     */
    private void updateViewMode(boolean editaceAktivni) {
        this.editaceAktivni = editaceAktivni;
        updateViewMode();
    }

    /** @return číslo postupky k zobrazení (uložené v bundle) */
    private int getCislo() {
        // 0 when there are no arguments or the key is missing.
        int val = 0;

        Bundle bundle = getArguments();
        if (bundle != null) {
            val = bundle.getInt(KEY_STATE_CISLO, 0);
        }

        return val;
    }

    /** načte postupku, při dalším volání ji vrátí z cache */
    private PostupkaItem getPostupka() {
        // Loads from the database only while nothing is cached.
        return getPostupka(false);
    }

    /** načte postupku z databaze, nebo z cache - dle nastaveni */
    private PostupkaItem getPostupka(boolean forceReload) {
        // A forced reload also refreshes premiovka, but only when the postupka links a number
        // above 0.
        if (postupka == null || forceReload) {
            ZnamkyDB db = ZnamkyDB.getInstance(context);
            postupka = TblPostupka.getItem(db.getDatabase(), (int)getTypId(), getCislo());

            if (postupka != null && postupka.getPremiovka() > 0) {
                Tbl2PremiovyPredmetBase tbl = new Tbl2PremiovyPredmetBase(db.getDatabase());
                premiovka = tbl.getPredmetDetailZCisla(postupka.getPremiovka(), postupka.getTyp());
            }

            // The database is closed after each load; cached reads do not open it.
            db.closeDatabase();
        }

        return postupka;
    }

    /** @return id typu postupky, ze které chceme zobrazit detail (uložené v bundle) */
    private long getTypId() {
        // 0 when there are no arguments or the key is missing; callers cast it to int.
        long val = 0;

        Bundle bundle = getArguments();
        if (bundle != null) {
            val = bundle.getLong(KEY_STATE_TYP_ID, 0);
        }

        return val;
    }
}
