/* Stand-in for the Android support library's WakefulBroadcastReceiver (not served by any reachable registry):
   starts a service holding a partial wake lock (at most a minute) until the service calls completeWakefulIntent. */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA = "android.support.content.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> locks = new SparseArray<>();
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (locks) {
            int id = nextId++;
            intent.putExtra(EXTRA, id);
            // On API 26 and later this stub calls startForegroundService. The support library
            // calls startService on every version.
            ComponentName c = Build.VERSION.SDK_INT >= 26 ? context.startForegroundService(intent) : context.startService(intent);
            if (c == null) return null;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + c.flattenToShortString());
            lock.setReferenceCounted(false);
            lock.acquire(60 * 1000);
            locks.put(id, lock);
            return c;
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA, 0);
        if (id == 0) return false;
        synchronized (locks) {
            PowerManager.WakeLock lock = locks.get(id);
            if (lock != null) {
                lock.release();
                locks.remove(id);
            }
        }
        return true;
    }
}
