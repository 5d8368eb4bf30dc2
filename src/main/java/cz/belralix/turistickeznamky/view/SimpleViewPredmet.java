/*
 * Builds and fills list rows for a collectible item in two layouts: a classic row that also shows
 * the distance from the current location, and an anniversary row without it. A subclass picks the
 * layout in newView by calling newViewZnamkaKlasicka or newViewZnamkaVyrocni, which inflate the
 * layout and store a holder of its child views as the view's tag. updateView must then be called
 * on that same view through the matching update method, which casts the tag back and passes it to
 * setView. setView reads the item from getPredmet and sets the name, date, note icon, proof icon,
 * number, background and rating. The location comes from the fragment given to the constructor,
 * which must implement PredmetSimpleViewListener.
 */
package cz.belralix.turistickeznamky.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.belralix.turistickeznamky.BaseSimpleActivity;
import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.Utils;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;

public abstract class SimpleViewPredmet {

    /**
     * Child views shared by both row layouts, looked up once per inflated row so that each later
     * update can skip findViewById.
     */
    static class ViewHolder {
        TextView cislo;
        TextView nazev;
        TextView ziskanoDatum;
        ImageView ziskanoPoznamka;
        ImageView bjz;
        RatingBar ratingBar;
    }

    /**
     * Holder type for the anniversary layout; updateViewZnamkaVyrocni casts the tag to it, so the
     * view must come from newViewZnamkaVyrocni.
     */
    private static class ViewHolderZnamkaVyrocni extends ViewHolder {
    }

    /**
     * Adds the distance label, which only the classic layout has.
     */
    private static class ViewHolderZnamkaKlasicka extends ViewHolder {
        TextView vzdalenost;
    }

    /**
     * The fragment itself, seen through the interface; it is asked for the current location on
     * every classic-row update.
     */
    private final PredmetSimpleViewListener listener;

    public interface PredmetSimpleViewListener {
        /**
         * May return null, and the row then shows "?" in place of a distance.
         */
        Location getLocation();
    }

