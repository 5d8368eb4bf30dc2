/*
 * Hosts a single MapaFragment in R.id.container and passes the launching intent's start position,
 * ids and collected flag to it. The toolbar has an empty title and its second setup flag set.
 */
package cz.belralix.turistickeznamky;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class MapaActivity extends BaseSimpleActivity
{
    /**
     * Read as an int with a fallback of -1, so callers that omit it can be told apart from 0 or 1.
     */
    public static final String EXTRA_START_ZISKANO = "startZiskano";
    public static final String EXTRA_START_ID = "startId";
    public static final String EXTRA_START_TYP_ID = "startTypId";
    public static final String EXTRA_F_LATITUDE = "latitude";
    public static final String EXTRA_F_LONGITUDE = "longitude";

    public MapaActivity()
    {
        super(new ActivityConfig());
    }

    /**
     * Left empty on purpose: this activity does nothing with location updates.
     */
    @Override
    protected void onLocationUpdate()
    {
    }

    private void startFragment()
    {
        // Each missing extra falls back to a default: 0.0 for the coordinates, 0 for the ids, and
        // -1 for the collected flag.
        MapaFragment mapaFragment = MapaFragment.newInstance(
                getIntent().getDoubleExtra(EXTRA_F_LATITUDE, 0.0),
                getIntent().getDoubleExtra(EXTRA_F_LONGITUDE, 0.0),
                getIntent().getLongExtra(EXTRA_START_ID, 0),
                getIntent().getLongExtra(EXTRA_START_TYP_ID, 0),
                getIntent().getIntExtra(EXTRA_START_ZISKANO, -1));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, mapaFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupToolbar(R.string.empty_string, true);
        // After recreation the fragment manager restores the fragment itself. Replacing it again
        // would throw away its restored state.
        if (savedInstanceState == null)
        {
            startFragment();
        }
    }
}
