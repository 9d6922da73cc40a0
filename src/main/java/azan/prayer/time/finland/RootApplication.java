/*
 * Runs process-wide startup for the app: onCreate keeps the default SharedPreferences and the
 * application instance in static fields, opens the asset-backed database, then registers a long
 * list of preference defaults through Prefs. The statics DB, preferences and rootInstance are the
 * shared state other code reaches without a Context, so they exist only once onCreate has run.
 * Language handling has two paths: a change to the "perf_lang" preference reaches changeLang
 * through the listener registered in loadPrefs, while attachBaseContext and onConfigurationChanged
 * route the locale through LocaleManager.
 */
package azan.prayer.time.finland;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;

import azan.prayer.time.finland.ui.dialogs.RateDialog;
import azan.prayer.time.finland.utils.LocaleManager;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.utils.db.DbHelper;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registers itself as a preference listener in loadPrefs, so a write to any key in the default
 * SharedPreferences calls onSharedPreferenceChanged on this instance.
 */
public class RootApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static handle to the database, created and opened in onCreate; it is null before then and
     * may be unopened if open threw.
     */
    public static DbHelper DB;
    /**
     * Default SharedPreferences, assigned by loadPrefs as the first step of onCreate.
     */
    public static SharedPreferences preferences;
    public static double[] method;
    /**
     * Read from a string resource in onCreate; null until then.
     */
    public static String APIGOOGLE;
    /**
     * Assigned in onCreate before initPrefsSetting, which calls getString on it, and read by
     * instance() and getLang().
     */
    private static RootApplication rootInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before rootInstance is assigned, so the listener is registered while getLang()
        // could not yet resolve a context.
        loadPrefs();

        rootInstance = this;
        APIGOOGLE = getString(R.string.apigoogle);
        DB = new DbHelper(
                getApplicationContext()
        );

        // Startup continues even if the asset database fails to open: the exception is only
        // printed and DB keeps the unopened helper.
        try {
            DB.open();

        } catch (SQLiteAssetHelper.SQLiteAssetException e) {
            e.printStackTrace();
        }

        // Must come after rootInstance is set, since the method calls rootInstance.getString for
        // many of its keys.
        initPrefsSetting();
    }


    public void initPrefsSetting() {
        File downloadPath = new File(Environment.getExternalStorageDirectory(), "/AdhanMuslim");
        // The folder on external storage is created only when absent; the result of mkdirs is not
        // checked.
        if (!downloadPath.exists()) {
            downloadPath.mkdirs();
        }

        Prefs.setDefaultPrefString("pref_prayer_setting_method", "1");
        Prefs.setDefaultPrefString("pref_prayer_setting_madhab", "1");


        Prefs.setDefaultPrefIntId(R.string.tasbih_counter_key, 0);


        String soundPath = "android.resource://" + getPackageName() + "/raw/azan1";
        // The generic athan position and path are registered before the per-prayer block below,
        // which reads them back.
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key, 0);
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key, soundPath);

        // Each prayer (Fajr, Dohr, Asr, Maghrib, Isha, Jomooa) takes its position, path and source
        // defaults from the current generic values, so reordering these lines after the generic
        // ones would change what they inherit.
        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_fajr, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_fajr, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_fajr, Prefs.getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_dohr, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_dohr, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_dohr, Prefs.getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Asr, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Asr, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Asr, Prefs.getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Maghrib, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Maghrib, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Maghrib, Prefs.getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Isha, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Isha, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Isha, Prefs.getPrefStringId(R.string.athan_sound_source_key));

        Prefs.setDefaultPrefIntId(R.string.athan_sound_position_key_Jomooa, Prefs.getPrefIntId(R.string.athan_sound_position_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_path_key_Jomooa, Prefs.getPrefStringId(R.string.athan_sound_path_key));
        Prefs.setDefaultPrefStringId(R.string.athan_sound_source_key_Jomooa, Prefs.getPrefStringId(R.string.athan_sound_source_key));
        Prefs.setDefaultPrefLong("Download_ID", -1L);

        // Adhan is on by default for the five daily prayers and off for the Friday one; the alert
        // flags below follow the same split.
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_fajr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_dohr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_asr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_maghrib_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_ishaa_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_adhan_jumoua_key), false);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.increase_volume_key), false);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.adhan_alarm_clock_mode_key), false);

        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_fajr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_dohr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_asr_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_maghrib_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_ishaa_key), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_alert_adhan_jumoua_key), false);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_key_method_auto), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_key_daylight_auto), true);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.activate_key_daylight), false);
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.time_adjust_prayer_activate), false);

        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_fajr_key), 5);
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_dohr_key), 5);
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_asr_key), 5);
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_maghrib_key), 5);
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_ishaa_key), 5);
        // Friday alert time default is 15, against 5 for the other prayers.
        Prefs.setDefaultPrefInt(rootInstance.getString(R.string.activate_alert_time_adhan_jumoua_key), 15);

        Prefs.setDefaultPrefIntId(R.string.alert_sound_key, 2);
        Prefs.setDefaultPrefIntId(R.string.alert_vibrate_type_key, 1);
        Prefs.setDefaultPrefIntId(R.string.vibration_athan_type_key, 1);

        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_fajr_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_dohr_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_asr_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_maghrib_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_ishaa_key, 6);
        Prefs.setDefaultPrefIntId(R.string.activate_alert_volume_adhan_jumoua_key, 6);

        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_fajr, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_shorok, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_duhr, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_asr, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_maghrib, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_ichaa, 0);
        Prefs.setDefaultPrefIntId(R.string.time_adjust_prayer_jumoua, 0);

        // Alert type defaults to "sv" for every prayer, while the adhan type below defaults to
        // "av"; the strings are stored as given.
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_fajr_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_dohr_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_asr_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_maghrib_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_ishaa_key, "sv");
        Prefs.setDefaultPrefStringId(R.string.activate_alert_type_adhan_jumoua_key, "sv");

        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_fajr_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_dohr_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_asr_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_maghrib_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_ishaa_key, "av");
        Prefs.setDefaultPrefStringId(R.string.activate_type_adhan_jumoua_key, "av");

        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_fajr_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_dohr_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_asr_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_maghrib_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_ishaa_key, 11);
        Prefs.setDefaultPrefIntId(R.string.activate_volume_adhan_jumoua_key, 11);

        // Silent-mode flags, times and periods share one value for every prayer: enabled, 10 and
        // 10.
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_with_vibration_key, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_fajr, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_dohr, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_asr, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_maghrib, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_ichaa, true);
        Prefs.setDefaultPrefBooleanId(R.string.silent_mode_key_activate_jumoua, true);

        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_fajr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_dohr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_asr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_maghrib, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_ichaa, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_time_jumoua, 10);

        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_fajr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_dohr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_asr, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_maghrib, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_ichaa, 10);
        Prefs.setDefaultPrefIntId(R.string.silent_mode_key_period_jumoua, 10);

        // Adkar wake-up and sleep defaults are hour/minute pairs: 5:00 and 22:00.
        Prefs.setDefaultPrefIntId(R.string.adkars_key_wakeup_hour, 5);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_wakeup_minute, 0);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_sleeping_hour, 22);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_sleeping_minute, 0);

        Prefs.setDefaultPrefIntId(R.string.adkars_key_morning_minute, 10);
        Prefs.setDefaultPrefIntId(R.string.adkars_key_evening_minute, 15);

        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_wakeup, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_morning, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_evening, true);
        Prefs.setDefaultPrefBooleanId(R.string.adkars_key_active_sleeping, true);

        Prefs.setDefaultPrefStringId(R.string.activate_type_alert_adkar, "sv");

        Calendar calendar = Calendar.getInstance();
        // The ad-view date defaults to the moment this method first runs; calendar is reused for
        // the rate show time below.
        Prefs.setDefaultPrefLongId(R.string.adview_date_show, calendar.getTimeInMillis());

        // Raw UTC offset of the device time zone, in whole hours
        TimeZone tz = TimeZone.getDefault();
        int offsetHours = tz.getRawOffset();
        // Integer division drops any fraction: Helsinki's raw offset 7200000 gives "2", while an
        // offset of 19800000 gives 5, losing the half hour; the raw offset also ignores DST, so
        // summer time is not reflected.
        offsetHours /= 3600000;
        String timeZone = String.valueOf(offsetHours);
        Utils.logd(timeZone + " " + tz.getRawOffset() + " " + tz.getDSTSavings());

        // Location defaults point to Finland; the numeric timezone stored with them is the device
        // offset computed above, not the one of the Europe/Helsinki name stored beside it.
        Prefs.setDefaultPrefStringId(R.string.location_key_country_id, "70");
        Prefs.setDefaultPrefStringId(R.string.location_key_country_name, "Finland");
        Prefs.setDefaultPrefStringId(R.string.location_key_country_p, "4");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_name, "...");

        Prefs.setDefaultPrefStringId(R.string.location_key_city_lat, "60.1818656207607");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lon, "24.9455780207607");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_alt, "47");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_timezone, timeZone);
        Prefs.setDefaultPrefStringId(R.string.location_key_city_timezone_name, "Europe/Helsinki");

        Prefs.setDefaultPrefBooleanId(R.string.location_key_active_update, true);
        // Location update interval defaults to 60, and updating is on by default.
        Prefs.setDefaultPrefIntId(R.string.location_key_time_update, 60);

        Prefs.setDefaultPrefStringId(R.string.angle_ajust_prayer_key, "3");


        // One-time reset of the angle adjustment, marked by the "v1" key
        if(!Prefs.isExist("v1")){
            // The marker is written before the reset, so on every later start isExist("v1") is
            // true and the angle key is not forced back to "3" again.
            Prefs.setPrefString("v1", "ok");

            Prefs.setPrefStringId(R.string.angle_ajust_prayer_key, "3");
        }

