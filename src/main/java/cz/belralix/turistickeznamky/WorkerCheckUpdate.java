/*
 * Runs a version check as background work. enqueueCheckVersion queues an intent carrying the
 * result receiver. onHandleWork then builds a VerzeDat, which reads the stored versions and the
 * server list, and sends FINISHED with three flags for app, data and image updates. An intent
 * without an action sends nothing to the receiver.
 */
package cz.belralix.turistickeznamky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import androidx.core.app.JobIntentService;

public class WorkerCheckUpdate extends JobIntentService {
    public static final int FINISHED = 1041;
    public static final String EXTRA_RECEIVER = "receiver";
    public static final String KEY_UPDATE_APP = "update_app";
    public static final String KEY_UPDATE_DATA = "update_data";
    public static final String KEY_UPDATE_IMAGES = "update_images";

    private static final String ACTION_CHECK_VERSION = "check_version";
    static final int JOB_ID = 1040;

    public static void enqueueCheckVersion(Context context, WorkerResultReceiver receiver) {
        Intent intent = new Intent(context, WorkerCheckUpdate.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.setAction(ACTION_CHECK_VERSION);
        enqueueWork(context, WorkerCheckUpdate.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent data) {
        if (data.getAction() == null)
            return;

        Bundle bundle = new Bundle();
        switch (data.getAction()) {
            case ACTION_CHECK_VERSION:
                // Built here because its constructor may download the server list; if that fails,
                // all three flags come back false.
                VerzeDat v = new VerzeDat(getBaseContext());
                bundle.putBoolean(KEY_UPDATE_APP, v.jeTrebaAktualizovatApp());
                bundle.putBoolean(KEY_UPDATE_DATA, v.jeTrebaAktualizovatData());
                bundle.putBoolean(KEY_UPDATE_IMAGES, v.jeTrebaAktualizovatObr());
                break;
        }

        ((ResultReceiver) data.getParcelableExtra(EXTRA_RECEIVER)).send(FINISHED, bundle);
    }
}
