/*
 * Handles alarm intents one at a time on the IntentService worker thread. It branches on the
 * intent action and, separately, on the "alarm_action_key" extra. The action either refreshes
 * every alarm or restarts the notification and widget services. The key shows or closes the adhan
 * screen, plays an alert, silences or restores the ringer, or posts an adkar notification. Each
 * timed handler reads "prayer_code" and a serialized "calendar" holding the scheduled time, checks
 * the matching preference toggle, and acts only near that time. onStartCommand prepares the
 * service before each intent is queued for onHandleIntent.
 */
package azan.prayer.time.finland.alarm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.adkar.DikarActivity;
import azan.prayer.time.finland.notification.NotificationServices;
import azan.prayer.time.finland.ui.settings.activities.ShowAdanActivity;
import azan.prayer.time.finland.utils.AudioHelper;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.widget.AthanWidgetService;

import java.util.Calendar;

public class AlarmService extends IntentService {
	public static final String ACTION_UPDATE_NOTIFICATION = "action_update_notification";
	public static final String ACTION_SHOW_ADHAN = "action_show_adhan";
	public static final String ACTION_UPDATE_ALL = "action_update_all";

	/**
	 * Copies of the last handled key and action, read only by the onDestroy log.
	 */
	String key_name;
	String action_name;
	/**
	 * A new lock is made on every start; acquire(1000) uses a timeout, so each lock releases
	 * itself after one second without an explicit release.
	 */
	PowerManager.WakeLock wakeLock=null;

	public AlarmService() {
		super("AlarmService"); 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.logd("AlarmService:onStartCommand()");

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock=pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK,
				"Adan:MyWakelockTag");
		wakeLock.acquire(1000);

