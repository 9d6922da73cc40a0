/*
 * Brings the app to the front when the broadcast arrives, reopening ShowAdanActivity while its
 * static activity_running flag is set and launching MainActivity otherwise.
 */
package azan.prayer.time.finland.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import azan.prayer.time.finland.MainActivity;
import azan.prayer.time.finland.ui.settings.activities.ShowAdanActivity;
import azan.prayer.time.finland.utils.Utils;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.logd("NotificationReceiver");

		Intent resumeIntent;
		if (ShowAdanActivity.activity_running == true) {
			// resume the activity
			resumeIntent = new Intent(context, ShowAdanActivity.class);
			// SINGLE_TOP reuses the activity if it is already on top instead of stacking a second
			// copy.
			resumeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  |Intent.FLAG_ACTIVITY_NEW_TASK);

		} else {
			// resume the application
			resumeIntent = new Intent(context, MainActivity.class);
			// NEW_TASK is needed because a receiver's context is not an activity.
			resumeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(resumeIntent);
	}
}
