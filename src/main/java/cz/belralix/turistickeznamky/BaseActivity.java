/*
 * Shared helpers for the app's activities: a permission check that also requests missing
 * permissions, long toasts, and starting another activity while finishing the current one.
 */
package cz.belralix.turistickeznamky;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Returns true only when no permission in the array is denied; an empty array returns true. At
     * the first denied one it requests the whole array with requestType as the request code and
     * stops, so the user's answer arrives later through the permission-result callback.
     */
    protected boolean checkPermissions(String[] permissions, int requestType) {
        boolean povoleno = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                povoleno = false;
                ActivityCompat.requestPermissions(this, permissions, requestType);
                break;
            }
        }
        return povoleno;
    }

    protected boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    protected void showMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Finishes the activity passed in, which need not be this one.
     */
    protected void startActivityAndExit(Activity activity, Class otherActivity) {
        Intent intent = new Intent(activity, otherActivity);
        activity.startActivity(intent);
        activity.finish();
    }

}