		// On Android O and later a service started with startForegroundService must call
		// startForeground promptly, so a low-importance channel without vibration and an empty
		// notification with id 3 are created for that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "my_channel_01";
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					"Channel human readable title",
					NotificationManager.IMPORTANCE_LOW);
			channel.enableVibration(false);

			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

			Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
					.setContentTitle("")
					.setContentText("").build();

			startForeground(3, notification); 
		}
		// The superclass queues the intent and later delivers it to onHandleIntent on the worker
		// thread.
		return super.onStartCommand(intent, flags, startId);  
	}

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) { 
			return;
		}

		// With no extras the key stays null, so only the action branches can run.
		String key_name = null;
		if(intent.getExtras()!=null)
			key_name = intent.getStringExtra("alarm_action_key");

		String action_name = intent.getAction();
		this.key_name = key_name;
		this.action_name = action_name;

		// Action and key are tested independently, so one intent may trigger both an action branch
		// and a key branch.
		if (action_name!=null) {
			//ACTION_UPDATE_ALL:
			if (action_name.equals(ACTION_UPDATE_ALL)) {
				Utils.logd("AlarmService: ACTION_UPDATE_ALL");
				Alarm.updateAll(this);
			}

			if (action_name.equals(ACTION_UPDATE_NOTIFICATION)) {
				Utils.logd("AlarmService: ACTION_UPDATE_NOTIFICATION xx");

				if (Prefs.getPrefLocation() == null) {
					// can not do anything without location
				} else {
					// From Android O on, these services are started with startForegroundService
					// instead of startService.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(new Intent(this, NotificationServices.class));
						startForegroundService(new Intent(this, AthanWidgetService.class));
					} else {
						startService(new Intent(this, NotificationServices.class));
						startService(new Intent(this, AthanWidgetService.class));
					}
				}
			}
		}

		// The keys are compared in turn against distinct strings, so at most one key handler runs
		// per intent.
		if (key_name!=null) {
			if (key_name.equals("show_adan")) {
				Utils.logd("AlarmService: SHOW_ADAN");
				ShowAdan(intent);
			}

			if (key_name.equals("alert_adan")) {
				Utils.logd("AlarmService: ALERT_ADAN");
				AlertAdan(intent);
			}

			if (key_name.equals("silent_adan")) {
				Utils.logd("AlarmService: SILENT_ADAN");
				SilentAdan(intent);
			}

			if (key_name.equals("silent_adan_off")) {
				Utils.logd("AlarmService: SILENT_ADAN_OFF");
				SilentAdanOff(intent);
			}

			if (key_name.equals("close_adan_activity")) {
				Utils.logd("AlarmService: CLOSE_ADAN_ACTTVITY");
				// The activity is reached through its static instance field; nothing happens when
				// no instance is set.
				if(ShowAdanActivity.instance!=null)
					ShowAdanActivity.instance.finish();
			}

			if (key_name.equals("show_adkar")) {
				Utils.logd("AlarmService: SHOW_ADKAR");
				ShowAdkars(intent);
			}
		}

		// Reached for every non-null intent, matched or not, so the wake lock taken by
		// AthanWakefulReceiver is released after the handlers return.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Posts an adkar reminder only when the master adkar toggle and the toggle for this
	 * prayer_code are both on. The code picks the title, the text and the category id passed to
	 * DikarActivity. A code that matches none of the four keeps an empty title, text and id.
	 */
	@SuppressLint("NewApi")
	public void ShowAdkars(Intent intent){
		Calendar calendar = (Calendar) intent.getSerializableExtra("calendar");
		int prayer_code = intent.getIntExtra("prayer_code", 0);

		if(!Prefs.getPrefBooleanId(R.string.adkars_key_active))
			return;

		String title="", text="";
		String id_cat = "";
		if(prayer_code == Alarm.code_show_adkar_wakeup){
			title = this.getResources().getString(R.string.adkar_title_wakeup);
			text = this.getResources().getString(R.string.its_time_adkar_wakeup);
			if(!Prefs.getPrefBooleanId(R.string.adkars_key_active_wakeup))
				return;
			id_cat = "17";
		}
		if(prayer_code == Alarm.code_show_adkar_morning){
			title = this.getResources().getString(R.string.adkar_title_morning);
			text = this.getResources().getString(R.string.its_time_adkar_morning);
			if(!Prefs.getPrefBooleanId(R.string.adkars_key_active_morning))
				return;
			id_cat = "3";
		}
		if(prayer_code == Alarm.code_show_adkar_evening){
			title = this.getResources().getString(R.string.adkar_title_evening);
			text = this.getResources().getString(R.string.its_time_adkar_evening);
			if(!Prefs.getPrefBooleanId(R.string.adkars_key_active_evening))
				return;
			id_cat = "2";
		}
		if(prayer_code == Alarm.code_show_adkar_sleeping){
			title = this.getResources().getString(R.string.adkar_title_sleep);
			text = this.getResources().getString(R.string.its_time_adkar_sleeping);
			if(!Prefs.getPrefBooleanId(R.string.adkars_key_active_sleeping))
				return;
			id_cat = "1";
		}

		// Called after the title and text strings above have already been read.
		RootApplication.refreshLang();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel id "default" is shared by every adkar notification, and the builder below
		// uses the same id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("default",
					"Channel name",
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
				.setSmallIcon(R.drawable.icon_doa_notif)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setGroup("groupe_adkar")
				.setContentText(text);

		Intent resultIntent = new Intent(this, DikarActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Example: a morning reminder opens DikarActivity with id_cat "3".
		resultIntent.putExtra("id_cat", id_cat);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras, so a tap opens the category of the latest reminder.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				this, 
				0,
				resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT 
				);
		builder.setContentIntent(resultPendingIntent);
		// The fixed id 182 makes each new adkar notification replace the previous one.
		notificationManager.notify(182, builder.build());

		// The alert type is a string of flags: "v" turns on vibration and "s" turns on sound, and
		// both may be present.
		String type_alerte = Prefs.getPrefStringId(R.string.activate_type_alert_adkar);
		boolean b_vibrate = type_alerte.contains("v");
		boolean b_sound = type_alerte.contains("s");

		if(b_vibrate){
			int vibrate_type = Prefs.getPrefIntId(R.string.alert_vibrate_type_key);
			Utils.vibrate(this, Utils.vibateType(vibrate_type));
		}

		if(b_sound){
			// The adkar sound plays at the dohr alert volume setting.
			int volume = Prefs.getPrefIntId(R.string.activate_alert_volume_adhan_dohr_key);
			int sound = Prefs.getPrefIntId(R.string.alert_sound_key);
			// The sound index is one-based in the file name; for example, a stored index of 0
			// plays "beep1".
			new AudioHelper(this, AudioManager.STREAM_MUSIC, "beep" + (sound + 1), volume).play();
		}
	}

	/**
	 * Opens the full-screen adhan for a prayer_code whose toggle is on; on a Friday, duhr also
	 * needs the jumoua toggle.
	 */
	public void ShowAdan(Intent intent) {
		Calendar calendar = (Calendar) intent.getSerializableExtra("calendar");
		int prayer_code = intent.getIntExtra("prayer_code", 0);

		if(prayer_code==Alarm.code_adhan_fajr && !Prefs.getPrefBooleanId(R.string.activate_adhan_fajr_key))
			return;
		if(prayer_code==Alarm.code_adhan_duhr & !Prefs.getPrefBooleanId(R.string.activate_adhan_dohr_key))
			return;
		if(prayer_code==Alarm.code_adhan_asr && !Prefs.getPrefBooleanId(R.string.activate_adhan_asr_key))
			return;
		if(prayer_code==Alarm.code_adhan_maghrib && !Prefs.getPrefBooleanId(R.string.activate_adhan_maghrib_key))
			return;
		if(prayer_code==Alarm.code_adhan_ichaa && !Prefs.getPrefBooleanId(R.string.activate_adhan_ishaa_key))
			return;

		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY & ( prayer_code == Alarm.code_adhan_duhr))
			if(!Prefs.getPrefBooleanId(R.string.activate_adhan_jumoua_key))
				return;

		// A positive interval means the alarm arrived late and a negative one means it arrived
		// early.
		long interval = System.currentTimeMillis() - calendar.getTimeInMillis();

		// The window runs from 2 seconds early to 10 minutes late. For example, 30 s late gives
		// 30000 and opens the screen, while 5 s early gives -5000 and skips it.
		if (interval >= -2000 && interval <= 10*60*1000) {
			Intent i = new Intent(this, ShowAdanActivity.class);
			i.putExtra("prayer_code", prayer_code);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(i);

			// Schedules, from the same calendar, the close_adan_activity key that finishes this
			// activity.
			Alarm.setAlarm(this, "close_adan_activity",
					Alarm.code_close_adan_activity, calendar, 17);
		}
	}

	/**
	 * Vibrates and/or plays a beep for an enabled alert code. Volume and alert type come from the
	 * per-prayer settings, and Friday duhr uses the jumoua settings instead of dohr.
	 */
	public void AlertAdan(Intent intent) {
		Calendar calendar = (Calendar) intent.getSerializableExtra("calendar");
		int prayer_code = intent.getIntExtra("prayer_code", 0);

		if(prayer_code==Alarm.code_alert_fajr && !Prefs.getPrefBooleanId(R.string.activate_alert_adhan_fajr_key))
			return;
		if(prayer_code==Alarm.code_alert_duhr & !Prefs.getPrefBooleanId(R.string.activate_alert_adhan_dohr_key))
			return;
		if(prayer_code==Alarm.code_alert_asr && !Prefs.getPrefBooleanId(R.string.activate_alert_adhan_asr_key))
			return;
		if(prayer_code==Alarm.code_alert_maghrib && !Prefs.getPrefBooleanId(R.string.activate_alert_adhan_maghrib_key))
			return;
		if(prayer_code==Alarm.code_alert_ichaa && !Prefs.getPrefBooleanId(R.string.activate_alert_adhan_ishaa_key))
			return;			
		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY & ( prayer_code == Alarm.code_alert_duhr))
			if(!Prefs.getPrefBooleanId(R.string.activate_alert_adhan_jumoua_key))
				return;

		// The absolute value accepts both early and late arrivals: 9 minutes either way passes,
		// while 11 minutes does not.
		long interval = Math.abs(System.currentTimeMillis() - calendar.getTimeInMillis());

		if (interval <= 10*60*1000) {
			boolean vibrate = false;
			boolean adhan = false;
			// This volume stays at 7 only for a code that matches none of the five alert codes, in
			// which case vibrate and adhan also stay false.
			int volume = 7;

			if(prayer_code == Alarm.code_alert_fajr ){
				volume = Prefs.getPrefIntId(R.string.activate_alert_volume_adhan_fajr_key);
				String  type_alerte = Prefs.getPrefStringId(R.string.activate_alert_type_adhan_fajr_key);
				vibrate = type_alerte.contains("v");
				adhan = type_alerte.contains("s");
			}

			if(prayer_code == Alarm.code_alert_duhr ){
				String  type_alerte;
				if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ){
					volume = Prefs.getPrefIntId(R.string.activate_alert_volume_adhan_jumoua_key);
					type_alerte = Prefs.getPrefStringId(R.string.activate_alert_type_adhan_jumoua_key);
				} else{
					volume = Prefs.getPrefIntId(R.string.activate_alert_volume_adhan_dohr_key);
					type_alerte = Prefs.getPrefStringId(R.string.activate_alert_type_adhan_dohr_key);
				}

				if(type_alerte.contains("v"))
					vibrate= true;
				if(type_alerte.contains("s"))
					adhan = true;
			}

			if(prayer_code == Alarm.code_alert_asr ){
				volume = Prefs.getPrefIntId(R.string.activate_alert_volume_adhan_asr_key);
				String  type_alerte = Prefs.getPrefStringId(R.string.activate_alert_type_adhan_asr_key);
				if(type_alerte.contains("v"))
					vibrate= true;
				if(type_alerte.contains("s"))
					adhan= true;
			}

			if(prayer_code == Alarm.code_alert_maghrib ){
				volume = Prefs.getPrefIntId(R.string.activate_alert_volume_adhan_maghrib_key);
				String  type_alerte = Prefs.getPrefStringId(R.string.activate_alert_type_adhan_maghrib_key);
				if(type_alerte.contains("v"))
					vibrate= true;
				if(type_alerte.contains("s"))
					adhan= true;
			}

			if(prayer_code == Alarm.code_alert_ichaa ){
				volume = Prefs.getPrefIntId(R.string.activate_alert_volume_adhan_ishaa_key);
				String  type_alerte = Prefs.getPrefStringId(R.string.activate_alert_type_adhan_ishaa_key);
				if(type_alerte.contains("v"))
					vibrate= true;
				if(type_alerte.contains("s"))
					adhan= true;
			}

			if(vibrate){
				int vibrate_type = Prefs.getPrefIntId(R.string.alert_vibrate_type_key);
				Utils.vibrate(this, Utils.vibateType(vibrate_type));
			}
			if(adhan){
				int sound = Prefs.getPrefIntId(R.string.alert_sound_key);
				new AudioHelper(this, AudioManager.STREAM_MUSIC, "beep" + (sound + 1), volume).play();
			}
		}
	}

	/**
	 * Switches the ringer away from normal for an enabled silent code, then schedules the alarm
	 * that restores it.
	 */
	public void SilentAdan(Intent intent) {
		int prayer_code = intent.getIntExtra("prayer_code", 0);
		Calendar calendar = (Calendar) intent.getSerializableExtra("calendar");

		if(prayer_code==Alarm.code_silent_fajr && !Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_fajr))
			return;
		if(prayer_code==Alarm.code_silent_duhr & !Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_dohr))
			return;
		if(prayer_code==Alarm.code_silent_asr && !Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_asr))
			return;
		if(prayer_code==Alarm.code_silent_maghrib && !Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_maghrib))
			return;
		if(prayer_code==Alarm.code_silent_ichaa && !Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_ichaa))
			return;			
		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY & ( prayer_code == Alarm.code_silent_duhr))
			if(!Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_jumoua))
				return;

		int d = 10*60 ;// in seconds

		// The window is ±10 minutes, using the same seconds-to-milliseconds conversion as d*1000.
		long interval = Math.abs(System.currentTimeMillis() - calendar.getTimeInMillis());
		if (interval > d*1000) {
			return;
		}

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentRingerMode = audioManager.getRingerMode();

		// Only a ringer in normal mode is changed, so a user's own vibrate or silent mode is left
		// alone and no restore alarm is set.
		if(currentRingerMode  == AudioManager.RINGER_MODE_NORMAL ){
			if(Prefs.getPrefBooleanId(R.string.silent_mode_with_vibration_key))
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			else{
				// On Android M and later, vibrate is used even when vibration is not chosen;
				// silent is set only on older versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				} else {
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				} 
			}

			// Each later line overrides only when its code matches, so the result is the period of
			// the matching prayer, or 0 for none.
			int minutes_off=prayer_code == Alarm.code_silent_fajr ?Prefs.getPrefIntId(R.string.silent_mode_key_period_fajr):0;
			minutes_off=prayer_code == Alarm.code_silent_duhr ?Prefs.getPrefIntId(R.string.silent_mode_key_period_dohr):minutes_off;
			minutes_off=prayer_code == Alarm.code_silent_asr ?Prefs.getPrefIntId(R.string.silent_mode_key_period_asr):minutes_off;
			minutes_off=prayer_code == Alarm.code_silent_maghrib ?Prefs.getPrefIntId(R.string.silent_mode_key_period_maghrib):minutes_off;
			minutes_off=prayer_code == Alarm.code_silent_ichaa ?Prefs.getPrefIntId(R.string.silent_mode_key_period_ichaa):minutes_off;

			// One minute is added to the chosen period; for example, a 20-minute period passes 21.
			Alarm.setAlarm(this, "silent_adan_off",
					Alarm.code_silent_off, calendar, minutes_off+1);
		}
	}

	/**
	 * Sets the ringer back to normal whatever mode it is in at that moment.
	 */
	public void SilentAdanOff(Intent intent){      
		try{
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// A SecurityException from this call is caught and ignored, which leaves the ringer
			// unchanged.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} catch (SecurityException e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Utils.logd("onDestroy: AlarmService " + action_name +"  "+ key_name);
	}
}
