/*
 * Binds to AutoUpdateService and forwards alarm scheduling to it. doBindService starts an
 * asynchronous bind. The connection callback stores the service once it is connected and clears it
 * on disconnect. setAlarm can only work after that callback has run. doUnbindService releases the
 * bind only if one was requested.
 */
package cz.belralix.turistickeznamky;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class AutoUpdateClient {
   private AutoUpdateService mBoundService;
   /**
    * These callbacks run later on the main thread, so mBoundService stays null right after
    * doBindService returns.
    */
   private final ServiceConnection mConnection = new ServiceConnection() {
      public void onServiceConnected(ComponentName className, IBinder service) {
         mBoundService = ((AutoUpdateService.ServiceBinder)service).getService();
      }

      public void onServiceDisconnected(ComponentName className) {
         mBoundService = null;
      }
   };
   private final Context mContext;
   private boolean mIsBound;

   public AutoUpdateClient(Context ctx) {
      this.mContext = ctx;
   }

   public void doBindService() {
      this.mContext.bindService(new Intent(this.mContext, AutoUpdateService.class), this.mConnection, Context.BIND_AUTO_CREATE);
      // The flag is set whatever bindService returns, so a failed bind is still unbound later.
      this.mIsBound = true;
   }

   public void doUnbindService() {
      // The guard keeps a second unbind call, or one made without a bind, from reaching
      // unbindService.
      if (this.mIsBound) {
         this.mContext.unbindService(this.mConnection);
         this.mIsBound = false;
      }

   }

   public void setAlarm(long time) {
      // This throws NullPointerException if called before onServiceConnected or after a
      // disconnect, because mBoundService is then null.
      this.mBoundService.setAlarm(time);
   }
}
