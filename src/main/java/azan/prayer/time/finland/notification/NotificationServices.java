/*
 * Runs as a foreground service that keeps an ongoing notification showing the day's prayer times,
 * the city, the Hijri date and a countdown to the next prayer. onCreate calls createNotification.
 * That method registers a silent low-importance channel on Android O and later, builds the base
 * notification, promotes the service to the foreground with it, and then calls updateNotification.
 * updateNotification fills a language-specific RemoteViews layout from Prayers, highlights the
 * next prayer and posts the result under ID_Notify. getHijriDate supplies the date line, using the
 * user's Hijri offset and reshaping the text when the language contains "ar".
 */
package azan.prayer.time.finland.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.NotificationReceiver;
import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.utils.LocaleManager;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.Calendar;
import java.util.Locale;

public class NotificationServices extends Service{
	/**
	 * Tapping the notification sends a broadcast to NotificationReceiver.
	 */
	private PendingIntent contentIntent;
	public static final int ID_Notify = 1000;
	RemoteViews contentView;
	/**
	 * Hold the last hours and minutes computed by updateNotification, either the time remaining or
	 * the time elapsed.
	 */
	private int hours,minutes;
	static int comptx;
	NotificationManager notificationManager;
	Notification notification;

	@Override
	public void onCreate() {
		createNotification();
		super.onCreate();
	}


	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The notification content is built in onCreate; each start command only refreshes the
		// language and then asks the service to stop itself.
		RootApplication.refreshLang();
		stopSelf();
	    return super.onStartCommand(intent, flags, startId);
	}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context comes from LocaleManager, so getResources() string lookups in this
        // service go through the context it returns.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @SuppressLint("NewApi")
	public void createNotification() {
        Log.d("MAZDEV", "createNotification");

        Intent intent = new Intent(this, NotificationReceiver.class);
        contentIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    	// Notification channels exist only from API 26, so the channel is created only there. On
    	// older versions NotificationCompat ignores the channel id passed to the builder.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.d("MAZDEV", "createNotification2");

            NotificationChannel mChannel = null;
            // The id of the channel.
            String id = "my_channel_01";
            // The user-visible name of the channel.
            CharSequence name = "Channel human readable title";
            // Low importance together with no vibration and a null sound keeps the repeated
            // updates silent.
            int importance = NotificationManager.IMPORTANCE_LOW;

            mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.enableVibration(false);
            mChannel.setSound(null,null);
            notificationManager.createNotificationChannel(mChannel);

    	}
        
        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"my_channel_01");

        builder.setSmallIcon(R.drawable.icon_app_notif);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Ongoing means the user cannot swipe it away; setOnlyAlertOnce keeps later notify() calls
        // for it from alerting again.
        builder.setOngoing(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setOnlyAlertOnce(true);
        builder.setGroupSummary(true);
        builder.setGroup("groupe_adan");

        notification = builder.build();

       // The service is promoted to the foreground with id 4 and the bare notification;
       // updateNotification then posts the filled-in version under ID_Notify (1000).
       startForeground(4, notification);
        
        updateNotification();
    }

	public String getHijriDate() {

		String current_lang = Prefs.getPrefString("perf_lang");


		Calendar today = Calendar.getInstance();

		// The user-set offset from preferences is passed into HijriCalendar to adjust the computed
		// Hijri date.
		int hijriOffset = Prefs.getPrefIntId(R.string.time_hijri_offset);
		HijriCalendar hijri = new HijriCalendar(today, hijriOffset);
		String[] hijri_months = NotificationServices.this.getResources().getStringArray(R.array.hijri_months);
		String year = String.valueOf(hijri.get(Calendar.YEAR));
		// The Hijri MONTH value is used directly as an index, so hijri_months needs an entry for
		// every month index HijriCalendar returns.
		String month = hijri_months[hijri.get(Calendar.MONTH)];
		// The day is zero-padded to two digits under the French locale so the digits stay Latin;
		// for example, 5 becomes "05".
		String day = String.format(new Locale("fr"), "%02d", hijri.get(Calendar.DATE));
		String dateHigry;
		if (current_lang.contains("ar")) {
			dateHigry = ArabicUtilities.reshapeSentence(day + " " + month + " " + year);
		} else {
			dateHigry = day + " " + month + " " + year;
		}
		return dateHigry;
	}


    public void updateNotification() {
        Log.d("MAZDEV", this.getClass().getName() + ":updateNotification");

        String current_lang = Prefs.getPrefString("perf_lang");

        // Arabic uses its own layout variant; both layouts must define every view id set below.
        if (current_lang.contains("ar"))
			contentView = new RemoteViews(getPackageName(), R.layout.notification_ar);
		else
        	contentView = new RemoteViews(getPackageName(), R.layout.notification);


		String fajr_name = getResources().getString(R.string.fajr);
		String shrorok_name = getResources().getString(R.string.sunrise_n);
		String dhor_name = getResources().getString(R.string.dhuhr);
		String asr_name = getResources().getString(R.string.asr);
		String maghrib_name = getResources().getString(R.string.maghrib);
		String ichaa_name = getResources().getString(R.string.ichaa);


		// Names are passed through reshapeSentence so Arabic letters display in their joined forms
		// inside RemoteViews.
		contentView.setTextViewText(R.id.notification_fajr_name,ArabicUtilities.reshapeSentence(fajr_name));
		contentView.setTextViewText(R.id.notification_shorok_name,ArabicUtilities.reshapeSentence(shrorok_name));
		contentView.setTextViewText(R.id.notification_dohr_name,ArabicUtilities.reshapeSentence(dhor_name));
		contentView.setTextViewText(R.id.notification_asr_name,ArabicUtilities.reshapeSentence(asr_name));
		contentView.setTextViewText(R.id.notification_maghrib_name,ArabicUtilities.reshapeSentence(maghrib_name));
		contentView.setTextViewText(R.id.notification_ichaa_name,ArabicUtilities.reshapeSentence(ichaa_name));

		MyLocation myLocation = Prefs.getPrefLocation();
		contentView.setTextViewText(R.id.notification_city,myLocation.getCityName());

		contentView.setTextViewText(R.id.notification_date,getHijriDate());

		// Every prayer row is first reset to no background and orange time text, so only the row
		// chosen below ends up highlighted. Shurok is neither reset nor highlighted.
		contentView.setInt(R.id.notification_layout_fajr, "setBackgroundResource", 0);
		contentView.setInt(R.id.notification_layout_dohr, "setBackgroundResource", 0);
		contentView.setInt(R.id.notification_layout_asr, "setBackgroundResource", 0);
		contentView.setInt(R.id.notification_layout_maghrib, "setBackgroundResource", 0);
		contentView.setInt(R.id.notification_layout_ichaa, "setBackgroundResource", 0);

		contentView.setInt(R.id.notification_fajr_time, "setTextColor", Color.parseColor("#FFA500"));
		contentView.setInt(R.id.notification_dohr_time, "setTextColor", Color.parseColor("#FFA500"));
		contentView.setInt(R.id.notification_asr_time, "setTextColor", Color.parseColor("#FFA500"));
		contentView.setInt(R.id.notification_maghrib_time, "setTextColor", Color.parseColor("#FFA500"));
		contentView.setInt(R.id.notification_ichaa_time, "setTextColor", Color.parseColor("#FFA500"));

		int layoutID = 0;
		Heure prayerTime = null;
		Heure prevPrayerTime = null;
		int prevPrayerNameID = R.string.fajr;
		int nextPrayerNameID = R.string.fajr;

		int textprayer = R.id.notification_fajr_time;

		Prayers prayers = new Prayers();
		// Cases 0 to 4 map to Fajr, Duhr, Asr, Maghrib and Ichaa. Each case pairs the next prayer
		// with the one before it, and Fajr's previous prayer is Ichaa.
		int nextPrayer= prayers.getNextPrayer();
		switch (nextPrayer) {

			case 0:
				prayerTime = prayers.Fajr();
				prevPrayerTime = prayers.Ichaa();
				layoutID = R.id.notification_layout_fajr;
				prevPrayerNameID = R.string.ichaa;
				nextPrayerNameID = R.string.fajr;
				textprayer = R.id.notification_fajr_time;
				break;

			case 1:
				prayerTime = prayers.Duhr();
				prevPrayerTime = prayers.Fajr();
				layoutID = R.id.notification_layout_dohr;
				prevPrayerNameID = R.string.fajr;
				nextPrayerNameID = R.string.dhuhr;
				textprayer = R.id.notification_dohr_time;
				break;

			case 2:
				prayerTime = prayers.Asr();
				prevPrayerTime = prayers.Duhr();
				layoutID = R.id.notification_layout_asr;
				prevPrayerNameID = R.string.dhuhr;
				nextPrayerNameID = R.string.asr;
				textprayer = R.id.notification_asr_time;
				break;

			case 3:
				prayerTime = prayers.Maghrib();
				prevPrayerTime = prayers.Asr();
				layoutID = R.id.notification_layout_maghrib;
				prevPrayerNameID = R.string.asr;
				nextPrayerNameID = R.string.maghrib;
				textprayer = R.id.notification_maghrib_time;
				break;

			case 4:
				prayerTime = prayers.Ichaa();
				prevPrayerTime = prayers.Maghrib();
				layoutID = R.id.notification_layout_ichaa;
				prevPrayerNameID = R.string.maghrib;
				nextPrayerNameID = R.string.ichaa;
				textprayer = R.id.notification_ichaa_time;
				break;

			default:
				layoutID = R.id.notification_layout_fajr;
				break;
		}

		// now timestamp
		long now = System.currentTimeMillis();
		// The next prayer time is set on today's date at its hour and minute with zero seconds;
		// milliseconds are kept from now.
		Calendar next_prayer_time = Calendar.getInstance();
		next_prayer_time.setTimeInMillis(now);
		next_prayer_time.set(Calendar.HOUR_OF_DAY, prayerTime.getHeure());
		next_prayer_time.set(Calendar.MINUTE, prayerTime.getMinute());
		next_prayer_time.set(Calendar.SECOND, 0);
		// current prayer time
		Calendar pre_prayer_time = Calendar.getInstance();
		pre_prayer_time.setTimeInMillis(now);
		pre_prayer_time.set(Calendar.HOUR_OF_DAY, prevPrayerTime.getHeure());
		pre_prayer_time.set(Calendar.MINUTE, prevPrayerTime.getMinute());
		pre_prayer_time.set(Calendar.SECOND, 0);

		// compareTo returns -1 when the prayer is earlier than the current time. For example, at
		// 23:00 with Fajr next at 04:30, today's 04:30 has passed, so it moves to tomorrow. The
		// previous prayer time always stays on today's date.
		if (next_prayer_time.compareTo(Calendar.getInstance()) == -1)	//Already occurred
			next_prayer_time.add(Calendar.DAY_OF_YEAR, 1);

		// Time left to next prayer
		long timeleft_next_prayer = next_prayer_time.getTimeInMillis() - now;
		// Time from pre prayer time
		long timespent_pre_prayer = now - pre_prayer_time.getTimeInMillis();

		// The countdown is shown unless the previous prayer started less than 20 minutes ago. With
		// Asr at 15:00 and the time 15:12, the elapsed time is 12 minutes, so it shows "(+0:12)"
		// with the Asr name. At 15:25 it counts down instead, for example "(-2:35)" toward Maghrib
		// at 18:00. A negative elapsed time, such as 01:00 after a 22:00 Ichaa, also shows the
		// countdown.
		if (timeleft_next_prayer != 0 && (timespent_pre_prayer < 0 || timespent_pre_prayer >= 20*60*1000)) {

			// Milliseconds are truncated to whole minutes and hours, so 2 h 35 min 59 s shows as
			// 2:35.
			minutes = (int) (timeleft_next_prayer / (1000 * 60) % 60);
			hours = (int) (timeleft_next_prayer / (1000 * 60 * 60) % 24);
			contentView.setTextViewText(R.id.notification_rest_time,"(" + String.format(new Locale("fr"), "-%d:%02d", hours, minutes) + ")");

			// Under five minutes left, the text switches to the "before" colour.
			if (timeleft_next_prayer<5*60*1000)
				contentView.setInt(R.id.notification_rest_time,"setTextColor", getResources().getColor(R.color.color_rest_time_main_before));
			else
				contentView.setInt(R.id.notification_rest_time,"setTextColor", getResources().getColor(R.color.color_rest_time_main));

			contentView.setTextViewText(R.id.notification_next_prayer,ArabicUtilities.reshapeSentence(getResources().getString(nextPrayerNameID)));
		} else {

			minutes = (int) (timespent_pre_prayer / (1000 * 60) % 60);
			hours = (int) (timespent_pre_prayer / (1000 * 60 * 60) % 24);
			contentView.setTextViewText(R.id.notification_rest_time, "(" + String.format(new Locale("fr"), "+%d:%02d", hours, minutes) + ")");
			contentView.setInt(R.id.notification_rest_time, "setTextColor", getResources().getColor(R.color.color_rest_time_main_after));
			contentView.setTextViewText(R.id.notification_next_prayer, ArabicUtilities.reshapeSentence(getResources().getString(prevPrayerNameID)));

		}

		// The next prayer's row gets the border and green time text in both branches, including
		// while elapsed time since the previous prayer is shown.
		contentView.setInt(layoutID, "setBackgroundResource", R.drawable.border_notification_prayer);
		contentView.setInt(textprayer, "setTextColor", Color.parseColor("#00FF00"));


		// Times are written after the colour changes; each uses Heure.toString() for its format.
		contentView.setTextViewText(R.id.notification_fajr_time,prayers.Fajr().toString());
		contentView.setTextViewText(R.id.notification_shorok_time,prayers.Shurok().toString());
		contentView.setTextViewText(R.id.notification_dohr_time,prayers.Duhr().toString());
		contentView.setTextViewText(R.id.notification_asr_time,prayers.Asr().toString());
		contentView.setTextViewText(R.id.notification_maghrib_time,prayers.Maghrib().toString());
		contentView.setTextViewText(R.id.notification_ichaa_time,prayers.Ichaa().toString());




		// The custom view is assigned directly on the built notification. Posting again under
		// ID_Notify replaces any earlier notification with that id.
		notification.contentView = contentView;
		notificationManager.notify(ID_Notify, notification);
    }




}
