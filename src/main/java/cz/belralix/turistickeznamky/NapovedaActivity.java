/*
 * Help screen with two tabs: an About page, then a Pro page. Each page is a nested fragment whose
 * content depends on BaseSimpleActivity.isUnlocked, which decides whether to show the unlocked
 * wording or a purchase offer. Location updates are ignored.
 */
package cz.belralix.turistickeznamky;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class NapovedaActivity extends BaseTabActivity
{
    public NapovedaActivity()
    {
        // The layout is supplied through the config, and in-app billing setup is switched on,
        // since the Pro tab can start a purchase.
        super(new ActivityConfig()
                .setLayoutRes(R.layout.activity_napoveda)
                .setSetupIab(true));
    }

    @Override
    protected ViewPagerAdapter getViewPagerAdapter()
    {
        // Tabs appear in the order they are added: About first, then Pro.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new NapovedaAboutFragment(), getString(R.string.menu_about));
        adapter.addFrag(new NapovedaProFragment(), getString(R.string.menu_pro));
        return adapter;
    }

    @Override
    protected void onLocationUpdate()
    {
        // zde nic nedelat
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    public static class NapovedaProFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.about_pro, container, false);

            TextView tView = rootView.findViewById(R.id.about_navic);
            tView.setText(Utils.fromHtml(rootView.getContext(), R.string.pro_navic));

            tView = rootView.findViewById(R.id.about_zakoupeni_app);
            // If unlocked, only a confirmation text is shown. Otherwise the offer text is shown
            // and the hidden buy button is revealed and wired up.
            if (BaseSimpleActivity.isUnlocked(getActivity()))
            {
                tView.setText(Utils.fromHtml(rootView.getContext(), R.string.purchase_success_pro));
            }
            else
            {
                tView.setText(Utils.fromHtml(rootView.getContext(), R.string.pro_info));
                Button button = rootView.findViewById(R.id.btn_zobrazit_key_gplay);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener((view) ->
                {
                    // The click can come after the fragment has been detached, so the activity is
                    // checked first. The cast requires the host to be a BaseSimpleActivity.
                    if (getActivity() != null)
                        ((BaseSimpleActivity)getActivity()).launchPurchase();
                });
            }

            return rootView;
        }
    }

    public static class NapovedaAboutFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.about, container, false);

            // Unlocked users see a different application name. Otherwise the layout's own text
            // stays.
            if (BaseSimpleActivity.isUnlocked(getActivity()))
            {
                TextView tView = rootView.findViewById(R.id.about_appname);
                tView.setText(getString(R.string.app_key_name));
            }

            TextView tView = rootView.findViewById(R.id.about_oficialni_web);
            tView.setText(Utils.fromHtml(rootView.getContext(), R.string.about_info));

            Button button = rootView.findViewById(R.id.btn_zobrazit_gplay);
            // getActivity() is evaluated at click time, not when the view is created.
            button.setOnClickListener((view) -> Utils.openAppOnGooglePlay(getActivity()) );

            return rootView;
        }
    }
}
