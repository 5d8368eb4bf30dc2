/*
 * Walks from the launcher screen toward HomeActivity, taking at most 20 steps. Each step shows the
 * current screen, answers any permission request, and lets the main thread and the jobs run. It
 * then accepts a showing AlertDialog that has a positive button and moves to any activity the
 * screen started. The screen reached at the end is shown once more, and the server is stopped in
 * any case.
 */
package cz.belralix.turistickeznamky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.DataServer;

/**
 * Starts the program in its host as a phone's launcher would: the data server stand-in runs, MainActivity comes
 * from the manifest's launcher entry, the user grants the permissions and accepts the data update, and each screen
 * reached is printed and written to target/screens/. Run: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Jobs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        DataServer data = DataServer.start(0);
        // Written before the first screen is built, so every screen reads this server's CSV
        // address from the start.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("data_server_url", data.getCsvUrl()).commit();
        try {
            Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, launch).setup().visible().get();
            // The cap of 20 steps ends the loop even if no screen ever leads to HomeActivity.
            for (int step = 0; step < 20 && !(screen instanceof HomeActivity); step++) {
                show(screen);
                Host.answerPermissions(screen, true);
                Host.idle(1000);
                Host.runJobs();
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Dialogs that are not showing, or that have no positive button, are left alone.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                    System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage() + " -> accepted");
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    Host.idle(1000);
                    Host.runJobs();
                }
                Activity next = Host.nextActivity(screen);
                // When nothing new was started, the loop stays on the same screen and tries again.
                if (next != null) screen = next;
            }
            Host.idle(1000);
            show(screen);
        } finally {
            // Stopped in finally, so a failing step still releases the server.
            data.stop();
        }
    }

    private static void show(Activity screen) throws Exception {
        // Prints the screen's simple class name together with whatever Host.screenshot returns for
        // it.
        System.out.println("screen: " + screen.getClass().getSimpleName() + " -> "
                + Host.screenshot(screen, screen.getClass().getSimpleName()));
    }
}
