/*
 * Runs a background update job that, depending on user settings, synchronizes the collection,
 * updates database data and downloads images. It reports progress and a final summary through a
 * single notification. enqueueAutoUpdate queues the work through JobIntentService, and a static
 * flag turns away further requests while one is pending; onHandleWork then runs on the service's
 * worker thread. onCreate must build the channel, manager and builder before any step calls
 * updateNotification. Each update step returns an int status that the status-string methods turn
 * into text joined by "; ", and the same codes decide whether the finished notification is
 * removed.
 */
package cz.belralix.turistickeznamky;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import cz.belralix.turistickeznamky.db.DataUpdate;
import cz.belralix.turistickeznamky.utils.NetworkConnectivity;

import java.util.ArrayList;

public class AutoUpdateWorker extends JobIntentService {

    /**
     * onHandleWork acts only on intents carrying this action; any other action, or none, is
     * ignored.
     */
    private static final String ACTION_UPDATE = "update";
    private static final String CHANNEL_ID = "cz.belralix.turistickeznamky_autoupdateworker_1";
    /**
     * JobIntentService needs the same job id on every enqueue for the same service class.
     */
    static final int JOB_ID = 1060;

    /**
     * Set by enqueueAutoUpdate before queuing and cleared at the end of the ACTION_UPDATE branch,
     * so it covers both waiting and running; as a static field it starts false again in each new
     * process.
     */
    private static boolean isRunning = false;

    private MyNotificationBuilder mNotificationBuilder;
    private NotificationManager mNotifyManager;

    public AutoUpdateWorker() { }

    /**
     * Returns -1 when background database updating is off in settings and 3 when VerzeDat reports
     * nothing to update. Otherwise it returns 0 if DataUpdate.update returned true and 1 if it
     * returned false. The callback passes a position on the 0..100 bar and a string resource id
     * for the current action, which is formatted into the aktualizace_db template.
     */
    private int aktualizaceDB(ZnamkyDB zn, VerzeDat verze) {
        int stav;
        Context context = getBaseContext();
        if (SettingsActivity.getAktualizaceNaPozadiDb(context)) {
            if (verze.jeTrebaAktualizovatData()) {
                // Shows the bar at 1 of 100 at once, before the first progress callback arrives.
                updateNotification(100, 1, null, 0);
                stav = new DataUpdate(context, (pos, akce) -> {
                    updateNotification(100, pos, getString(R.string.aktualizace_db,
                            getString(akce)), 0);
                }).update(zn, verze) ? 0 : 1;
                // A max of 0 and progress of 0 removes the progress bar but keeps the last text.
                updateNotification(0, 0, null, 0);
            } else {
                stav = 3;
            }
        } else {
            stav = -1;
        }
        return stav;
    }

    /**
     * Uses the same -1 and 3 codes as aktualizaceDB; any other result is what ImagesUpdate.update
     * returns, and getStatusAktualizaceObrString knows 0, 1, 2 and 3. Here the callback passes a
     * ready text, not a resource id.
     */
    private int aktualizaceObrazku(ZnamkyDB zn, VerzeDat verze) {
        int stav;
        Context context = getBaseContext();
        if (SettingsActivity.getAktualizaceNaPozadiObr(context)) {
            if (verze.jeTrebaAktualizovatObr()) {
                updateNotification(100, 1, null, 0);
                stav = new ImagesUpdate(context, (pos, goto_) -> updateNotification(100, pos,
                        goto_, 0)).update(zn, verze, true);
                updateNotification(0, 0, null, 0);
            } else {
                stav = 3;
            }
        } else {
            stav = -1;
        }
        return stav;
    }

    /**
     * Rebuilds the same request code and intent as the notification's content intent, so
     * PendingIntent matching returns that token; cancelling it makes later taps on the
     * notification do nothing.
     */
    private void cancelTaskPendingIntent() {
        PendingIntent pendingIntent = getTaskPendingIntent();
        pendingIntent.cancel();
    }

    /**
     * Repeated calls while a job is queued or running return at once, so at most one update is
     * pending.
     */
    public static void enqueueAutoUpdate(Context context) {
        if (isRunning) return;
        isRunning = true;
        Intent work = new Intent(context, AutoUpdateWorker.class);
        work.setAction(ACTION_UPDATE);
        enqueueWork(context, AutoUpdateWorker.class, JOB_ID, work);
    }

