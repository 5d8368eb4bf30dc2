/*
 * Hosts a single PostupkaDetailFragment in R.id.container. The number and type id come from the
 * launching intent, and the toolbar gets a fixed title with its second setup flag set.
 */
package cz.belralix.turistickeznamky;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PostupkaDetailActivity extends BaseSimpleActivity
{
    public static final String EXTRA_CISLO = "startCislo";
    public static final String EXTRA_TYP_ID = "startTypId";

    public PostupkaDetailActivity()
    {
        super(new ActivityConfig());
    }

    private void startFragment()
    {
        // The number is read as an int and the type id as a long, each defaulting to 0 when the
        // extra is missing, so both must be put into the intent with those types.
        PostupkaDetailFragment detailFragment = PostupkaDetailFragment.newInstance(
                getIntent().getIntExtra(EXTRA_CISLO, 0),
                getIntent().getLongExtra(EXTRA_TYP_ID, 0));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, detailFragment);
        transaction.commit();
    }

    /**
     * Location updates currently have no effect on this screen.
     */
    @Override
    protected void onLocationUpdate()
    {
        // nejak resit?
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupToolbar(R.string.postupka_detail_title, true);
        // The fragment is added only on first creation. After recreation, the restored instance is
        // kept.
        if (savedInstanceState == null)
        {
            startFragment();
        }
    }
}
