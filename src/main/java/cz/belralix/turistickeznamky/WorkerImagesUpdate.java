/*
 * Downloads images as background work and shows progress in a notification whose id the caller
 * chooses. enqueueDataUpdate queues one job at a time under a static flag, passing the receiver,
 * notification id and checkVerze flag in the intent. onHandleWork builds a VerzeDat and runs
 * ImagesUpdate with it and the database. It then closes the database, waits a second, posts a
 * final notification chosen by the integer result, and sends FINISHED with that result and a
 * version sum. onCreate prepares the notification manager, channel and builder that
 * updateNotification uses.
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

public class WorkerImagesUpdate extends JobIntentService {
    public static final int FINISHED = 1031;
    public static final String EXTRA_RECEIVER = "receiver";
    public static final String EXTRA_NOTIFICATION_ID = "notificationId";
    public static final String EXTRA_CHECK_VERZE = "checkVerze";
    public static final String KEY_RESULT = "result";
    public static final String KEY_NEW_VERSION = "new_version";

    private static final String ACTION_UPDATE = "update_images";
    private static final String CHANNEL_ID = "cz.belralix.turistickeznamky_serviceactivity_1";

    static final int JOB_ID = 1030;
    /**
     * Cleared only at the end of the update branch; while it is true, enqueue calls are ignored,
     * including those with another notification id.
     */
    private static boolean isRunning = false;

    private NotificationManager mNotifyManager;
    private MyNotificationBuilder mNotificationBuilder;
    private ResultReceiver mResultReceiver;

    public static void enqueueDataUpdate(Context context, WorkerResultReceiver receiver, int notificationId, boolean checkVerze) {
        if (isRunning)
            return;

        isRunning = true;
        Intent intent = new Intent(context, WorkerImagesUpdate.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_CHECK_VERZE, checkVerze);
        intent.setAction(ACTION_UPDATE);
        enqueueWork(context, WorkerImagesUpdate.class, JOB_ID, intent);
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Posts under the caller's id, so each job replaces only its own notification; a null message
     * and an icon of 0 keep the previous text and icon.
     */
    private void updateNotification(int notificationId, int max, int progress, String message, int icon) {
        mNotificationBuilder.setProgress(max, progress, false);
        if (message != null)
            mNotificationBuilder.setBuilderText(message);
        if (icon > 0)
            mNotificationBuilder.setSmallIcon(icon);

        mNotifyManager.notify(notificationId, mNotificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNotifyManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //kanál pro notifikace
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(mChannel);
        }

        mNotificationBuilder = new MyNotificationBuilder(getBaseContext(), CHANNEL_ID);
        mNotificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
            .setContentText(getResources().getString(R.string.stahovani_zahajuji))
            .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    protected void onHandleWork(Intent data) {
        if (data.getAction() == null)
            return;

        mResultReceiver = data.getParcelableExtra(EXTRA_RECEIVER);
        switch (data.getAction()) {
            case ACTION_UPDATE:
                // Fall back to id 0 and false when the extras are absent.
                int notificationId = data.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
                boolean checkVerze = data.getBooleanExtra(EXTRA_CHECK_VERZE, false);

                // Shows the preparation text at 1 of 100 before any image work begins.
                updateNotification(notificationId, 100, 1, getString(R.string.stazeni_obrazku_priprava), R.drawable.ic_status);
                ZnamkyDB db = ZnamkyDB.getInstance(getBaseContext());
                VerzeDat verze = new VerzeDat(getBaseContext());
                // Progress arrives as a percentage with ready text and only updates the
                // notification; no progress message goes to the receiver.
                ImagesUpdate u = new ImagesUpdate(getBaseContext(), (progress, text) ->
                    updateNotification(notificationId, 100, progress, text, 0));

                // Result 0 means success, while 1 and 2 select different error texts; any other
                // value leaves the last progress notification in place.
                int result = u.update(db, verze, checkVerze);
                db.closeDatabase();

                //krátká pauza před závěrečnou notifikací
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                switch (result) {
                    case 0:
                        updateNotification(notificationId, 0, 0, getString(R.string.stazeni_obrazku_dokonceno), R.drawable.ic_status);
                        break;
                    case 1:
                        updateNotification(notificationId, 0, 0, getString(R.string.stazeni_obrazku_chyba), R.drawable.ic_status);
                        break;
                    case 2:
                        updateNotification(notificationId, 0, 0, getString(R.string.stazeni_obrazku_chyba_2), R.drawable.ic_status);
                        break;
                }

                Bundle bundle = new Bundle();
                bundle.putInt(KEY_RESULT, result);
                // On success, the sum of server image versions is reported; otherwise, the sum
                // stored when verze was built, e.g. stored {3:2, 6:5} gives 7.
                bundle.putInt(KEY_NEW_VERSION, (result == 0) ? verze.getVerzeDatWebObr() : verze.getVerzeDatAppObr());
                mResultReceiver.send(FINISHED, bundle);

                isRunning = false;
                break;
        }
    }
}
