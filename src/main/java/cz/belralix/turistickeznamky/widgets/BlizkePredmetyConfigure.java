/*
 * Configuration screen shown when a nearby-items widget is placed. It reads the widget id from the
 * launching intent and shows the widget preference screen with an added confirm button. Only that
 * button draws the widget and returns RESULT_OK with the id. Leaving any other way keeps the
 * canceled result set at start.
 */
package cz.belralix.turistickeznamky.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import cz.belralix.turistickeznamky.R;
import cz.belralix.turistickeznamky.SettingsActivity;

public class BlizkePredmetyConfigure extends AppCompatActivity  {
    /**
     * Stays invalid when the launching intent carries no widget id.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private void startFragment() {
        // Create the fragment and show it as a sub-screen.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new ConfigureWidgetPreferenceFragment());
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        //vychozi vysledek je zruseni, dokud se konfigurace nepotvrdi
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // The fragment is created only on first launch; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) startFragment();
    }


    @SuppressLint("ValidFragment")
    public static class ConfigureWidgetPreferenceFragment extends SettingsActivity.WidgetPreferenceFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The parent view is cast to a LinearLayout so that the confirm button can be appended
            // below the preferences.
            LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
            Button btn = new Button(getActivity());
            btn.setText(R.string.btn_set);

            btn.setOnClickListener(v -> {
                // The cast relies on this fragment being hosted only by BlizkePredmetyConfigure,
                // whose widget id it reads.
                BlizkePredmetyConfigure activity = (BlizkePredmetyConfigure)getActivity();

                // When the button is clicked, update the widget UI and return successful.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                BlizkePredmetyProvider widgetProvider = new BlizkePredmetyProvider();
                // Draws the new widget at once with the settings just chosen.
                widgetProvider.onUpdate(activity, appWidgetManager, new int[] {activity.mAppWidgetId});

                // Return good result.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.mAppWidgetId);
                // The result carries the widget id back to the host, which then keeps the widget.
                activity.setResult(RESULT_OK, resultValue);
                activity.finish();
            });
            view.addView(btn);

            return view;
        }

    }
}
