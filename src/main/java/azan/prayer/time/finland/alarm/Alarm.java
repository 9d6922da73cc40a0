/*
 * Turns the computed prayer times and the stored preferences into AlarmManager entries. Each
 * per-prayer setter builds three days of times with prayerTimes, uses nextTime to pick the first
 * instant after now, and passes it with its on/off switch to schedule. schedule either cancels the
 * alarm or registers an exact broadcast, using the alarm's code as the request code. Because the
 * request code and target stay the same, running a setter again replaces the earlier alarm instead
 * of adding a second one. updateAll runs the four setters and restarts the per-minute repeat; the
 * hourly and location repeats are started separately.
 */
package azan.prayer.time.finland.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.gps.GpsServiceRefresh;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import java.util.Calendar;

/**
 * Schedules the app's alarms: the adhan at each prayer, the alert before it,
 * silent mode after it, the adkar reminders and the periodic updates. Each
 * alarm is a broadcast to AthanWakefulReceiver, which hands it to AlarmService.
 */
public class Alarm {
	/**
	 * Each code is both the PendingIntent request code and the "prayer_code" extra, so all codes
	 * must differ: two alarms sharing a code would overwrite each other. Adhan codes run 1-5,
	 * alerts 11-15 and silent mode 21-25, in prayer order.
	 */
	public static final int code_adhan_fajr = 1;
	public static final int code_adhan_duhr = 2;
	public static final int code_adhan_asr = 3;
	public static final int code_adhan_maghrib = 4;
	public static final int code_adhan_ichaa = 5;
	public static final int code_alert_fajr = 11;
	public static final int code_alert_duhr = 12;
	public static final int code_alert_asr = 13;
	public static final int code_alert_maghrib = 14;
	public static final int code_alert_ichaa = 15;
	public static final int code_silent_fajr = 21;
	public static final int code_silent_duhr = 22;
	public static final int code_silent_asr = 23;
	public static final int code_silent_maghrib = 24;
	public static final int code_silent_ichaa = 25;
	public static final int code_silent_off = 26;
	public static final int code_close_adan_activity = 27;
	public static final int code_show_adkar_wakeup = 31;
	public static final int code_show_adkar_morning = 32;
	public static final int code_show_adkar_evening = 33;
	public static final int code_show_adkar_sleeping = 34;
	/**
	 * The repeating alarms keep their own codes, so they never replace a prayer alarm.
	 */
	private static final int code_update_all = 41;
	private static final int code_update_notification = 42;
	private static final int code_update_location = 43;

	/**
	 * These are row indices into the per-prayer arrays and into each day of prayerTimes, which
	 * lists Fajr, Dhuhr, Asr, Maghrib and Isha in that order.
	 */
	private static final int FAJR = 0, DUHR = 1, ASR = 2;

	/** Per prayer (Fajr, Dhuhr, Asr, Maghrib, Isha): codes, switches and minutes; Jumu'a stands in for Friday's Dhuhr */
	private static final int[] ADHAN = { code_adhan_fajr, code_adhan_duhr, code_adhan_asr, code_adhan_maghrib, code_adhan_ichaa };
	private static final int[] ALERT = { code_alert_fajr, code_alert_duhr, code_alert_asr, code_alert_maghrib, code_alert_ichaa };
	private static final int[] SILENT = { code_silent_fajr, code_silent_duhr, code_silent_asr, code_silent_maghrib, code_silent_ichaa };
	/**
	 * Preference key ids are indexed like ADHAN, so entry i belongs to the same prayer as
	 * ADHAN[i].
	 */
	private static final int[] ADHAN_ON = { R.string.activate_adhan_fajr_key, R.string.activate_adhan_dohr_key,
			R.string.activate_adhan_asr_key, R.string.activate_adhan_maghrib_key, R.string.activate_adhan_ishaa_key };
	private static final int[] ALERT_ON = { R.string.activate_alert_adhan_fajr_key, R.string.activate_alert_adhan_dohr_key,
			R.string.activate_alert_adhan_asr_key, R.string.activate_alert_adhan_maghrib_key, R.string.activate_alert_adhan_ishaa_key };
	private static final int[] ALERT_TIME = { R.string.activate_alert_time_adhan_fajr_key, R.string.activate_alert_time_adhan_dohr_key,
			R.string.activate_alert_time_adhan_asr_key, R.string.activate_alert_time_adhan_maghrib_key, R.string.activate_alert_time_adhan_ishaa_key };
	private static final int[] SILENT_ON = { R.string.silent_mode_key_activate_fajr, R.string.silent_mode_key_activate_dohr,
			R.string.silent_mode_key_activate_asr, R.string.silent_mode_key_activate_maghrib, R.string.silent_mode_key_activate_ichaa };
	private static final int[] SILENT_TIME = { R.string.silent_mode_key_time_fajr, R.string.silent_mode_key_time_dohr,
			R.string.silent_mode_key_time_asr, R.string.silent_mode_key_time_maghrib, R.string.silent_mode_key_time_ichaa };

