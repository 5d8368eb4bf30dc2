/*
 * Shows BlizkePredmetyFragment for the coordinates passed in EXTRA_LATITUDE and EXTRA_LONGITUDE,
 * under a toolbar whose back button closes the activity. The fragment gets its coordinates from
 * these extras, so the base class's location callback is left empty.
 */
package cz.belralix.turistickeznamky;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BlizkePredmetyActivity extends BaseSimpleActivity {
    public static final String EXTRA_LATITUDE = "extraLatitude";
    public static final String EXTRA_LONGITUDE = "extraLongitude";

    public BlizkePredmetyActivity() {
        super(new ActivityConfig());
    }

    private void startFragment() {
        // A missing extra gives 0 for that coordinate.
        Fragment fragment = BlizkePredmetyFragment.newInstance(
                getIntent().getDoubleExtra(EXTRA_LATITUDE, 0),
                getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0)
                );

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar(R.string.blizke_predmety_title, true);

        // The fragment is created only on first launch; after recreation the FragmentManager
        // restores the existing one with its state.
        if(savedInstanceState == null) {
            startFragment();
        }
    }

    @Override
    protected void onLocationUpdate() {

    }
}