    /**
     * Fails at construction, with a message naming the fragment, when the fragment does not
     * implement the listener, so the error does not wait for the first update.
     */
    public SimpleViewPredmet(Fragment fragment) {
        try {
            listener = (PredmetSimpleViewListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement PredmetSimpleViewListener");
        }
    }

    /**
     * Implementations return a row whose tag is already the holder, ready for updateView.
     */
    abstract public View newView(Context context, ViewGroup parent);

    /**
     * Inflates the classic row without attaching it, so parent only supplies layout params, caches
     * its children in a ViewHolderZnamkaKlasicka and sets that holder as the view's tag.
     */
    View newViewZnamkaKlasicka(Context context, ViewGroup parent) {
        View view;
        ViewHolderZnamkaKlasicka holder;
        LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.seznam_znamek_list_item, parent, false);
        holder = new ViewHolderZnamkaKlasicka();
        holder.cislo = view.findViewById(R.id.li_cislo);
        holder.nazev = view.findViewById(R.id.li_nazev);
        holder.ziskanoDatum = view.findViewById(R.id.li_ziskano_datum);
        holder.ziskanoPoznamka = view.findViewById(R.id.jePoznamka);
        holder.bjz = view.findViewById(R.id.ic_bjz);
        holder.ratingBar = view.findViewById(R.id.ratingBarSmall);
        holder.vzdalenost = view.findViewById(R.id.li_vzdalenost);
        // Returning true consumes each touch before the RatingBar's own handling runs, so the list
        // can show a rating but never change it.
        holder.ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // zakazu dotekovou interakci
                return true;
            }
        });

        view.setTag(holder);
        return view;
    }

    /**
     * Same steps as newViewZnamkaKlasicka, but for the anniversary layout, which has no distance
     * label, so the holder is a ViewHolderZnamkaVyrocni.
     */
    View newViewZnamkaVyrocni(Context context, ViewGroup parent) {
        View view;
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.seznam_vyrocnich_znamek_list_item, parent, false);
        holder = new ViewHolderZnamkaVyrocni();
        holder.cislo = view.findViewById(R.id.li_cislo);
        holder.nazev = view.findViewById(R.id.li_nazev);
        holder.ziskanoDatum = view.findViewById(R.id.li_ziskano_datum);
        holder.ziskanoPoznamka = view.findViewById(R.id.jePoznamka);
        holder.bjz = view.findViewById(R.id.ic_bjz);
        holder.ratingBar = view.findViewById(R.id.ratingBarSmall);
        holder.ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // zakazu dotekovou interakci
                return true;
            }
        });

        view.setTag(holder);
        return view;
    }

    /**
     * Item shown by the row; setView and updateViewZnamkaKlasicka read it again on every update.
     */
    abstract public PredmetSimpleModel getPredmet();

    /**
     * Maps the collection state and the selection flag to a theme attribute, then resolves it to a
     * drawable resource id. Each listed state has a plain and a checked variant, and any unmatched
     * value falls to the default pair. Example: ZISKANO_VE_SBIRCE with jeVybrano true gives
     * bg_cislo_sbirka_checked.
     */
    private int getSbirkaViewBg(Context context, int ziskano, boolean jeVybrano) {
        int bgResId;
        if (ziskano == PredmetBaseModel.NEZISKANO_V_PLANU && jeVybrano) {
            bgResId = R.attr.bg_cislo_plan_checked;
        } else if (ziskano == PredmetBaseModel.NEZISKANO_V_PLANU) {
            bgResId = R.attr.bg_cislo_plan;
        } else if (ziskano == PredmetBaseModel.NECHCI_ZISKAT && jeVybrano) {
            bgResId = R.attr.bg_cislo_nechci_checked;
        } else if (ziskano == PredmetBaseModel.NECHCI_ZISKAT) {
            bgResId = R.attr.bg_cislo_nechci;
        } else if (ziskano == PredmetBaseModel.ZISKANO_VE_SBIRCE && jeVybrano) {
            bgResId = R.attr.bg_cislo_sbirka_checked;
        } else if (ziskano == PredmetBaseModel.ZISKANO_VE_SBIRCE) {
            bgResId = R.attr.bg_cislo_sbirka;
        } else if (ziskano == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA && jeVybrano) {
            bgResId = R.attr.bg_cislo_chybi_checked;
        } else if (ziskano == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) {
            bgResId = R.attr.bg_cislo_chybi;
        } else if (ziskano == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU && jeVybrano) {
            bgResId = R.attr.bg_cislo_neziskano_mam_predmet_checked;
        } else if (ziskano == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU) {
            bgResId = R.attr.bg_cislo_neziskano_mam_predmet;
        } else if (jeVybrano) {
            bgResId = R.attr.bg_cislo_vychozi_checked;
        } else {
            bgResId = R.attr.bg_cislo_vychozi;
        }
        return obtainAttr(context, bgResId);
    }

    /**
     * Resolves a theme attribute to the resource id it points to, giving 0 when the current theme
     * does not define it; the TypedArray is recycled after the single read.
     */
    private int obtainAttr(Context context, int attr) {
        int resourceId;
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        resourceId = ta.getResourceId(0, 0);
        ta.recycle();
        return resourceId;
    }

    /**
     * Same lookup as obtainAttr, but it reads a colour value instead of a resource id.
     */
    private int obtainColor(Context context, int attr) {
        int color;
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        color = ta.getColor(0, 0xFF0000);
        ta.recycle();
        return color;
    }

    /**
     * Fills every cached child from getPredmet. Rows can be updated again for another item, so
     * each field is set on both branches; a field left unset would keep the previous item's state.
     */
    private void setView(Context context, View view, ViewHolder holder, boolean jeVybrano) {
        PredmetSimpleModel predmet = getPredmet();
        int cernaColor = context.getResources().getColor(R.color.cerna);
        int baseColor = obtainColor(context, android.R.attr.textColorPrimary);

        // A cancelled item shows its name, and further down its number, struck through.
        if (predmet.isZruseno()) {
            holder.nazev.setText(Utils.strikeText(predmet.getNazev()));
        } else {
            holder.nazev.setText(predmet.getNazev());
        }

        // The date and the note icon appear only when BaseSimpleActivity.isUnlocked is true;
        // otherwise both are hidden.
        if (BaseSimpleActivity.isUnlocked(context)) {
            // A date of 0 or less means that no date is recorded, so the label is hidden.
            if (predmet.getZiskanoDatum() > 0) {
                String datum = Utils.formatujDatumDb(predmet.getZiskanoDatum());
                holder.ziskanoDatum.setText(datum);
                holder.ziskanoDatum.setVisibility(View.VISIBLE);
            } else {
                holder.ziskanoDatum.setVisibility(View.GONE);
            }

            // Null and empty notes both hide the icon, and any other text shows it.
            if (predmet.getPoznamka() == null || predmet.getPoznamka().equals("")) {
                holder.ziskanoPoznamka.setVisibility(View.GONE);
            } else {
                holder.ziskanoPoznamka.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ziskanoDatum.setVisibility(View.GONE);
            holder.ziskanoPoznamka.setVisibility(View.GONE);
        }

        if (predmet.isDukaz()) {
            holder.bjz.setVisibility(View.VISIBLE);
        } else {
            holder.bjz.setVisibility(View.GONE);
        }

        int ziskano = predmet.getZiskano();

        // A selected row shows no number, so only the checked background marks it.
        if (jeVybrano) {
            holder.cislo.setText("");
        } else {
            if (predmet.isZruseno()) {
                holder.cislo.setText(Utils.strikeText(predmet.getCislo() + ""));
            } else {
                holder.cislo.setText(predmet.getCislo() + "");
            }
        }

        // A not-obtained item uses the theme's primary text colour, and every other state uses the
        // fixed black colour on its state background.
        if (ziskano == PredmetBaseModel.NEZISKANO) {
            holder.cislo.setTextColor(baseColor);
        } else {
            holder.cislo.setTextColor(cernaColor);
        }

        holder.cislo.setBackgroundResource(getSbirkaViewBg(context, ziskano, jeVybrano));

        // Visibility depends only on the user's rating being above 0, so a not-obtained item with
        // a rating shows the bar with zero stars, set below.
        if (predmet.getMojeHodnoceni() > 0) {
            holder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }

        if (predmet.getZiskano() == PredmetBaseModel.NEZISKANO) {
            holder.ratingBar.setRating(0);
        } else {
            holder.ratingBar.setRating(predmet.getMojeHodnoceni());
        }
    }

    /**
     * Refreshes a row made by this object's newView; the view's tag must be the holder that
     * newView set.
     */
    public abstract void updateView(Context context, View view, boolean jeVybrano);

    /**
     * Measures the straight-line distance from the listener's location to the item and writes it
     * in kilometres with one decimal in the device locale, then fills the shared fields. A null
     * location, or a latitude or longitude equal to 0, gives "?". Example: 12345 m becomes 12.345
     * and prints as "12.3 km", or "12,3 km" in a locale with a decimal comma.
     */
    void updateViewZnamkaKlasicka(Context context, View view, boolean jeVybrano) {
        PredmetSimpleModel predmet = getPredmet();
        Location location = listener.getLocation();
        String km;
        if (location != null && predmet.getLatitude() != 0 && predmet.getLongitude() != 0) {
            float vzdalenostM[] = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), predmet.getLatitude(), predmet.getLongitude(), vzdalenostM);
            km = String.format(context.getResources().getConfiguration().locale, "%.1f", vzdalenostM[0] / 1000.0F);
        } else {
            km = "?";
        }

        // This cast fails if the view was made by newViewZnamkaVyrocni.
        ViewHolderZnamkaKlasicka holder = (ViewHolderZnamkaKlasicka) view.getTag();

        holder.vzdalenost.setText(km + " km");
        setView(context, view, holder, jeVybrano);
    }

    /**
     * Anniversary rows have no distance, so only the shared fields are filled.
     */
    void updateViewZnamkaVyrocni(Context context, View view, boolean jeVybrano) {
        ViewHolderZnamkaVyrocni holder = (ViewHolderZnamkaVyrocni) view.getTag();

        setView(context, view, holder, jeVybrano);
    }
}
