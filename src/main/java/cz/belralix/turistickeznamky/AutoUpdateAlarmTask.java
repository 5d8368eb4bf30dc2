/*
 * Schedules and cancels a daily repeating alarm that broadcasts the run action to
 * AutoUpdateBroadcastReceiver. run() and cancelAlarm() must build the same intent, with the same
 * component, action and request code 0, so that cancelling matches what was scheduled.
 */
package cz.belralix.turistickeznamky;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AutoUpdateAlarmTask implements Runnable {
   private final AlarmManager alarmManager;
   private final Context context;
   private final long time;

   AutoUpdateAlarmTask(Context ctx, long time) {
      // Only the application context is kept, so the task does not hold on to the caller's
      // context.
      this.context = ctx.getApplicationContext();
      // The alarm manager can be null, so run() checks it before scheduling.
      this.alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
      this.time = time;
   }

   static void cancelAlarm(Context ctx) {
      Intent i = new Intent(ctx, AutoUpdateBroadcastReceiver.class);
      // Must match the intent used in run() so the same PendingIntent is found
      i.setAction("auto_update_action_run");
      PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
      if (alarmManager != null) {
         alarmManager.cancel(sender);
      }

      // This also cancels the PendingIntent itself, so no stale copy remains after the alarm is
      // removed.
      sender.cancel();
   }

   public void run() {
      Intent i = new Intent(this.context, AutoUpdateBroadcastReceiver.class);
      i.setAction("auto_update_action_run");
      // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same intent, and setting a
      // new alarm for a matching intent replaces the earlier schedule.
      PendingIntent sender = PendingIntent.getBroadcast(this.context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      if (this.alarmManager != null) {
         // First fires at time, then repeats once a day.
         this.alarmManager.setRepeating(AlarmManager.RTC, this.time, AlarmManager.INTERVAL_DAY, sender);
      }

   }
}