	/**
	 * The order of these calls does not matter, because each setter reads its own preferences and
	 * replaces only its own codes.
	 */
	public static void updateAll(Context context) {
		Utils.logd("Alarm: updateAll");
		setAlarmAdhan(context);
		setAlarmAlert(context);
		setAlarmSilent(context);
		setAlarmAdkars(context);
		setRepeatAlarmUpdateNotification(context);
	}

	public static void setAlarmAdhan(Context context) {
		Heure[][] days = prayerTimes();
		for (int i = 0; i < ADHAN.length; i++) {
			// A sign of 0 adds no offset, so the two minute keys are never read and 0 is passed
			// for both.
			schedule(context, "show_adan", ADHAN[i], nextTime(days, i, 0, 0, 0), Prefs.getPrefBooleanId(ADHAN_ON[i]));
		}
	}

	public static void setAlarmAlert(Context context) {
		Heure[][] days = prayerTimes();
		for (int i = 0; i < ALERT.length; i++) {
			// A sign of -1 places the alert before the prayer: Dhuhr at 13:20 with a 15-minute
			// alert gives 13:05, and on Friday the Jumu'a minutes are used instead.
			schedule(context, "alert_adan", ALERT[i],
					nextTime(days, i, -1, ALERT_TIME[i], R.string.activate_alert_time_adhan_jumoua_key),
					Prefs.getPrefBooleanId(ALERT_ON[i]));
		}
	}

	public static void setAlarmSilent(Context context) {
		Heure[][] days = prayerTimes();
		for (int i = 0; i < SILENT.length; i++) {
			// A sign of +1 places silent mode the stored minutes after the prayer starts.
			schedule(context, "silent_adan", SILENT[i],
					nextTime(days, i, 1, SILENT_TIME[i], R.string.silent_mode_key_time_jumoua),
					Prefs.getPrefBooleanId(SILENT_ON[i]));
		}
	}

	/** Wake-up and sleep at their set times, morning and evening the set minutes after Fajr and Asr */
	public static void setAlarmAdkars(Context context) {
		// The master switch is ANDed into every adkar alarm, so turning it off cancels all four.
		boolean on = Prefs.getPrefBooleanId(R.string.adkars_key_active);
		Heure[][] days = prayerTimes();
		schedule(context, "show_adkar", code_show_adkar_wakeup, nextTime(Prefs.getPrefIntId(R.string.adkars_key_wakeup_hour),
				Prefs.getPrefIntId(R.string.adkars_key_wakeup_minute)), on && Prefs.getPrefBooleanId(R.string.adkars_key_active_wakeup));
		// The same key is passed twice because the Friday key is only read for Dhuhr, and Fajr and
		// Asr never reach it.
		schedule(context, "show_adkar", code_show_adkar_morning, nextTime(days, FAJR, 1, R.string.adkars_key_morning_minute,
				R.string.adkars_key_morning_minute), on && Prefs.getPrefBooleanId(R.string.adkars_key_active_morning));
		schedule(context, "show_adkar", code_show_adkar_evening, nextTime(days, ASR, 1, R.string.adkars_key_evening_minute,
				R.string.adkars_key_evening_minute), on && Prefs.getPrefBooleanId(R.string.adkars_key_active_evening));
		schedule(context, "show_adkar", code_show_adkar_sleeping, nextTime(Prefs.getPrefIntId(R.string.adkars_key_sleeping_hour),
				Prefs.getPrefIntId(R.string.adkars_key_sleeping_minute)), on && Prefs.getPrefBooleanId(R.string.adkars_key_active_sleeping));
	}

	/** A single alarm `minutes` after base */
	public static void setAlarm(Context context, String keyName, int code, Calendar base, int minutes) {
		// The clone keeps the caller's Calendar unchanged.
		Calendar calendar = (Calendar) base.clone();
		calendar.add(Calendar.MINUTE, minutes);
		// It is always on, so this path never cancels an alarm.
		schedule(context, keyName, code, calendar, true);
	}

	/** Every hour, all the alarms are computed again (a new day, a new location) */
	public static void setRepeatAlarm(Context context) {
		// Only the action tells this broadcast apart; it carries no extras.
		Intent intent = new Intent(context, AthanWakefulReceiver.class).setAction(AlarmService.ACTION_UPDATE_ALL);
		PendingIntent pi = PendingIntent.getBroadcast(context, code_update_all, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Inexact repeating lets the system batch the wake-ups, and the first one fires an hour
		// from now, not at once.
		getAlarmManager(context).setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pi);
	}

	/** Every minute the notification and the widget show the time left */
	public static void setRepeatAlarmUpdateNotification(Context context) {
		Intent intent = new Intent(context, AthanWakefulReceiver.class).setAction(AlarmService.ACTION_UPDATE_NOTIFICATION);
		PendingIntent pi = PendingIntent.getBroadcast(context, code_update_notification, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC does not wake the device, so while the device sleeps the minute tick waits until it
		// is next awake. The first tick fires immediately.
		getAlarmManager(context).setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 60 * 1000, pi);
	}

