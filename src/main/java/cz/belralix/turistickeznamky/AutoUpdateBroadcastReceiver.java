/*
 * Routes alarm-related broadcasts by action. The setup action and boot completion both schedule
 * the daily alarm. Setup uses the time from the intent extra or the saved sync time, and boot
 * always uses the saved sync time. The cancel action removes the alarm. The run action, which the
 * alarm itself sends, queues one update through AutoUpdateWorker unless one is already running.
 */
package cz.belralix.turistickeznamky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoUpdateBroadcastReceiver extends BroadcastReceiver {
   public static final String ACTION_CANCEL = "auto_update_action_cancel";
   public static final String ACTION_RUN = "auto_update_action_run";
   public static final String ACTION_SETUP = "auto_update_action_setup";
   public static final String EXTRA_TIME = "auto_update_extra_time";

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // A broadcast with no action is ignored, which also keeps the switch away from a null
      // string.
      if (action == null) {
         return;
      }
      AutoUpdateAlarmTask task;
      switch (action) {
         case "auto_update_action_setup":
            // The saved sync time is used only when the intent has no time extra.
            task = new AutoUpdateAlarmTask(context, intent.getLongExtra("auto_update_extra_time", SettingsActivity.getSynchroTime(context)));
            break;
         case "auto_update_action_cancel":
            AutoUpdateAlarmTask.cancelAlarm(context);
            return;
         case "auto_update_action_run":
            // This check keeps repeated alarm firings from queuing a second update while one is
            // still running.
            if (!AutoUpdateWorker.isRunning()) {
               AutoUpdateWorker.enqueueAutoUpdate(context);
            }
            return;
         // Scheduled alarms do not survive a reboot, so the alarm is set up again from the saved
         // time.
         case "android.intent.action.BOOT_COMPLETED":
            task = new AutoUpdateAlarmTask(context, SettingsActivity.getSynchroTime(context));
            break;
         default:
            return;
      }
      // The alarm is scheduled right away, on the thread that delivers the broadcast.
      task.run();
   }
}
