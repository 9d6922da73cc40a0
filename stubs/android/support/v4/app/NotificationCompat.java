/* Stand-in for the Android support library's NotificationCompat (not served by any reachable registry): the Builder forwards to the framework Notification.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
    public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

    /**
     * This stub's Builder has only the setters below, each forwarding to the framework
     * Notification.Builder; the support library's Builder offers many more.
     */
    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context) {
            b = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }

        public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }

        public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }

        public Builder setPriority(int priority) { b.setPriority(priority); return this; }

        public Builder setOngoing(boolean ongoing) { b.setOngoing(ongoing); return this; }

        public Builder setWhen(long when) { b.setWhen(when); return this; }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) { b.setOnlyAlertOnce(onlyAlertOnce); return this; }

        public Builder setGroupSummary(boolean isGroupSummary) { b.setGroupSummary(isGroupSummary); return this; }

        public Builder setGroup(String groupKey) { b.setGroup(groupKey); return this; }

        public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }

        public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }

        public Builder setProgress(int max, int progress, boolean indeterminate) { b.setProgress(max, progress, indeterminate); return this; }

        public Notification build() {
            return b.build();
        }
    }
}
