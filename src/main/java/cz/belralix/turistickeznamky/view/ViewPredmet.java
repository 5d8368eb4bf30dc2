/*
 * Fills an already inflated detail screen with the data of one PredmetModel and wires up its
 * buttons and popup menus. getView stores the root view and then runs the section builders. These
 * cover the header, info table, collection status, rating, image grid, sales places, description
 * and proof section. Each builder reads views from that root, so none can run before getView.
 * Through PredmetViewListener the class asks its host for the current location and keeps an
 * unsaved rating there. It also tells the host to refresh once a rating is written to ZnamkyDB.
 * Subclasses add type-specific info rows by overriding addInfoRows.
 */
package cz.belralix.turistickeznamky.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import cz.belralix.turistickeznamky.AttrResources;
import cz.belralix.turistickeznamky.BaseSimpleActivity;
import cz.belralix.turistickeznamky.BjzItem;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.ZnamkaDetailFragment;
import cz.belralix.turistickeznamky.ZnamkyDB;
import cz.belralix.turistickeznamky.adapters.ZnamkaDetailImageAdapter;
import cz.belralix.turistickeznamky.model.ObrazekModel;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetModel;
import cz.belralix.turistickeznamky.model.ProdejniMistoModel;
import cz.belralix.turistickeznamky.utils.FileUtils;
import cz.belralix.turistickeznamky.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ViewPredmet {

    /**
     * Host callbacks; the constructor assigns the detail fragment that created this view.
     */
    private final PredmetViewListener listener;

    /**
     * Contract the host fragment fulfils: it supplies the device location for the distance row,
     * holds the rating the user has picked but not yet saved, and redraws itself after a save.
     */
    public interface PredmetViewListener {
        void updateParentFragmentView();
        Location getLocation();
        void setTempRating(float rating);
        float getTempRating();
    }

    /**
     * Activity of the host fragment, used for inflating, resources, toasts, starting intents and
     * the database.
     */
    protected BaseSimpleActivity activity;
    private final PredmetModel predmet;
    /**
     * Table that the addInfoTableRow methods append to; it is null until updateInfoZnamkaLayout
     * looks it up.
     */
    private TableLayout infoZnamkaLayout;

    /**
     * Detail view passed to getView; every section builder searches it for its widgets.
     */
    private View root;

    /**
     * Takes the activity from the fragment's getActivity, so the fragment must already be attached
     * or the later casts and inflations have nothing to work with.
     */
    public ViewPredmet(ZnamkaDetailFragment listener, PredmetModel model) {
        this.activity = (BaseSimpleActivity) listener.getActivity();
        this.predmet = model;

        try {
            this.listener = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement PredmetViewListener");
        }
    }

    /**
     * Builds a share subject as number, dash, name, e.g. 123 and "Hrad" give "123 - Hrad".
     */
    public String getSdiletSubj() {
        return predmet.getCislo() + " - " + predmet.getNazev();
    }

    /**
     * Inflates one label/value row for a sales place or proof table, without a parent because the
     * row is added to the given table explicitly.
     */
    @SuppressLint("InflateParams")
    private void addTableRow(TableLayout tl, int stringId, CharSequence text) {
        TableRow row = (TableRow) activity.getLayoutInflater().inflate(R.layout.znamka_detail_pm_info_row, null);

        TextView nazevTv = row.findViewById(R.id.infoZnamka_row_nazev);
        nazevTv.setText(stringId);
        TextView textTv = row.findViewById(R.id.infoZnamka_row_text);
        textTv.setText(text);
        // Replaces the layout's shared value id with one computed from the label string resource,
        // so rows with different labels do not share an id in the table.
        textTv.setId(stringId * 10);

        tl.addView(row);
    }

    /**
     * Shows the rating block only when getZiskano() is 1 or more, i.e. not for values below 1.
     */
    private void createHodnoceniLayout() {
        LinearLayout ratingLayout = root.findViewById(R.id.znamkaHodnoceniLayout);

        if (predmet.getZiskano() < 1) {
            ratingLayout.setVisibility(View.GONE);
            return;
        }

        ratingLayout.setVisibility(View.VISIBLE);

        Button ratingBtn = root.findViewById(R.id.ratingBar_btn);
        ratingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ZnamkyDB db = ZnamkyDB.getInstance(activity);
                // The float rating is truncated to an int, so a picked 3.5 is stored as 3; the
                // rating is taken from the listener, where the rating bar listener put it.
                int changes = db.updateSbirkaMojeHodnoceni(predmet.getCisloPropojeni(), (int) predmet.getTypId(), (int) listener.getTempRating());
                db.closeDatabase();

                // A positive row count means the rating was written; hiding the button prevents
                // saving the same value twice before the host redraws.
                if (changes > 0) {
                    v.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.detail_hodnoceni_ok, Toast.LENGTH_SHORT).show();
                    listener.updateParentFragmentView();
                } else {
                    Toast.makeText(activity, R.string.detail_hodnoceni_no, Toast.LENGTH_LONG).show();
                }
            }
        });

        RatingBar ratingBar = root.findViewById(R.id.ratingBar);
        // The listener is attached before setRating below, so the stored rating is also copied
        // into the host's temporary rating; only changes made by the user reveal the save button.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                listener.setTempRating(rating);

                if (fromUser)
                    root.findViewById(R.id.ratingBar_btn).setVisibility(View.VISIBLE);
            }
        });
        ratingBar.setRating(predmet.getMojeHodnoceni());
    }

    /**
     * Normal build of the image grid, where downloads start only if Utils.stahovatObrazek allows
     * them.
     */
    private void createImagesGrid(boolean smallImg) {
        createImagesGrid(false, smallImg);
    }

    /**
     * force makes missing images download even when the download setting says no; the "show
     * previews" button calls this with force set to true.
     */
    private void createImagesGrid(boolean force, boolean smallImg) {
        LinearLayout obrazkyLayout = root.findViewById(R.id.znamkaImagesHlavniLayout);
        if (predmet.getObrazky().size() > 0) {
            obrazkyLayout.setVisibility(View.VISIBLE);
        } else {
            obrazkyLayout.setVisibility(View.GONE);
            return;
        }

        Button zobrazitNahledy = root.findViewById(R.id.zobrazitNahledy);
        // The lambda keeps the same smallImg value, so a forced rebuild uses the same width rules.
        zobrazitNahledy.setOnClickListener(view -> createImagesGrid(true, smallImg));

        File baseDirSD = FileUtils.getDataSDPath(activity);

        float scale = activity.getResources().getDisplayMetrics().density;
        // Converts 300 dp to pixels with rounding; at density 2.0 this gives 600 px per tile, and
        // the 3 dp padding gives 6 px.
        int px = (int) (300 * scale + 0.5f);
        int padding = (int) (3 * scale + 0.5f);

        ArrayList<ImageView> obrazekVeGridu = new ArrayList<>();
        for (ObrazekModel o : predmet.getObrazky()) {
            ImageView obrazekView = new ImageView(activity);
            obrazekView.setLayoutParams(new AbsListView.LayoutParams(px, px));
            obrazekView.setPadding(padding, padding, padding, padding);
            obrazekView.setBackgroundColor(activity.getResources().getColor(R.color.bila));

            File imgSrc = null;
            if (baseDirSD != null)
                imgSrc = new File(baseDirSD.getAbsolutePath() + "/" + predmet.getTypImagesDir() + "/" + o.getSoubor());

            // A local copy is used only if it exists and is over 1024 bytes; smaller files count
            // as missing and are fetched again.
            if (imgSrc != null && imgSrc.exists() && imgSrc.length() > 1024) {
                obrazekView.setImageDrawable(Drawable.createFromPath(imgSrc.getAbsolutePath()));
            } else {
                // Shows a spinning progress drawable while ImageLoader fetches the image into this
                // ImageView and saves it under the type's image folder with the model's file name.
                if (Utils.stahovatObrazek(activity) || force) {
                    CircularProgressDrawable cpd = new CircularProgressDrawable(activity);
                    cpd.setStrokeWidth(5f);
                    cpd.setCenterRadius(30f);
                    cpd.start();
                    obrazekView.setImageDrawable(cpd);

                    ImageLoader imageLoader = new ImageLoader(activity);
                    imageLoader.queueImage(obrazekView, o.getUrl(), true, true, predmet.getTypImagesDir(), o.getSoubor());
                }
            }
            // An image that is neither on disk nor queued for download has no drawable and is left
            // out of the grid.
            if (obrazekView.getDrawable() != null)
                obrazekVeGridu.add(obrazekView);
        }

        GridView gridView = root.findViewById(R.id.znamkaImagesGrid);

        if (predmet.getObrazky().size() > 0) {
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            if (smallImg) {
                // In small-image mode, 370 dp plus 2 px is subtracted from the screen width before
                // columns are counted.
                screenWidth -= (2 + (370 * scale));
            }

            // kolik je dostupných sloupců
            int dostupneSloupce = Math.max(1, screenWidth / (int) (320 * scale));
            // Example: a width of 1080 px at density 3.0 gives columns of 960 px, so 1 column;
            // with smallImg the width becomes 1080 - 1112 = -32, which still yields 1 column
            // through Math.max. Three images then give 3 rows and a grid height of 320 * 3 * 3 =
            // 2880 px.
            int pocetRadku = (int) Math.ceil((double) obrazekVeGridu.size() / dostupneSloupce);
            gridView.getLayoutParams().height = (int) (320 * pocetRadku * scale);

            ZnamkaDetailImageAdapter imgAdapter = new ZnamkaDetailImageAdapter(obrazekVeGridu);
            gridView.setAdapter(imgAdapter);

            // If no image could be shown, the grid is hidden and the "show previews" button is
            // offered so the user can force the downloads.
            if (obrazekVeGridu.size() > 0) {
                gridView.setVisibility(View.VISIBLE);
                zobrazitNahledy.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.GONE);
                zobrazitNahledy.setVisibility(View.VISIBLE);
            }
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the card for one sales place; pridatOddelovacMista controls the separator under the
     * card.
     */
    @SuppressLint("InflateParams")
    private LinearLayout createPMView(ProdejniMistoModel pm, boolean pridatOddelovacMista) {
        LinearLayout pmLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.znamka_detail_prodejni_misto, null);

        TextView pmNazev = pmLayout.findViewById(R.id.pmNazev);
        // An empty name shows "-" so the title row never appears blank.
        pmNazev.setText(pm.getNazev().equals("") ? "-" : pm.getNazev());

        if (pm.getZlateMisto()) {
            pmNazev.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_zlate_misto, 0, 0, 0);
        }

        final TableLayout infoLayout = pmLayout.findViewById(R.id.info_layout);

        // A place counts as having coordinates only when both latitude and longitude are non-zero.
        if (pm.getLatitude() != 0.0 && pm.getLongitude() != 0.0) {
            String gps;
            gps = Utils.formatGPS(activity, pm.getLatitude(), pm.getLongitude());
            addTableRow(infoLayout, R.string.detail_gps, gps);
        }
        if (!pm.getAdresa().equals("")) {
            addTableRow(infoLayout, R.string.detail_adresa, pm.getAdresa());
        }

        TextView pmProdej = pmLayout.findViewById(R.id.pmProdej);
        if (!pm.getProdej().equals("")) {
            pmProdej.setVisibility(View.VISIBLE);
            pmProdej.setText(pm.getProdej());
        }


        AppCompatImageButton buttonMoreOverflow = pmLayout.findViewById(R.id.btn_moreoverflow);
        // Hides the overflow button in exactly the cases where showPMPopupMenu would show no item:
        // no web address and no usable navigation. If the name is also empty but sales text
        // exists, the "-" title is hidden and only the sales text identifies the card.
        if (pm.getWWW().equals("") && (!Utils.lzeNavigovatPodleAdresy(activity) || (pm.getNazev().equals("") && pm.getAdresa().equals("")))) {
            buttonMoreOverflow.setVisibility(View.GONE);
            if (pm.getNazev().equals("") && !pm.getProdej().equals("")) {
                pmNazev.setVisibility(View.GONE);
            }
        } else {
            pmNazev.setVisibility(View.VISIBLE);
            buttonMoreOverflow.setVisibility(View.VISIBLE);
            buttonMoreOverflow.setOnClickListener(view -> showPMPopupMenu(view, pm));
        }

        pmLayout.findViewById(R.id.oddelovac).setVisibility(pridatOddelovacMista ? View.VISIBLE : View.GONE);
        return pmLayout;
    }

    /**
     * The visibility rules for both menu items match the test that shows the overflow button in
     * createPMView, so the menu is never opened empty.
     */
    private void showPMPopupMenu(View v, ProdejniMistoModel pm) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.pm_popup_menu, menu);

        MenuItem menuNavigovat = menu.findItem(R.id.menu_navigovat);
        menuNavigovat.setVisible(Utils.lzeNavigovatPodleAdresy(activity) && (!pm.getNazev().equals("") || !pm.getAdresa().equals("")));

        MenuItem menuWww = menu.findItem(R.id.menu_zobrazit_web_pm);
        menuWww.setVisible(!pm.getWWW().equals(""));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_zobrazit_web_pm:
                        Utils.otevriVProhlizeci(activity, pm.getWWW());
                        return true;

                    case R.id.menu_navigovat:
                        // With its own coordinates the place is opened directly in a map app.
                        // Otherwise a text query is built from name and address, e.g. "Chata,
                        // Horní 5", and sent with the item's coordinates.
                        if (pm.getLatitude() != 0.0 && pm.getLongitude() != 0.0) {
                            Utils.otevriMapovouApp(activity, pm.getLatitude(), pm.getLongitude());
                        } else {
                            String adranav = pm.getNazev();
                            if (!pm.getAdresa().equals(""))
                                adranav += ", " + pm.getAdresa();
                            Utils.otevriMapovouApp(activity, predmet.getLatitude(), predmet.getLongitude(), adranav);
                        }
                        return true;

                    default:
                }

                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Offers reading the description aloud only for texts of 100 characters or more, and
     * translation only when a translate app is detected.
     */
    private void showPopisPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.popis_popup_menu, menu);
        menu.findItem(R.id.menu_precist).setVisible(predmet.getPopis().length() > 99);
        menu.findItem(R.id.menu_prelozit).setVisible(Utils.isTranslateAppInstalled(activity));
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_precist:
                    activity.startSpeech(predmet.getPopis());
                    return true;

                case R.id.menu_prelozit:
                    try {
                        // Sends the description as plain text through ACTION_PROCESS_TEXT; if no
                        // activity accepts it, the exception is caught and a toast is shown.
                        Intent translateIntent = new Intent();
                        translateIntent.setAction(Intent.ACTION_PROCESS_TEXT);
                        translateIntent.setType("text/plain");
                        translateIntent.putExtra(Intent.EXTRA_PROCESS_TEXT, predmet.getPopis());
                        activity.startActivity(translateIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast toast = Toast.makeText(activity, "Sorry, no translation app installed", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    return true;

                default:
                    return false;
            }
        });
        popupMenu.show();

    }

    /**
     * Hides the whole description block when the text is null or empty, so the later length checks
     * never see null.
     */
    private void createPopisLayout() {
        LinearLayout popisLayout = root.findViewById(R.id.znamkaPopisLayout);
        if (predmet.getPopis() == null || predmet.getPopis().equals("")) {
            popisLayout.setVisibility(View.GONE);
            return;
        }
        popisLayout.setVisibility(View.VISIBLE);
        TextView popisTV = root.findViewById(R.id.popis);
        popisTV.setText(predmet.getPopis());

        AppCompatImageButton buttonMoreOverflow = root.findViewById(R.id.btn_popis_moreoverflow);
        // Shows the overflow button under the same two conditions that make items visible in
        // showPopisPopupMenu.
        if (predmet.getPopis().length() > 99 || Utils.isTranslateAppInstalled(activity)) {
            buttonMoreOverflow.setVisibility(View.VISIBLE);
            buttonMoreOverflow.setOnClickListener(view -> showPopisPopupMenu(view));
        } else {
            buttonMoreOverflow.setVisibility(View.GONE);
        }
    }

    /**
     * Quietly does nothing if the layout has no sales section; views are cleared first so running
     * it again does not duplicate cards.
     */
    private void createProdejLayout() {
        LinearLayout prodejLayout = root.findViewById(R.id.znamkaProdejLayout);
        LinearLayout prodej = root.findViewById(R.id.znamkaProdej);
        if (prodejLayout == null || prodej == null)
            return;
        prodej.removeAllViews();

        int pozic = 0;
        int prData = predmet.getProdejniMista().size();
        if (prData > 0) {
            for (ProdejniMistoModel pm : predmet.getProdejniMista()) {
                pozic++;
                // Every card but the last gets a separator; with 3 places, cards 1 and 2 have one
                // and card 3 does not.
                boolean pridatOddel = pozic != prData;
                prodej.addView(createPMView(pm, pridatOddel));
            }

            prodejLayout.setVisibility(View.VISIBLE);
        } else {
            prodejLayout.setVisibility(View.GONE);
        }
    }

    /**
     * For items with proof, shows a table with the proof date and GPS from the BjzItem; the table
     * is cleared each time, and stays empty if there is no BjzItem.
     */
    private void fillBjzLayout() {
        if (predmet.isDukaz()) {
            LinearLayout bjzLayout = root.findViewById(R.id.bjzLayout);
            bjzLayout.setVisibility(View.VISIBLE);

            TableLayout tl = root.findViewById(R.id.bjzTableLayout);
            tl.removeAllViews();

            BjzItem bjzItem = predmet.getBjzItem();
            if (bjzItem != null) {
                addTableRow(tl, R.string.date, Utils.formatujDatumDb(bjzItem.getZiskanoDatum(), 0));
                addTableRow(tl, R.string.detail_gps, Utils.formatGPS(activity, bjzItem.getLat(), bjzItem.getLng()));
            }
        } else {
            root.findViewById(R.id.bjzLayout).setVisibility(View.GONE);
        }
    }

    private void fillSbirka() {
        LinearLayout ziskanoLayout = root.findViewById(R.id.ziskanoLayout);
        LinearLayout ziskanoPoznamkaLayout = root.findViewById(R.id.ziskanoPoznamkaLayout);
        // The note stays hidden unless the unlocked branch below finds a non-empty note.
        ziskanoPoznamkaLayout.setVisibility(View.GONE);
        TextView tv = root.findViewById(R.id.ziskanoText);
        TextView poznamka = root.findViewById(R.id.ziskanoPoznamka);

        AttrResources attrResources = activity.getAttrResources();

        // Both ids default to the "not in collection" text; a ziskano value matching no branch
        // keeps this text and the background colour the view already had.
        int textId = R.string.detail_znamkaNeniVeSbirce;
        int datumId = R.string.detail_znamkaNeniVeSbirce;

        if (predmet.getZiskano() == PredmetBaseModel.NEZISKANO) { // znamka není ve sbírce
            ziskanoLayout.setBackgroundColor(attrResources.colorVychozi);
            tv.setText(R.string.detail_znamkaNeniVeSbirce);

        } else {
            String tx;
            String datum;

            if (predmet.getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
                datumId = R.string.detail_znamkaVeSbirceDatum;
                textId = R.string.detail_znamkaVeSbirce;
                ziskanoLayout.setBackgroundColor(attrResources.colorSbirka);

            } else if (predmet.getZiskano() == PredmetBaseModel.NEZISKANO_V_PLANU) {
                datumId = R.string.detail_znamkaNaplanovana;
                textId = R.string.detail_znamkaNaplanovana;
                ziskanoLayout.setBackgroundColor(attrResources.colorPlan);

            } else if (predmet.getZiskano() == PredmetBaseModel.NECHCI_ZISKAT) {
                datumId = R.string.detail_sbirka_nechci_ziskat;
                textId = R.string.detail_sbirka_nechci_ziskat;
                ziskanoLayout.setBackgroundColor(attrResources.colorNechci);

            } else if (predmet.getZiskano() == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU) {
                datumId = R.string.detail_neziskanoMamPredmet;
                textId = R.string.detail_neziskanoMamPredmet;
                ziskanoLayout.setBackgroundColor(attrResources.colorNeziskanoMamPredmet);

            } else if (predmet.getZiskano() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
                datumId = R.string.detail_znamkaNavstivenoChybiZnamkaDatum;
                textId = R.string.detail_znamkaNavstivenoChybiZnamka;
                ziskanoLayout.setBackgroundColor(attrResources.colorChybiPredmet);
            }

            // Unlocked builds put the acquisition date into the datumId string and may show the
            // note; locked builds show only the plain status text.
            if (BaseSimpleActivity.isUnlocked(activity)) {
                datum = Utils.formatujDatumDb(predmet.getZiskanoDatum(), 0, "?");
                tx = activity.getString(datumId, datum);

                poznamka.setText(predmet.getPoznamka());
                if (predmet.getPoznamka().equals(""))
                    ziskanoPoznamkaLayout.setVisibility(View.GONE);
                else
                    ziskanoPoznamkaLayout.setVisibility(View.VISIBLE);
            } else {
                tx = activity.getResources().getString(textId);
            }

            tv.setText(tx);
        }
    }

    /**
     * Straight-line distance in kilometres with one decimal in the configured locale, e.g. 12345.6
     * m gives "12.3 km" or "12,3 km". It returns "? km" when there is no location or the item has
     * a zero coordinate.
     */
    private String getVzdalenostZnamky() {
        Location myLocation = listener.getLocation();
        String vzdalenost = "?";

        if (myLocation != null && predmet.getLatitude() != 0.0 && predmet.getLongitude() != 0.0) {
            float[] results = new float[1];
            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), predmet.getLatitude(), predmet.getLongitude(), results);
            vzdalenost = String.format(activity.getResources().getConfiguration().locale, "%.1f", results[0] / 1000);
        }

        vzdalenost += " km";
        return vzdalenost;
    }

    /**
     * Empty hook for subclasses to add their own rows through addInfoTableRow; it runs after the
     * type row and before the location rows.
     */
    protected void addInfoRows() {
    }

    /**
     * Same as addTableRow but always appends to infoZnamkaLayout, so it only works once
     * updateInfoZnamkaLayout has set that field.
     */
    @SuppressLint("InflateParams")
    protected void addInfoTableRow(int stringId, CharSequence text) {
        TableRow row = (TableRow) activity.getLayoutInflater().inflate(R.layout.znamka_detail_info_row, null);

        TextView nazevTv = row.findViewById(R.id.infoZnamka_row_nazev);
        nazevTv.setText(stringId);
        TextView textTv = row.findViewById(R.id.infoZnamka_row_text);
        textTv.setText(text);
        textTv.setId(stringId * 10);

        infoZnamkaLayout.addView(row);
    }

    protected void addInfoTableRow(TableRow rows) {
        infoZnamkaLayout.addView(rows);
    }

    /**
     * Entry point: stores root first, because every section builder reads it. With no model only
     * the "not found" text and error mark are set and no section is filled.
     */
    public View getView(View root, boolean smallImg) {
        this.root = root;

        TextView tv;
        tv = root.findViewById(R.id.cislo);

        TextView tx = this.root.findViewById(R.id.nazev);
        TextView ruseno = this.root.findViewById(R.id.zruseno);

        if (predmet == null) {
            tx.setText(R.string.znamka_nenalezena);
            tx.setError("");

        } else {
            String cisloText = activity.getString(R.string.number) + " " + predmet.getCislo();
            tv.setText(cisloText);

            if (predmet.isZruseno()) {
                // Cancelled items show a struck-through name plus the cancelled label; others hide
                // that label again, since the view may be reused.
                tx.setText(Utils.strikeText(predmet.getNazev()));
                ruseno.setVisibility(View.VISIBLE);
            } else {
                tx.setText(predmet.getNazev());
                ruseno.setVisibility(View.GONE);
            }

            // The info table is filled first, then collection status, rating, images, sales
            // places, description and proof; each step reads only the model and the root.
            updateInfoZnamkaLayout(this.root);
            fillSbirka();
            createHodnoceniLayout();
            createImagesGrid(smallImg);
            createProdejLayout();
            createPopisLayout();
            fillBjzLayout();
        }

        return this.root;
    }


    /**
     * Public so the table can be rebuilt later; clearing it first keeps repeated calls from adding
     * the same rows twice.
     */
    public void updateInfoZnamkaLayout(View root) {
        infoZnamkaLayout = root.findViewById(R.id.infoZnamka_layout);
        infoZnamkaLayout.removeAllViews();
        addInfoTableRow(R.string.detail_typZnamky, predmet.getTypNazev());

        addInfoRows();

        if (!predmet.getOblast().equals(""))
            addInfoTableRow(R.string.filtr_oblast, predmet.getOblast());
        if (!predmet.getOkres().equals(""))
            addInfoTableRow(R.string.detail_okres, predmet.getOkres());
        if (!predmet.getMesto().equals(""))
            addInfoTableRow(R.string.detail_mesto, predmet.getMesto());
        if (!predmet.getUlice().equals(""))
            addInfoTableRow(R.string.detail_ulice, predmet.getUlice());

        // GPS and distance rows are added only when the model says it can be shown on a map.
        if (predmet.lzeZobrazitNaMape()) {
            String gps = Utils.formatGPS(activity, predmet.getLatitude(), predmet.getLongitude());
            addInfoTableRow(R.string.detail_gps, gps);
            addInfoTableRow(R.string.detail_vzdalenost, getVzdalenostZnamky());
        }

        // The publish date row appears only for a positive timestamp.
        long uverejneno = predmet.getUverejneno();
        if (uverejneno > 0)
            addInfoTableRow(R.string.detail_uverejneno, Utils.formatujDatumDb(uverejneno, 0));
    }

}
