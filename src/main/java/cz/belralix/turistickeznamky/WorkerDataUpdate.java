/*
 * Runs the database update as background work and reports on it through both a progress
 * notification and the caller's result receiver. enqueueDataUpdate queues one job at a time,
 * guarded by a static flag that onHandleWork clears when the update ends. onHandleWork builds a
 * VerzeDat and passes it with the database to DataUpdate. It forwards each progress step as a
 * notification update and a PROGRESS_CHANGED message, then closes the database and sends FINISHED
 * with the result and a version sum. onCreate prepares the notification manager and builder that
 * updateNotification relies on.
 */
package cz.belralix.turistickeznamky;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import androidx.core.app.JobIntentService;

import cz.belralix.turistickeznamky.db.DataUpdate;

public class WorkerDataUpdate extends JobIntentService {
    public static final int FINISHED = 1021;
    public static final int PROGRESS_CHANGED = 1022;
    public static final String EXTRA_RECEIVER = "receiver";
    public static final String KEY_RESULT = "result";
    public static final String KEY_NEW_VERSION = "new_version";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_PROGRESS_TEXT = "progress_text";

    private static final String ACTION_UPDATE = "update";
    private static final String CHANNEL_ID = "cz.belralix.turistickeznamky_aktualizacedatasynctask_1";

    static final int JOB_ID = 1020;
    /**
     * Set at enqueue and cleared only at the end of the update branch; while it is true, further
     * enqueue calls are ignored.
     */
    private static boolean isRunning = false;

    private NotificationManager mNotifyManager;
    private MyNotificationBuilder mNotificationBuilder;
    private ResultReceiver mResultReceiver;

    public static void enqueueDataUpdate(Context context, WorkerResultReceiver receiver) {
        if (isRunning)
            return;

        isRunning = true;
        Intent intent = new Intent(context, WorkerDataUpdate.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.setAction(ACTION_UPDATE);
        enqueueWork(context, WorkerDataUpdate.class, JOB_ID, intent);
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Always posts under notification id 0; a null message keeps the previous text, and an icon of
     * 0 keeps the previous icon.
     */
    private void updateNotification(int max, int progress, String message, int icon) {
        mNotificationBuilder.setProgress(max, progress, false);
        if (message != null)
            mNotificationBuilder.setBuilderText(message);
        if (icon > 0)
            mNotificationBuilder.setSmallIcon(icon);

        mNotifyManager.notify(0, mNotificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotifyManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O onward, and the channel must be created
        // before posting to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //kanál pro nové verze
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(mChannel);
        }

        mNotificationBuilder = new MyNotificationBuilder(getBaseContext(), CHANNEL_ID);
        mNotificationBuilder.setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.aktualizace_zahajuji))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getBaseContext(), TaskFragment.class), PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    protected void onHandleWork(Intent data) {
        if (data.getAction() == null)
            return;

        mResultReceiver = data.getParcelableExtra(EXTRA_RECEIVER);
        switch (data.getAction()) {
            case ACTION_UPDATE:
                // Starts at 1 of 100 so the bar shows before DataUpdate reports its first step.
                updateNotification(100, 1, null, R.drawable.ic_status);
                ZnamkyDB db = ZnamkyDB.getInstance(getBaseContext());
                VerzeDat verze = new VerzeDat(getBaseContext());
                // DataUpdate calls this with a percentage and a string resource id, which is
                // wrapped into the aktualizace_db text.
                DataUpdate u = new DataUpdate(getBaseContext(), (progress, messageId) -> {
                    String message = getResources().getString(R.string.aktualizace_db, getResources().getString(messageId));
                    updateNotification(100, progress, message, 0);

                    Bundle b = new Bundle();
                    b.putInt(KEY_PROGRESS, progress);
                    b.putString(KEY_PROGRESS_TEXT, message);
                    mResultReceiver.send(PROGRESS_CHANGED, b);
                });

                boolean result = u.update(db, verze);
                // Closed before the final notification, whatever the result.
                db.closeDatabase();

                updateNotification(0, 0, getString(result ? R.string.aktualizace_db_dokoncena : R.string.aktualizace_db_chyba), R.drawable.ic_status);
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_RESULT, result);
                // verze was read before the update ran. On failure the sum of the versions stored at
                // start is reported, e.g. stored {1:3, 5:4} reports 7.
                bundle.putInt(KEY_NEW_VERSION, result ? verze.getVerzeDatWeb() : verze.getVerzeDatApp());
                mResultReceiver.send(FINISHED, bundle);

                // Matches the content intent built in onCreate by request code and Intent, so
                // cancelling it stops the finished notification from launching it.
                PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getBaseContext(), TaskFragment.class),
                    PendingIntent.FLAG_IMMUTABLE).cancel();

                isRunning = false;
                break;
        }
    }
}
