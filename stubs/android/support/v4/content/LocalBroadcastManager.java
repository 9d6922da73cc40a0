/* Stand-in for the Android support library's LocalBroadcastManager (not served by any reachable registry):
   one per application, it delivers an Intent on the main thread to the receivers registered here whose filter matches. */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Pair<BroadcastReceiver, IntentFilter>> receivers = new ArrayList<>();

    private LocalBroadcastManager(Context app) {
        this.app = app;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Unlike the support library, which keeps its first instance, this stub makes a new one
        // with no receivers whenever the application context changes.
        if (instance == null || instance.app != app) instance = new LocalBroadcastManager(app);
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(Pair.create(receiver, filter));
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--)
            if (receivers.get(i).first == receiver) receivers.remove(i);
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean sent = false;
        for (final Pair<BroadcastReceiver, IntentFilter> p : receivers) {
            // Matches against the Intent's type as set, without resolving it through the content
            // resolver as the support library does.
            if (p.second.match(app.getContentResolver(), intent, false, "LocalBroadcastManager") < 0) continue;
            sent = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (LocalBroadcastManager.this) {
                        if (!receivers.contains(p)) return;
                    }
                    p.first.onReceive(app, intent);
                }
            });
        }
        return sent;
    }
}
