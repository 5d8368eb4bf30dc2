package cz.belralix.turistickeznamky;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fills the right-hand column of the two-pane list until an item is chosen.
 */
public class ZnamkaDetailPrazdnaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.znamka_detail_prazdna, container, false);
    }
}
