/*
 * Relays each alarm broadcast to AlarmService, keeping its action and extras, so the service
 * receives the alarm_action_key, prayer_code and calendar the alarm carried.
 */
package azan.prayer.time.finland.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import azan.prayer.time.finland.utils.Utils;

public class AthanWakefulReceiver extends WakefulBroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AlarmService.class);
		Utils.logd("AthanWakefulReceiver");
		service.setAction(intent.getAction());
		service.putExtras(intent);

		// holds a wake lock until AlarmService calls completeWakefulIntent
		startWakefulService(context, service);
	}
}
