/*
 * A bound service whose binder hands out the service instance to clients in the same process.
 * setAlarm schedules the daily alarm through AutoUpdateAlarmTask.
 */
package cz.belralix.turistickeznamky;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class AutoUpdateService extends Service {
   private final IBinder mBinder = new AutoUpdateService.ServiceBinder();

   public IBinder onBind(Intent intent) {
      return this.mBinder;
   }

   public int onStartCommand(Intent intent, int flags, int startId) {
      Log.i("AutoUpdateService", "Received start id " + startId + ": " + intent);
      // START_STICKY asks the system to recreate the service after it has been killed.
      return START_STICKY;
   }

   /**
    * The task runs synchronously on the calling thread.
    */
   public void setAlarm(long time) {
      (new AutoUpdateAlarmTask(this, time)).run();
   }

   /**
    * A local binder: the cast in the client only works within the same process.
    */
   class ServiceBinder extends Binder {
      AutoUpdateService getService() {
         return AutoUpdateService.this;
      }
   }
}