    /**
     * -1 (update disabled) and any unmapped code give null, which onHandleWork treats as nothing
     * to report.
     */
    private String getStatusAktualizaceDbString(int stav) {
        String s;
        switch (stav) {
            case 0:
                s = getResources().getString(R.string.aktualizace_db_dokoncena);
                break;
            case 1:
                s = getResources().getString(R.string.aktualizace_db_chyba);
                break;
            case 3:
                s = getResources().getString(R.string.aktualizace_db_aktualni);
                break;
            default:
                s = null;
        }
        return s;
    }

    /**
     * Same mapping as for the database, plus code 2, which has its own error text.
     */
    private String getStatusAktualizaceObrString(int stav) {
        String s;
        switch (stav) {
            case 0:
                s = getResources().getString(R.string.stazeni_obrazku_dokonceno);
                break;
            case 1:
                s = getResources().getString(R.string.stazeni_obrazku_chyba);
                break;
            case 2:
                s = getResources().getString(R.string.stazeni_obrazku_chyba_2);
                break;
            case 3:
                s = getResources().getString(R.string.aktualizace_obr_aktualni);
                break;
            default:
                s = null;
        }
        return s;
    }

    /**
     * Communication, refresh-token and connection errors each add their message at most once,
     * tracked by the three flags. Every response error adds its own message with the server's
     * error text, and other status codes add nothing. For example, two communication errors and
     * one response error give the web message once, then the response message. Pieces are appended
     * directly one after another.
     */
    private String getStatusSynchronizaceSbirkyString(ArrayList<TZApiSynchroBase.SynchroTZCZResult> synchroTZCZResultList) {
        StringBuilder s = new StringBuilder();

        boolean refresh = false;
        boolean web = false;
        boolean spojeni = false;
        for (TZApiSynchroBase.SynchroTZCZResult vysledek : synchroTZCZResultList) {
            switch (vysledek.getStatusCode()) {
                case TZApiSynchroBase.STATUS_CHYBA_KOMUNIKACE:
                    if (!web) {
                        s.append(getResources().getString(R.string.synchro_tzcz_chyba_komunikace_web));
                        web = true;
                    }
                    break;
                case TZApiSynchroBase.STATUS_NO_VALID_REFRESH_TOKEN:
                    if (!refresh) {
                        s.append(getResources().getString(R.string.synchro_tzcz_no_valid_refresh_token));
                        refresh = true;
                    }
                    break;
                case TZApiSynchroBase.STATUS_RESPONSE_ERROR:
                    s.append(getResources().getString(R.string.synchro_tzcz_response_error, vysledek.getErrorMessage()));
                    break;
                case TZApiSynchroBase.STATUS_CHYBA_SPOJENI:
                    if (!spojeni) {
                        s.append(getResources().getString(R.string.synchro_tzcz_chyba_spojeni));
                        spojeni = true;
                    }
                    break;
            }
        }
        return s.toString();
    }

