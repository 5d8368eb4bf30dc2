/*
 * Lists the items that lie within the notification radius of a fixed point, nearest first, with
 * footer counts grouped by each item's getZiskano value. The point comes from the fragment
 * arguments, and each onResume rebuilds the list. updateList queries the database by a bounding
 * box and keeps only items whose exact distance is under the radius. It then sorts them with the
 * distance comparator, wraps them in list item views and hands them to a fresh adapter. Finally
 * fillPatickaInfo colours the counts. Tapping an item opens its detail activity using the item's
 * id and type id.
 */
package cz.belralix.turistickeznamky;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.getbase.floatingactionbutton.ScrollViewHelper;

import cz.belralix.turistickeznamky.adapters.ZnamkySeznamAdapter;
import cz.belralix.turistickeznamky.model.PredmetBaseModel;
import cz.belralix.turistickeznamky.model.PredmetSimpleModel;
import cz.belralix.turistickeznamky.view.SimpleViewPredmet;
import cz.belralix.turistickeznamky.view.SimpleViewPredmetKlasicky;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BlizkePredmetyFragment extends Fragment implements AdapterView.OnItemClickListener, SimpleViewPredmet.PredmetSimpleViewListener {

    private static final String ARG_LATITUDE = "argLatitude";
    private static final String ARG_LONGITUDE = "argLongitude";
    /**
     * Returned by the coordinate getters when there are no arguments or no key; it lies outside
     * every valid latitude and longitude.
     */
    private static final int INVALID_COORDINATE = 999;

    private ListView list;
    private TextView empty;
    private TextView info_pocetZaznamu;
    private TextView info_pocetZaznamuSbirka;
    private TextView info_pocetZaznamuPlan;

    /**
     * Set in onCreate by casting the host activity, so the host must be a BaseSimpleActivity;
     * fillPatickaInfo takes its colours from attrResources.
     */
    BaseSimpleActivity baseSimpleActivity;
    private ZnamkySeznamAdapter adapter;

    public BlizkePredmetyFragment() {
    }

    /**
     * Counts items by their four getZiskano values; an item matching none of them counts only in
     * the total.
     */
    private void fillPatickaInfo(ArrayList<SimpleViewPredmet> predmetList) {
        info_pocetZaznamu.setText(String.valueOf(predmetList.size()));
        int pocetSbirka = 0;
        int pocetChybi = 0;
        int pocetNeziskanoMam = 0;
        int pocetNeziskanoPlan = 0;
        for (SimpleViewPredmet predmet : predmetList) {
            if (predmet.getPredmet().getZiskano() == PredmetBaseModel.ZISKANO_VE_SBIRCE) pocetSbirka++;
            else if (predmet.getPredmet().getZiskano() == PredmetBaseModel.ZISKANO_CHYBI_ZNAMKA) pocetChybi++;
            else if (predmet.getPredmet().getZiskano() == PredmetBaseModel.NEZISKANO_V_PLANU) pocetNeziskanoPlan++;
            else if (predmet.getPredmet().getZiskano() == PredmetBaseModel.NEZISKANO_MAM_ZNAMKU) pocetNeziskanoMam++;
        }
        //Ve sbírce, chybí známka
        String strPocetSbirka = String.valueOf(pocetSbirka);
        String strPocetChybi = String.valueOf(pocetChybi);
        String strTextSbirka = getResources().getString(R.string.info_pocetSbirka);
        // Text has the form "label A + B", e.g. a 10-char label with A=12 and B=3 gives "label 12
        // + 3".
        Spannable textInfoSbirka = new SpannableString(strTextSbirka + " " + strPocetSbirka + " + " + strPocetChybi);
        // For that example the first span covers 11..13, which is "12", and the second starts
        // after the three chars of " + ", covering 16..17, which is "3"; both ends are exclusive.
        textInfoSbirka.setSpan(new ForegroundColorSpan(baseSimpleActivity.attrResources.colorSbirka), strTextSbirka.length() + 1, (strTextSbirka + strPocetSbirka).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textInfoSbirka.setSpan(new ForegroundColorSpan(baseSimpleActivity.attrResources.colorChybiPredmet), (strTextSbirka + strPocetSbirka).length() + 4, (strTextSbirka + strPocetSbirka + strPocetChybi).length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info_pocetZaznamuSbirka.setText(textInfoSbirka);

        //V plánu, mám známku
        String strPocetPlan = String.valueOf(pocetNeziskanoPlan);
        String strPocetNeziskanoMam = String.valueOf(pocetNeziskanoMam);
        String strTextPlan = getResources().getString(R.string.info_pocetPlan);

        Spannable textInfoPlan = new SpannableString(strTextPlan + " " + strPocetPlan + " + " + strPocetNeziskanoMam);
        textInfoPlan.setSpan(new ForegroundColorSpan(baseSimpleActivity.attrResources.colorPlan), strTextPlan.length() + 1, (strTextPlan + strPocetPlan).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textInfoPlan.setSpan(new ForegroundColorSpan(baseSimpleActivity.attrResources.colorNeziskanoMamPredmet), (strTextPlan + strPocetPlan).length() + 4, (strTextPlan + strPocetPlan + strPocetNeziskanoMam).length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        info_pocetZaznamuPlan.setText(textInfoPlan);
    }

    private double getLatitude() {
        // Falls back to INVALID_COORDINATE when the fragment was created without newInstance.
        return getArguments() != null ? getArguments().getDouble(ARG_LATITUDE, INVALID_COORDINATE) : INVALID_COORDINATE;
    }

    private double getLongitude() {
        return getArguments() != null ? getArguments().getDouble(ARG_LONGITUDE, INVALID_COORDINATE) : INVALID_COORDINATE;
    }

    /**
     * Stores the point in the arguments bundle, which the framework restores when the fragment is
     * recreated.
     */
    public static BlizkePredmetyFragment newInstance(double latitude, double longitude) {
        Bundle args = new Bundle();
        args.putDouble(ARG_LATITUDE, latitude);
        args.putDouble(ARG_LONGITUDE, longitude);

        BlizkePredmetyFragment fragment = new BlizkePredmetyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateList() {

        // Single-element output array for Location.distanceBetween, reused per item; index 0
        // receives the distance in metres.
        float[] vzdalenost = new float[1];
        ZnamkyDB znamkyDB = ZnamkyDB.getInstance(getActivity());
        ArrayList<Pair<PredmetSimpleModel, Float>> existujiciPredmetySeznam = new ArrayList<>();

        int notifikaceRadius = SettingsActivity.getNotifikaceRadius(getActivity());
        // The bounding box only narrows the query; the loop below applies the exact circular
        // distance test.
        ArrayList<PredmetSimpleModel> existujiciPredmety = znamkyDB.getPredmetyMapa(Utils.calculateLLB(getLatitude(), getLongitude(), notifikaceRadius), false, SettingsActivity.getNotifikaceSbirka(getActivity()));
        for (PredmetSimpleModel predmet : existujiciPredmety) {
            Location.distanceBetween(getLatitude(), getLongitude(), predmet.getLatitude(), predmet.getLongitude(), vzdalenost);
            // Strict comparison, so an item exactly at the radius is left out.
            if (vzdalenost[0] < notifikaceRadius) {
                existujiciPredmetySeznam.add(new Pair(predmet, vzdalenost[0]));
            }
        }

        // Ascending distance, so the nearest item is first in the list.
        Collections.sort(existujiciPredmetySeznam, new PredmetyVzdalenostComparator());
        ArrayList<SimpleViewPredmet> predmety = new ArrayList<>();
        for (Pair<PredmetSimpleModel, Float> p : existujiciPredmetySeznam) {
            predmety.add(new SimpleViewPredmetKlasicky(this, p.first));
        }
        // Closed only after all models have been read and wrapped.
        znamkyDB.closeDatabase();

        // Replaces the empty placeholder adapter created in onCreate, so onItemClick reads from
        // the current list.
        adapter = new ZnamkySeznamAdapter(getActivity(), predmety);
        list.setAdapter(adapter);
        // Shows the list or the empty view, never both.
        if (predmety.size() > 0) {
            list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
        fillPatickaInfo(predmety);
    }


    @Override
    public Location getLocation() {
        // Item views receive the reference point through this listener method; the provider name
        // is left empty.
        Location result = new Location("");
        result.setLatitude(getLatitude());
        result.setLongitude(getLongitude());
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSimpleActivity = (BaseSimpleActivity) getActivity();
        // Empty placeholder so onCreateView can attach an adapter before the first updateList runs
        // in onResume.
        adapter = new ZnamkySeznamAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.blizke_predmety_seznam, container, false);

        empty = root.findViewById(android.R.id.empty);
        list = root.findViewById(android.R.id.list);
        // The footer is added before setAdapter, which older ListView versions require; passing
        // false keeps it from being selected.
        list.addFooterView(View.inflate(getActivity(), R.layout.seznam_znamek_footer_view, null), null, false);
        list.setOnItemClickListener(this);
        list.setAdapter(adapter);

        LinearLayout paticka = root.findViewById(R.id.paticka);
        int pull = getResources().getDimensionPixelOffset(R.dimen.fab_pull);
        ScrollViewHelper scrollViewHelper = new ScrollViewHelper(paticka, pull);
        // The paticka panel reacts to list scrolling through ScrollViewHelper, using the fab_pull
        // offset.
        scrollViewHelper.attachToListView(list);

        info_pocetZaznamu = root.findViewById(R.id.info_pocetZaznamu);
        info_pocetZaznamuSbirka = root.findViewById(R.id.info_pocetZaznamuSbirka);
        info_pocetZaznamuPlan = root.findViewById(R.id.info_pocetZaznamuPlan);

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
        Intent intentZnamkaDetail = new Intent(getActivity(), ZnamkaDetailActivity.class);
        // No header views are added, so position indexes the adapter directly.
        intentZnamkaDetail.putExtra("itemId", adapter.getItem(position).getPredmet().getId());
        intentZnamkaDetail.putExtra("itemTypeId", (int) adapter.getItem(position).getPredmet().getTypId());
        startActivity(intentZnamkaDetail);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume so that radius and filter settings changed elsewhere
        // take effect.
        updateList();
    }

    private class PredmetyVzdalenostComparator implements Comparator<Pair<PredmetSimpleModel, Float>> {

        @Override
        public int compare(Pair<PredmetSimpleModel, Float> item1, Pair<PredmetSimpleModel, Float> item2) {
            // Orders the pairs by their Float distance, smallest first.
            return item1.second.compareTo(item2.second);
        }
    }

}