	/** Every location_key_time_update minutes GpsServiceRefresh looks for the location */
	public static void setRepeatAlarmLocation(Context context) {
		// The int minutes are multiplied by 60 and then by 1000L as a long, so 30 minutes gives
		// 1,800,000 ms.
		long interval = Prefs.getPrefIntId(R.string.location_key_time_update) * 60 * 1000L;
		getAlarmManager(context).setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
				interval, locationIntent(context));
	}

	public static void cancelAlarmLocation(Context context) {
		// Cancelling works because locationIntent builds a PendingIntent with the same code and
		// intent each time.
		getAlarmManager(context).cancel(locationIntent(context));
	}

	private static PendingIntent locationIntent(Context context) {
		Intent intent = new Intent(context, GpsServiceRefresh.class).setAction(GpsServiceRefresh.ACTION_UPDATE_LOCATION);
		// From Android O on, starting a background service is restricted, so the alarm starts the
		// service as a foreground service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return PendingIntent.getForegroundService(context, code_update_location, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return PendingIntent.getService(context, code_update_location, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/** An exact alarm for the time given, or its cancelling when it is off */
	private static void schedule(Context context, String keyName, int code, Calendar calendar, boolean on) {
		// The intent has no action. With the same component and request code, FLAG_UPDATE_CURRENT
		// refreshes the extras of the existing PendingIntent instead of creating a new one.
		Intent intent = new Intent(context, AthanWakefulReceiver.class);
		intent.putExtra("alarm_action_key", keyName);
		intent.putExtra("prayer_code", code);
		// Calendar is Serializable, so it travels as a Serializable extra.
		intent.putExtra("calendar", calendar);
		PendingIntent pi = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = getAlarmManager(context);
		// The PendingIntent has to be built even to cancel, because cancel matches on it.
		if (!on) {
			alarmManager.cancel(pi);
			return;
		}
		long time = calendar.getTimeInMillis();
		// Alarm-clock mode applies only to the adhan. The show intent opens the app's launch
		// activity when the user taps the system's alarm-clock indicator.
		if (keyName.equals("show_adan") && Prefs.getPrefBooleanId(R.string.adhan_alarm_clock_mode_key)) {
			PendingIntent show = PendingIntent.getActivity(context, code,
					context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
			alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, show), pi);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From Android M on, this variant can still fire while the device is in Doze idle.
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
		} else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pi);
		}
	}

	/** Fajr, Dhuhr, Asr, Maghrib and Isha of today and the next two days */
	private static Heure[][] prayerTimes() {
		// There are three rows: today (0), tomorrow (1) and the day after (2). The day offset is
		// the second argument of Prayers.
		Heure[][] days = new Heure[3][];
		for (int day = 0; day < days.length; day++) {
			Prayers prayers = new Prayers(true, day);
			days[day] = new Heure[] { prayers.Fajr(), prayers.Duhr(), prayers.Asr(), prayers.Maghrib(), prayers.Ichaa() };
		}
		return days;
	}

	/** The next time after now that is `sign` × the stored minutes from the prayer (Friday's Dhuhr takes the Jumu'a minutes) */
	private static Calendar nextTime(Heure[][] days, int prayer, int sign, int minutesKey, int jumouaMinutesKey) {
		// The loop stops at the first day whose time is after now. If none is, it returns the
		// day-2 time, which is then in the past. For example, at 22:00 with Isha at 21:30, today's
		// Isha is skipped and tomorrow's is returned.
		Calendar now = Calendar.getInstance();
		Calendar calendar = null;
		for (int day = 0; day < days.length; day++) {
			calendar = Calendar.getInstance();
			// The date comes from shifting today, and setTime then overwrites the clock fields, so
			// the Friday test below checks the weekday of that shifted day.
			calendar.add(Calendar.DAY_OF_YEAR, day);
			setTime(calendar, days[day][prayer].getHeure(), days[day][prayer].getMinute());
			if (sign != 0) {
				boolean friday = prayer == DUHR && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
				// Example: Fajr tomorrow at 03:10 with a 20-minute alert and sign -1 gives 02:50.
				calendar.add(Calendar.MINUTE, sign * Prefs.getPrefIntId(friday ? jumouaMinutesKey : minutesKey));
			}
			if (calendar.after(now)) {
				break;
			}
		}
		return calendar;
	}

	/** The next time after now at hour:minute */
	private static Calendar nextTime(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		setTime(calendar, hour, minute);
		// A time equal to now also moves to tomorrow: 06:00 checked at 06:00 or at 07:15 gives
		// 06:00 the next day.
		if (!calendar.after(Calendar.getInstance())) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		return calendar;
	}

	private static void setTime(Calendar calendar, int hour, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are cleared so the alarm fires at the start of the minute and
		// the comparisons with now work at minute precision.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