    private PendingIntent getTaskPendingIntent() {
        Context context = getBaseContext();
        Intent launchIntent = new Intent(context, TaskFragment.class);
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP removes
     * activities above an existing HomeActivity; nothing happens when the app is not in the
     * foreground.
     */
    private void restartAppIfForeground() {
        Context context = getBaseContext();
        if (Utils.isAppInForeground(context)) {
            Intent launchIntent = new Intent(context, HomeActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
    }

    /**
     * text and iconId change the builder only when non-null and positive, so callers pass null or
     * 0 to keep the current values.
     */
    private void updateNotification(int maxProgress, int progress, String text, int iconId) {
        mNotificationBuilder.setProgress(maxProgress, progress, false);
        if (text != null) {
            mNotificationBuilder.setBuilderText(text);
        }
        if (iconId > 0) {
            mNotificationBuilder.setSmallIcon(iconId);
        }
        // Every post uses id 0, so each call replaces the one notification and cancel(0) removes
        // it.
        mNotifyManager.notify(0, mNotificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getBaseContext();
        mNotifyManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions the channel id passed to
        // the builder is not registered anywhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        mNotificationBuilder = new MyNotificationBuilder(context, CHANNEL_ID);
        // Tapping opens getTaskPendingIntent's target until cancelTaskPendingIntent runs at the
        // end of the job.
        mNotificationBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.synchro_tzcz_zahajuji))
                .setAutoCancel(true)
                .setContentIntent(getTaskPendingIntent())
                .setSmallIcon(R.drawable.ic_status);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_UPDATE:
                    Context context = getBaseContext();
                    // With sync and both background updates all off, the notification is removed
                    // and no network check or work is done.
                    if (!SettingsActivity.getSynchroAuto(context) && !SettingsActivity.getAktualizaceNaPozadiDb(getBaseContext())
                            && !SettingsActivity.getAktualizaceNaPozadiObr(getBaseContext())) {
                        cancelTaskPendingIntent();
                        mNotifyManager.cancel(0);
                    } else {
                        // pokud neni pripojeni k internetu, neni treba akualizovat
                        if (!NetworkConnectivity.isNetworkAvailable(context, false)) {
                            // Removes any progress bar and shows the no-internet text; the
                            // notification stays.
                            updateNotification(0, 0, getResources().getString( R.string.chyba_neni_internet), 0);
                            cancelTaskPendingIntent();
                        } else {
                            Utils.logToFile(context, "Automatická aktualizace na pozadí - start");

                            // Called before the work and again after it, so a foreground UI is
                            // restarted on both sides of the update.
                            restartAppIfForeground();

                            ZnamkyDB zn = ZnamkyDB.getInstance(context);

                            ArrayList<TZApiSynchroBase.SynchroTZCZResult> vysledkySynchronizace = null;
                            if (SettingsActivity.getSynchroAuto(context)) {
                                // The backup result is only logged, and synchronization runs
                                // whether or not the backup succeeded.
                                Utils.logToFile(context, zn.udelejZalohuSbirky() ? "Automatická aktualizace na pozadí - Synchronizace sbírky - záloha - úspěch" : "Automatická aktualizace na pozadí - Synchronizace sbírky - záloha - chyba");
                                // The sync callback changes only the text and leaves any progress
                                // bar as it was.
                                vysledkySynchronizace = TZApiSynchro.synchro(context, zn.getTypyZnamkySbiram(), stateChangeCommand -> {
                                    mNotificationBuilder.setBuilderText(stateChangeCommand);
                                    mNotifyManager.notify(0, mNotificationBuilder.build());
                                });
                            }

                            // One VerzeDat instance is shared by both steps.
                            VerzeDat verze = new VerzeDat(context);
                            int stavDB = aktualizaceDB(zn, verze);
                            int stavObr = aktualizaceObrazku(zn, verze);

                            // Closed after the last database step; the status text below is built
                            // only from the ints and the result list.
                            zn.closeDatabase();

                            String statusText = "";

                            // True when sync reported no results and neither step returned 1 or 2.
                            // For example, sync off (null), stavDB -1 and stavObr 3 give true,
                            // while stavDB 1 gives false and the notification is kept.
                            boolean deleteNotification = (vysledkySynchronizace == null || vysledkySynchronizace.size() == 0) &&
                                    ((stavDB <= 0) || (stavDB == 3)) &&
                                    ((stavObr <= 0) || (stavObr == 3));

                            // null means sync did not run and adds no text; an empty list counts
                            // as success; a non-empty list is logged as errors.
                            if (vysledkySynchronizace != null) {
                                if (vysledkySynchronizace.size() > 0) {
                                    statusText += getStatusSynchronizaceSbirkyString(vysledkySynchronizace);
                                    Utils.logToFile(context, "Automatická aktualizace na pozadí - Synchronizace sbírky - dokončena - chyba: " + statusText);
                                } else {
                                    statusText += context.getResources().getString(R.string.synchro_tzcz_uspech);
                                    Utils.logToFile(context, "Automatická aktualizace na pozadí - Synchronizace sbírky - dokončena - úspěch");
                                }
                            }

                            String statusAktualizaceDb = getStatusAktualizaceDbString(stavDB);
                            if (statusAktualizaceDb != null) {
                                if (!statusText.equals("")) {
                                    statusText += "; ";
                                }
                                statusText += statusAktualizaceDb;
                            }
                            String statusAktualizaceObr = getStatusAktualizaceObrString(stavObr);
                            if (statusAktualizaceObr != null) {
                                if (!statusText.equals("")) {
                                    statusText += "; ";
                                }
                                statusText += statusAktualizaceObr;
                            }

                            // Final post: progress bar removed, summary text and status icon set.
                            updateNotification(0, 0, statusText, R.drawable.ic_status);
                            cancelTaskPendingIntent();

                            // The summary is removed only when nothing failed and the
                            // SynchroNotifikace setting is off.
                            if (deleteNotification && !SettingsActivity.getSynchroNotifikace(context)) {
                                mNotifyManager.cancel(0);
                            }

                            restartAppIfForeground();

                            Utils.logToFile(context, "Automatická aktualizace na pozadí - end");

                        }
                    }
                    // Cleared on every path of this branch, including the disabled and no-internet
                    // paths.
                    isRunning = false;
                    break;
            }
        }
    }

}
