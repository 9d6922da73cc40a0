/*
 * Keeps a service running while the prayer widget is placed and redraws the widget from freshly
 * computed prayer times. onStartCommand puts the service in the foreground on Android O and later,
 * renders once through updateViews, and registers ScreenOnReceiver so that each screen-on event
 * triggers another render. It stops the service when no widget instance exists. updateViews builds
 * a complete RemoteViews, marks the next prayer, shows either a countdown to it or, in the first
 * 20 minutes after a prayer, the time elapsed since, and pushes the result to all
 * AthanWidgetProvider widgets.
 */
package azan.prayer.time.finland.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import azan.prayer.time.finland.MainActivity;
import azan.prayer.time.finland.R;
import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.utils.LocaleManager;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.Calendar;
import java.util.Locale;

public class AthanWidgetService extends Service
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    boolean on_thread = true;
    int compt = 0;
    private ScreenOnReceiver screenEventsReceiver;
    private int hours, minutes;


    /**
     * Going foreground here as well as in onStartCommand covers a start through
     * startForegroundService, which requires startForeground soon after the service is created.
     */
    public void onCreate() {
        onStartForground();
    }

    void onStartForground(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel must exist before a notification is posted on it on Android O and later.
            // Creating it again with the same ID is allowed, so this can run on every start.
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, channelName,NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(chan);
            Notification notification =
                    new NotificationCompat.Builder(this,"my_channel_01")
                            .setContentTitle("")
                            .setContentText("").build();
            // Notification ID 1 is fixed, so repeated calls replace the same foreground
            // notification rather than adding another.
            startForeground(1, notification);
        }
    }
    /**
     * Active only once onStartCommand registers it. Each screen-on broadcast redraws the widget,
     * so the countdown is current when the screen turns on.
     */
    private class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals("android.intent.action.SCREEN_ON")) {
                updateViews();
            }
        }

    }

    public void onDestroy() {
        // Any exception from unregisterReceiver is ignored, so on_thread is still cleared and
        // super.onDestroy still runs.
        if (screenEventsReceiver != null)
            try {
                unregisterReceiver(screenEventsReceiver);
            } catch (Exception e) {

            }
        on_thread = false;
        super.onDestroy();
    }

    /**
     * Formats today's Hijri date as day, month name and year, shifted by the user's Hijri offset
     * preference. The day is zero-padded using a French locale, so digits stay Western (5 becomes
     * "05"), and the text is reshaped when the language preference contains "ar".
     */
    public String getHijriDate() {
        String lang = Prefs.getPrefString("perf_lang");
        Calendar calendar = Calendar.getInstance();

        int hijriOffset = Prefs.getPrefIntId(R.string.time_hijri_offset);
        HijriCalendar hcal = new HijriCalendar(calendar, hijriOffset);

        final Resources res = getResources();

        String[] hijri_months = res.getStringArray(R.array.hijri_months);
        String year = String.valueOf(hcal.get(Calendar.YEAR));
        // The month name is looked up by using the calendar's MONTH value directly as an index
        // into the hijri_months array.
        String month = hijri_months[hcal.get(Calendar.MONTH)];
        String day = String.format(new Locale("fr"), "%02d", hcal.get(Calendar.DAY_OF_MONTH));
        if (lang.contains("ar")) {
            return ArabicUtilities.reshapeSentence(day + " " + month + " " + year);
        } else {
            return day + " " + month + " " + year;
        }
    }

    /**
     * Rebuilds the whole widget on each call, because RemoteViews passed to updateAppWidget
     * replace the previous content. The layout follows the language preference, as in
     * AthanWidgetProvider.
     */
    public void updateViews() {

        Log.d("MAZDEV", "update Widget");
        RemoteViews  views;
        if (Prefs.getPrefString("perf_lang").contains("ar")) {
            views = new RemoteViews(getPackageName(), R.layout.widget_ar);
        }else{
            views = new RemoteViews(getPackageName(), R.layout.widget);
        }


        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        views.setOnClickPendingIntent(R.id.layout_w, contentIntent);

        // Prayer names are reshaped whatever the language setting.
        views.setTextViewText(R.id.notification_fajr_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.fajr)));
        views.setTextViewText(R.id.notification_shorok_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.sunrise_n)));
        views.setTextViewText(R.id.notification_dohr_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.dhuhr)));
        views.setTextViewText(R.id.notification_asr_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.asr)));
        views.setTextViewText(R.id.notification_maghrib_name, ArabicUtilities.reshapeSentence(getResources().getString(R.string.maghrib)));
        views.setTextViewText(R.id.notification_ichaa_name,  ArabicUtilities.reshapeSentence(getResources().getString(R.string.ichaa)));

        views.setTextViewText(R.id.notification_city, Prefs.getPrefLocation().getCityName());
        views.setTextViewText(R.id.notification_date, getHijriDate());

        // The Fajr, Duhr, Asr, Maghrib and Ichaa rows are first reset to no background and orange
        // time text, so a highlight from an earlier render does not stay on a prayer that is no
        // longer next.
        views.setInt(R.id.notification_layout_fajr, "setBackgroundResource", 0);
        views.setInt(R.id.notification_layout_dohr, "setBackgroundResource", 0);
        views.setInt(R.id.notification_layout_asr, "setBackgroundResource", 0);
        views.setInt(R.id.notification_layout_maghrib, "setBackgroundResource", 0);
        views.setInt(R.id.notification_layout_ichaa, "setBackgroundResource", 0);

        views.setInt(R.id.notification_fajr_time, "setTextColor", android.graphics.Color.parseColor("#FFA500"));
        views.setInt(R.id.notification_dohr_time, "setTextColor", android.graphics.Color.parseColor("#FFA500"));
        views.setInt(R.id.notification_asr_time, "setTextColor", android.graphics.Color.parseColor("#FFA500"));
        views.setInt(R.id.notification_maghrib_time, "setTextColor", android.graphics.Color.parseColor("#FFA500"));
        views.setInt(R.id.notification_ichaa_time, "setTextColor", android.graphics.Color.parseColor("#FFA500"));


        // Met en vert le prochain athan
        Prayers prayers = new Prayers();
        Heure heure = null;
        Heure previousHeure = null;


        int layoutTobgColor = R.id.notification_layout_fajr;
        int nextPrayerName = R.string.fajr;
        int previousPrayerName = R.string.fajr;
        int layoutTextColor = R.id.notification_fajr_time;


        // getNextPrayer decides which row is highlighted and which prayer counts as previous.
        // Values 0 to 4 map to Fajr, Duhr, Asr, Maghrib and Ichaa, and the prayer before Fajr is
        // Ichaa, so Shurok never takes part.
        switch (prayers.getNextPrayer()) {
            case 0:
                heure = prayers.Fajr();
                previousHeure = prayers.Ichaa();
                layoutTobgColor = R.id.notification_layout_fajr;
                previousPrayerName = R.string.ichaa;
                nextPrayerName = R.string.fajr;
                layoutTextColor = R.id.notification_fajr_time;
                break;
            case 1:
                heure = prayers.Duhr();
                previousHeure = prayers.Fajr();
                layoutTobgColor = R.id.notification_layout_dohr;
                previousPrayerName = R.string.fajr;
                nextPrayerName = R.string.dhuhr;
                layoutTextColor = R.id.notification_dohr_time;
                break;
            case 2:
                heure = prayers.Asr();
                previousHeure = prayers.Duhr();
                layoutTobgColor = R.id.notification_layout_asr;
                previousPrayerName = R.string.dhuhr;
                nextPrayerName = R.string.asr;
                layoutTextColor = R.id.notification_asr_time;
                break;
            case 3:
                layoutTobgColor = R.id.notification_layout_maghrib;
                layoutTextColor = R.id.notification_maghrib_time;
                heure = prayers.Maghrib();
                previousHeure = prayers.Asr();
                previousPrayerName = R.string.asr;
                nextPrayerName = R.string.maghrib;
                break;
            case 4:
                layoutTobgColor = R.id.notification_layout_ichaa;
                layoutTextColor = R.id.notification_ichaa_time;
                heure = prayers.Ichaa();
                previousHeure = prayers.Maghrib();
                previousPrayerName = R.string.maghrib;
                nextPrayerName = R.string.ichaa;
                break;

            default:
                break;
        }


        long currentTime = System.currentTimeMillis();

        Calendar heureCal = Calendar.getInstance();
        heureCal.setTimeInMillis(currentTime);
        // Both calendars take today's date with the prayer's hour and minute and seconds set to
        // zero; the milliseconds from currentTime remain.
        heureCal.set(Calendar.HOUR_OF_DAY, heure.getHeure());
        heureCal.set(Calendar.MINUTE, heure.getMinute());
        heureCal.set(Calendar.SECOND, 0);

        Calendar previousHeureCal = Calendar.getInstance();
        previousHeureCal.setTimeInMillis(currentTime);
        previousHeureCal.set(Calendar.HOUR_OF_DAY, previousHeure.getHeure());
        previousHeureCal.set(Calendar.MINUTE, previousHeure.getMinute());
        previousHeureCal.set(Calendar.SECOND, 0);


        // A next prayer that has already passed today is moved to tomorrow so the countdown stays
        // positive. For example, Fajr at 04:00 seen at 23:00 becomes tomorrow 04:00, giving 5
        // hours.
        if (heureCal.compareTo(Calendar.getInstance()) == -1) {
            heureCal.add(Calendar.DAY_OF_YEAR, 1);
        }

        long delaitotal = heureCal.getTimeInMillis() - currentTime;
        // The previous prayer is never moved back a day, so after midnight Ichaa at 22:00 lies
        // later today. At 01:00, delai is about -21 hours and the countdown branch is taken.
        long delai = currentTime - previousHeureCal.getTimeInMillis();

        // Show the time elapsed since the previous prayer during its first 20 minutes
        if (delaitotal != 0 && (delai < 0 || delai >= 1200000)) {
            // Milliseconds become hours and minutes: a delaitotal of 5,400,000 gives 90 minutes,
            // shown as (-1:30), and the % 24 keeps hours below a day.
            minutes = (int) ((delaitotal / 60000) % 60);
            hours = (int) ((delaitotal / (60000 * 60)) % 24);
            views.setTextViewText(R.id.notification_rest_time, "(" + String.format(new Locale("fr"), "-%d:%02d", hours, minutes) + ")");
            // Under 300,000 ms, that is five minutes, the countdown switches to the "before"
            // colour.
            if (delaitotal < 300000) {
                views.setInt(R.id.notification_rest_time, "setTextColor", getResources().getColor(R.color.color_rest_time_main_before));
            } else {
                views.setInt(R.id.notification_rest_time, "setTextColor", getResources().getColor(R.color.color_rest_time_main));
            }
            views.setTextViewText(R.id.notification_next_prayer, ArabicUtilities.reshapeSentence(getResources().getString(nextPrayerName)));
        } else {
            // Inside the window, delai runs from 0 to just under 1,200,000 ms. For example,
            // 600,000 ms shows (+0:10) in the "after" colour under the previous prayer's name.
            minutes = (int) ((delai / 60000) % 60);
            hours = (int) ((delai / (60000 * 60)) % 24);
            views.setTextViewText(R.id.notification_rest_time, "(" + String.format(new Locale("fr"), "+%d:%02d", hours, minutes) + ")");
            views.setInt(R.id.notification_rest_time, "setTextColor", getResources().getColor(R.color.color_rest_time_main_after));
            views.setTextViewText(R.id.notification_next_prayer, ArabicUtilities.reshapeSentence(getResources().getString(previousPrayerName)));
        }

        // The highlight is applied after the reset above, so the chosen row ends with the border
        // and green time text.
        views.setInt(layoutTobgColor, "setBackgroundResource", R.drawable.border_notification_prayer);
        views.setInt(layoutTextColor, "setTextColor", android.graphics.Color.parseColor("#00FF00"));


        // Times are written from fresh Prayers getters rather than from heure or previousHeure, so
        // every row is filled whichever case the switch took.
        views.setTextViewText(R.id.notification_fajr_time, prayers.Fajr().toString());
        views.setTextViewText(R.id.notification_shorok_time, prayers.Shurok().toString());
        views.setTextViewText(R.id.notification_dohr_time, prayers.Duhr().toString());
        views.setTextViewText(R.id.notification_asr_time, prayers.Asr().toString());
        views.setTextViewText(R.id.notification_maghrib_time, prayers.Maghrib().toString());
        views.setTextViewText(R.id.notification_ichaa_time, prayers.Ichaa().toString());


        // Targeting the provider's ComponentName updates every placed instance of the widget with
        // the same views.
        ComponentName widget = new ComponentName(this, AthanWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(widget, views);


    }

    public void updateViews2() {
        RemoteViews  views = new RemoteViews(getPackageName(), R.layout.notification);
    }

    /**
     * Returning null makes this a started-only service that clients cannot bind to.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        onStartForground();
        updateViews();
        // The null check keeps repeated start commands from registering a second receiver.
        if (screenEventsReceiver == null) {
            screenEventsReceiver = new ScreenOnReceiver();
            registerReceiver(screenEventsReceiver, new IntentFilter(
                    Intent.ACTION_SCREEN_ON));
        }
        // it stays, for the screen-on refresh, while a widget is shown
        if (AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, AthanWidgetProvider.class)).length == 0)
            stopSelf();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context makes getResources in this service resolve prayer names and
        // month names through the context returned by LocaleManager.setLocale.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