//// Time Setting
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.prayer_time_24_key), true);
//// Local Number
        Prefs.setDefaultPrefStringId(R.string.local_number_key, "fr");
        Prefs.setDefaultPrefBoolean(rootInstance.getString(R.string.is_local_number_key), false);

        // GPS coordinates default to "0.0" until a location is stored.
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lat_gps, "0.0");
        Prefs.setDefaultPrefStringId(R.string.location_key_city_lon_gps, "0.0");

        Prefs.setDefaultPrefIntId(R.string.time_hijri_offset, 0);
//// Volume Compass
        Prefs.setDefaultPrefIntId(R.string.sound_compass_mode, 0);
//// rate
        Prefs.setDefaultPrefStringId(R.string.rate_state_key, RateDialog.later_state);
        // Both rate timestamps default to the current time; the rate state starts as
        // RateDialog.later_state.
        Prefs.setDefaultPrefLongId(R.string.rate_later_time_key, Calendar.getInstance().getTimeInMillis());
        Prefs.setDefaultPrefLongId(R.string.rate_show_time_key, calendar.getTimeInMillis());

    }


    /**
     * Returns null if called before onCreate has assigned rootInstance.
     */
    public static RootApplication instance() {
        return rootInstance;
    }

    private void loadPrefs(){
        // The same default preferences file getLang() opens separately through rootInstance.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "perf_lang" key triggers a locale change; other preference writes are ignored
        // here.
        if(key.equals("perf_lang"))
            changeLang();
    }

    public static void refreshLang(){

    }
    /**
     * Builds the locale from the stored code, e.g. "ar" gives Locale("ar"); an unset preference
     * yields "" and so the root locale. It sets the JVM default and pushes a fresh Configuration
     * into this application's resources, leaving other configuration fields at their defaults.
     */
    public void changeLang(){
        String lang = getLang();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public static String getLang(){
       // Opens the default preferences through rootInstance, so it needs onCreate to have run;
       // returns "" when "perf_lang" was never stored.
       return  PreferenceManager.getDefaultSharedPreferences(rootInstance).getString("perf_lang", "");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context handed to super is whatever LocaleManager.setLocale returns for
        // newBase, so the application context is built from it before onCreate.
        super.attachBaseContext( LocaleManager.setLocale( newBase ) );
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called after super has applied newConfig, so LocaleManager.setLocale runs against the
        // updated configuration.
        LocaleManager.setLocale(this);
    }

}
