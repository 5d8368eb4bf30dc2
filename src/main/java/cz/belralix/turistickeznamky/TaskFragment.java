package cz.belralix.turistickeznamky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cz.belralix.turistickeznamky.activity.UpdateDataActivity;

/**
 * Target of the data download notification. It shows nothing itself: the app's task comes to the
 * front with it, and when the app was not running, UpdateDataActivity starts and shows the
 * download's progress.
 */
public class TaskFragment extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTaskRoot()) {
            startActivity(new Intent(this, UpdateDataActivity.class));
        }
        finish();
    }
}
