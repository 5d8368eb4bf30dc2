/*
 * Checks that the packaged resources resolve through the generated R ids. The app name string
 * reads back with its text and its entry name. The progress dialog layout inflates to a ViewGroup.
 */
package cz.belralix.turistickeznamky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resources answer to the ids of the first commit's R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void resourcesResolveThroughRJavaIds() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Turistické známky", app.getString(R.string.app_name));
        assertEquals("app_name", app.getResources().getResourceEntryName(R.string.app_name));

        // The layout is inflated under AppTheme, so any theme attributes it uses can resolve. With
        // a null parent, inflate returns the layout's own root, which the next line checks.
        View layout = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme))
                .inflate(R.layout.progress_dialog_layout, null);
        assertTrue(layout instanceof ViewGroup);
        assertEquals("progress_dialog_layout", app.getResources().getResourceEntryName(R.layout.progress_dialog_layout));
    }
}
