/*
 * Main prayer-time screen. It shows the day's five prayer times plus sunrise, highlights the next
 * prayer, and shows the Gregorian and Hijri dates and the stored city. It also ticks a countdown
 * to the next prayer, or a count-up after the last one, once per second. onCreate binds the views
 * and builds a broadcast receiver, which onStart registers and onStop unregisters along with the
 * two Handler loops. onResume sends the user to language or location setup if either is missing.
 * Otherwise it calls update(), refreshes alarms and starts a reverse-geocoding retry loop. The
 * offset field lets the user page through other days; onRefresh reuses it after the Hijri date is
 * adjusted.
 */
package azan.prayer.time.finland;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import azan.prayer.time.finland.adandownloader.AdanDownloader;
import azan.prayer.time.finland.adkar.AdkarActivity;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.calendar.CalendarActivity;
import azan.prayer.time.finland.compass.Compass;
import azan.prayer.time.finland.coran.CoranRecitersList;
import azan.prayer.time.finland.coran.reader.MainMushaf;
import azan.prayer.time.finland.jislamic.hijri.HijriCalendar;
import azan.prayer.time.finland.names.NamesOfAllah;
import azan.prayer.time.finland.nearbymosque.NearbyMosque;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.tasbih.TasbihActivity;
import azan.prayer.time.finland.ui.dialogs.AdjustHijriDialog;
import azan.prayer.time.finland.ui.dialogs.LanguageDialog;
import azan.prayer.time.finland.ui.dialogs.RateDialog;
import azan.prayer.time.finland.ui.interfaces.RefreshInterface;
import azan.prayer.time.finland.ui.settings.activities.ActivateAdhanActivity;
import azan.prayer.time.finland.ui.settings.activities.LocationActivity;
import azan.prayer.time.finland.ui.settings.activities.MainSettingActivity;
import azan.prayer.time.finland.utils.LocaleManager;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, RefreshInterface {
    /**
     * The prayers on either side of now. update() sets them and updateRestTime() replaces them
     * when the countdown rolls over; the per-second countdown reads both.
     */
    Heure nextprayer, lastprayer;
    /**
     * Index returned by Prayers.getNextPrayer(): 0 is Fajr, 1 Duhr, 2 Asr, 3 Maghrib and 4 Ichaa,
     * matching the switches below. Sunrise has no index.
     */
    int nextPrayerID;
    private MyLocation location;
    /**
     * face is applied to the prayer names and the header, and in Arabic mode to the city, country
     * and month or weekday labels; face2 is used only for the countdown.
     */
    private Typeface face, face2;
    private TextView tv_city, tv_country, next_prayer_name;
    private TextView tv_date_hijri_1, tv_date_hijri_2, tv_date_hijri_3;
    private TextView tv_date_gr_1, tv_date_gr_2, tv_date_gr_3, tv_date_gr_4;

    private TextView tv_time_fajr, tv_time_shrouk, tv_time_dohr, tv_time_asr, tv_time_maghrib, tv_time_ichaa;
    private TextView time_next_prayer;
    /**
     * handler drives the geocoder retry loop and handler_resttime drives the one-second countdown.
     * onStop cancels both through these references.
     */
    Handler handler, handler_resttime;
    Runnable runnableCode, runnable_resttime;
    private TextView rest_time;
    private TextView tv_timezone;
    private TextView header_tiltle;
    private BroadcastReceiver receiver;
    /**
     * Number of days away from today currently shown by the day arrows; 0 is today and negative
     * values are past days. onRefresh uses it so a Hijri adjustment redraws the day on screen.
     */
    int offset = 0;

    /**
     * Result of the last reverse-geocoding lookup. update() clears it, and the retry loop keeps
     * launching lookups while it stays null. It is written on the background thread in
     * doInBackground and read on the UI thread.
     */
    Address adresse;
    private AsyncTask<Void, Void, Address> geo = null;
    LinearLayout rl_fajr;
    LinearLayout rl_shorok;
    LinearLayout rl_duhr;
    LinearLayout rl_asr;
    LinearLayout rl_maghrib;
    LinearLayout rl_ichaa;
    private TextView tv_dohr;
    TextView tv_fajr, tv_shorouq, tv_asr, tv_ishaa, tv_maghrib;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();

    }
    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context before anything is inflated makes every resource lookup in
        // this activity resolve in the language chosen by LocaleManager.
        super.attachBaseContext( LocaleManager.setLocale(newBase));
    }
    @Override
    protected void onRestart() {
        // Restarting with the same intent inflates the layout and strings again under the current
        // locale, so a language change made in another screen shows up here when the user comes
        // back.
        super.onRestart();
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    void initActivity() {

        // The language is refreshed before setContentView so the inflated layout already uses the
        // saved language.
        RootApplication.refreshLang();
        setContentView(R.layout.activity_main_two);



        // Crash deliberately when running under a different package name
        if (!getPackageName().equals("azan.prayer.time"+".fin"+"land"))
        {
            String stt = null;
            byte[] decodedBytes = stt.getBytes() ;
        }


        PackageManager packageManager = this.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS))
        {
            ;
        }

        // Both fonts are loaded from the app's assets; createFromAsset throws if a file is
        // missing, and the activity would then fail to start.
        face = Typeface.createFromAsset(getAssets(), "font.ttf");
        face2 = Typeface.createFromAsset(getAssets(), "digital_7mi.ttf");

        //text view
        tv_city = (TextView) findViewById(R.id.city);
        tv_country = (TextView) findViewById(R.id.country);



        rest_time = (TextView) findViewById(R.id.rest_time);

        rest_time.setTypeface(face2);

        rl_fajr = (LinearLayout) findViewById(R.id.rl_fajr);
        rl_shorok = (LinearLayout) findViewById(R.id.rl_shorok);
        rl_duhr = (LinearLayout) findViewById(R.id.rl_duhr);
        rl_asr = (LinearLayout) findViewById(R.id.rl_asr);
        rl_maghrib = (LinearLayout) findViewById(R.id.rl_maghrib);
        rl_ichaa = (LinearLayout) findViewById(R.id.rl_ichaa);

        header_tiltle = (TextView) findViewById(R.id.header_tiltle);
        header_tiltle.setTypeface(face);


        // reshapeSentence is applied to each label that may contain Arabic before it is displayed.
        header_tiltle.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.adan_title)));
        tv_date_gr_1 = (TextView) findViewById(R.id.tv_date_gr_1);
        tv_date_gr_2 = (TextView) findViewById(R.id.tv_date_gr_2);
        tv_date_gr_3 = (TextView) findViewById(R.id.tv_date_gr_3);
        tv_date_gr_4 = (TextView) findViewById(R.id.tv_date_gr_4);

        tv_date_hijri_1 = (TextView) findViewById(R.id.tv_date_hijri_1);
        tv_date_hijri_2 = (TextView) findViewById(R.id.tv_date_hijri_2);
        tv_date_hijri_3 = (TextView) findViewById(R.id.tv_date_hijri_3);
        tv_timezone = (TextView) findViewById(R.id.tv_timezone);






        tv_fajr = (TextView) findViewById(R.id.tv_main_fajr);
        tv_shorouq = (TextView) findViewById(R.id.tv_main_shorouq);
        tv_dohr = (TextView) findViewById(R.id.tv_main_dohr);
        tv_asr = (TextView) findViewById(R.id.tv_main_asr);
        tv_maghrib = (TextView) findViewById(R.id.tv_main_maghrib);
        tv_ishaa = (TextView) findViewById(R.id.tv_main_ishaa);
        tv_time_fajr = (TextView) findViewById(R.id.tv_time_fajr);
        tv_time_shrouk = (TextView) findViewById(R.id.tv_time_shorok);
        tv_time_dohr = (TextView) findViewById(R.id.tv_time_duhr);
        tv_time_asr = (TextView) findViewById(R.id.tv_time_asr);
        tv_time_maghrib = (TextView) findViewById(R.id.tv_time_maghrib);
        tv_time_ichaa = (TextView) findViewById(R.id.tv_time_ichaa);
        time_next_prayer = (TextView) findViewById(R.id.time_next_prayer);
        next_prayer_name = (TextView) findViewById(R.id.next_prayer_name);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);


        // Reruns update() whenever the GPS broadcast arrives. Because it is registered in onStart
        // and unregistered in onStop, it only reacts while the screen is visible.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Utils.logd("MainActivity:onReceive");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();

                    }
                });

            }
        };



    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Builds the same plain-text share payload as the drawer's share item (app name as
        // subject, shareBody as text) and hands it to the action bar's share provider.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        // Attach an intent to this ShareActionProvider.
        mShareActionProvider.setShareIntent(intent);
        return true;
    }



    /**
     * Text shared by both the action bar provider and the drawer share entry. As a field
     * initializer it is set when the object is built, before onCreateOptionsMenu reads it.
     */
    String shareBody = "https://play.google.com/store/apps/details?id=azan.prayer.time.finland";


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item is handled here; every other id is passed to the superclass.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, MainSettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Opens the screen for the tapped drawer item; rate opens a dialog and share opens a
        // system chooser. Whatever the item, the drawer is then closed and true is returned so the
        // item counts as handled.
        int id = item.getItemId();

        if (id == R.id.nav_mosquee) {

            startActivity(new Intent(this, NearbyMosque.class));

        } else if (id == R.id.nav_compass) {

            startActivity(new Intent(this, Compass.class));
        } else if (id == R.id.nav_calendar) {


            startActivity(new Intent(this, Calendar_prayers.class));
        } else if (id == R.id.nav_download_adan) {
            startActivity(new Intent(this, AdanDownloader.class));



        } else if (id == R.id.nav_duaa) {
            startActivity(new Intent(this, AdkarActivity.class));


        } else if (id == R.id.nav_quran) {
            startActivity(new Intent(this, CoranRecitersList.class));


        } else if (id == R.id.nav_rate) {
            new RateDialog(MainActivity.this);

        } else if (id == R.id.nav_share) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            share.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.app_name));
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


    /**
     * Maps the next-prayer index to its time; sunrise is never returned. For an index outside 0 to
     * 4 the result is null, and update() and setPrayer() call toString on it, so Prayers must stay
     * within that range.
     */
    public Heure getNextPrayer(Prayers prayer) {
        switch (prayer.getNextPrayer()) {
            case 0:
                return prayer.Fajr();
            case 1:
                return prayer.Duhr();
            case 2:
                return prayer.Asr();
            case 3:
                return prayer.Maghrib();
            case 4:
                return prayer.Ichaa();
        }
        return null;
    }

    /**
     * Returns the prayer just before the next one, wrapping index 0 to Ichaa. For example, at
     * 03:00 the next prayer is Fajr (0), so this returns Ichaa from the same Prayers object, say
     * 22:30. That time lies later in the current day, so updateRestTime computes a negative
     * elapsed time for it.
     */
    public Heure getLastPrayer(Prayers prayer) {
        switch (prayer.getNextPrayer()) {
            case 0:
                return prayer.Ichaa();
            case 1:
                return prayer.Fajr();
            case 2:
                return prayer.Duhr();
            case 3:
                return prayer.Asr();
            case 4:
                return prayer.Maghrib();
        }
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();

        RootApplication.refreshLang();

        // The prayer-name fonts are set again on every resume, after the language refresh above.
        tv_fajr.setTypeface(face);
        tv_shorouq.setTypeface(face);
        tv_dohr.setTypeface(face);
        tv_asr.setTypeface(face);
        tv_maghrib.setTypeface(face);
        tv_ishaa.setTypeface(face);


        Utils.logd("#### MainAcivity: OnResume");


        // Order matters: first the language, then the city, and only when both exist are times
        // loaded and alarms set. Without a stored city id the location screen opens and no loop is
        // started here.
        if (!Prefs.isExist("perf_lang")) {
            LanguageDialog ld = new LanguageDialog(MainActivity.this);
            ld.show();

        } else if(!Prefs.isExistId(R.string.location_key_city_id))
        {
            Intent intent=new Intent(MainActivity.this, LocationActivity.class);
            startActivity(intent);
        }

        else {

            Utils.logd("onResume new WaitingAlarmUpdate().execute();");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    update();

                }
            });

            // Both alarm calls run on the UI thread on every resume that reaches this branch.
            Alarm.updateAll(this);
            Alarm.setRepeatAlarm(this);

            // Geocoder retry loop. The first attempt is after 10 s (60000 / 6). When the runnable
            // fires with adresse still null, it starts a new lookup and runs again 30 s (60000 /
            // 2) later. Once a lookup has filled adresse, the loop stops rescheduling itself.
            handler = new Handler();

            runnableCode = new Runnable() {
                @Override
                public void run() {


                    if (adresse == null) {
                        Utils.logd("###> runnableCode");

                        geo = new excuteGeoCoder().execute();


                        handler.postDelayed(runnableCode, 60000 / 2);




                    }

                }
            };
            handler.postDelayed(runnableCode, 60000 / 6);

        }
    }


    public void RateMe() {
        // Runs at most once per day. The current time is saved before the other checks, so a day
        // in which the checks fail still counts. The dialog appears only when the stored state is
        // the "later" state, the device is online and at least 5 days have passed since the
        // "later" choice.
        long millisecond = Calendar.getInstance().getTimeInMillis();
        long old_millisecond = Prefs.getPrefLongId( R.string.rate_show_time_key);
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before being widened to long.
        long oneDay = 1000 * 60 * 60 * 24;
        if ((millisecond - old_millisecond) < oneDay) {
            Utils.logd("MainActivity: show less than day");
            return;
        }
        Prefs.setPrefLongId(R.string.rate_show_time_key, millisecond);

        String state = Prefs.getPrefStringId( R.string.rate_state_key);

        if (state.equals(RateDialog.later_state)) {


            if (Utils.isOnline(this)) {
                long prefTime = Prefs.getPrefLongId( R.string.rate_later_time_key);
                // Float division keeps fractional days: a "later" choice made 4.9 days ago gives
                // 4.9, which is below 5 and only logged.
                float dayCount = (float) (millisecond - prefTime) / oneDay;
                if (dayCount >= 5) {

                    // This is reached from the geocoder's onPostExecute, which can finish after
                    // the activity has begun finishing, so no dialog is attached in that case.
                    if (!isFinishing()) {
                        new RateDialog(MainActivity.this);
                    }

                } else {
                    Utils.logd("MainActivity: Rate dayCount:" + dayCount);
                }
            } else {
                Utils.logd("MainActivity: Rate is not online");
            }
        } else {
            Utils.logd("MainActivity: Rate not for later");
        }
    }



    public void update() {
        Utils.logd("########## update() ##########");

        // Clears the previous address; if the geocoder loop is still scheduled, its next tick will
        // start a fresh lookup.
        adresse = null;

        // On Fridays the Dhuhr row is labelled as Jumu'a. This runs before the location check, so
        // the label changes even when nothing else can be loaded.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            tv_dohr.setText(getString(R.string.jumua_main));
        } else {
            tv_dohr.setText(getString(R.string.dhuhr));
        }
        // Without a stored location, update() stops here and the time labels keep whatever they
        // showed before.
        if(Prefs.getPrefLocation()==null)
            return;
        Prayers prayers = new Prayers();

        // Builds the prayers for today, then sets the highlight and the next and last prayers the
        // countdown relies on, then fills the six time labels.
        nextPrayerID = prayers.getNextPrayer();

        nextprayer = getNextPrayer(prayers);
        lastprayer = getLastPrayer(prayers);


        setBgPrayer(prayers);

        time_next_prayer.setText(nextprayer.toString());

        tv_time_fajr.setText(prayers.Fajr().toString());
        tv_time_shrouk.setText(prayers.Shurok().toString());
        tv_time_dohr.setText(prayers.Duhr().toString());
        tv_time_asr.setText(prayers.Asr().toString());
        tv_time_maghrib.setText(prayers.Maghrib().toString());
        tv_time_ichaa.setText(prayers.Ichaa().toString());

        // Dates are drawn for today (0) whatever the current offset is, so the screen returns to
        // today.
        setDateGre(0);
        setDateHijri(0);
        setLocation();

        // Starts a new one-second countdown loop; the Handler reference is replaced on each call.
        setRestTime();
    }

    /**
     * Shows times for a day offset from today, using the Prayers(true, day) constructor. It
     * updates only the labels and dates; the highlight and nextprayer and lastprayer stay on
     * today, so the countdown is unaffected.
     */
    public void setPrayer(int day) {

        Utils.logd("setPrayer:" + day);
        Prayers prayers = new Prayers(true, day);

        Heure next_pray = getNextPrayer(prayers);

        time_next_prayer.setText(next_pray.toString());

        tv_time_fajr.setText(prayers.Fajr().toString());
        tv_time_shrouk.setText(prayers.Shurok().toString());
        tv_time_dohr.setText(prayers.Duhr().toString());
        tv_time_asr.setText(prayers.Asr().toString());
        tv_time_maghrib.setText(prayers.Maghrib().toString());
        tv_time_ichaa.setText(prayers.Ichaa().toString());

        setDateGre(day);
        setDateHijri(day);
    }




    /**
     * Clears the highlight on the five prayer rows (the sunrise row is never highlighted), then
     * sets the next prayer's name and background. An index outside 0 to 4 leaves every row cleared
     * and the name unchanged.
     */
    public void setBgPrayer(Prayers prayers) {
        rl_fajr.setBackgroundResource(0);
        rl_duhr.setBackgroundResource(0);
        rl_asr.setBackgroundResource(0);
        rl_maghrib.setBackgroundResource(0);
        rl_ichaa.setBackgroundResource(0);

        next_prayer_name.setTypeface(face);
        switch (prayers.getNextPrayer()) {
            case 0:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.fajr)));
                rl_fajr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));

                break;
            case 1:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.dhuhr)));
                rl_duhr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));

                break;
            case 2:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.asr)));
                rl_asr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));

                break;
            case 3:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.maghrib)));
                rl_maghrib.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));

                break;
            case 4:
                next_prayer_name.setText(ArabicUtilities.reshapeSentence(getResources().getString(R.string.ichaa)));
                rl_ichaa.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_prayer_time));

                break;
        }


    }


    /**
     * offset has no bound in either direction; each tap redraws the day that many days from today.
     */
    public void onNextDay(View view) {
        offset += 1;
        setPrayer(offset);
    }

    public void onPreDay(View view) {
        offset -= 1;
        setPrayer(offset);

    }

    /**
     * The first tick runs at once through post(), and later ticks run every 1000 ms. While
     * nextprayer is null the tick skips the work but keeps rescheduling.
     */
    public void setRestTime() {
        handler_resttime = new Handler();


        runnable_resttime = new Runnable() {
            @Override
            public void run() {
                if (nextprayer != null) {

                    updateRestTime();


                }
                handler_resttime.postDelayed(runnable_resttime, 1000);

            }
        };
        handler_resttime.post(runnable_resttime);

    }


    public void updateRestTime() {
        // The next and last prayers are placed on today's date at their hh:mm:00. If the next one
        // is already past (for example Fajr at 05:10 when it is 23:00), it is moved to tomorrow.
        // rest is the time until the next prayer; elapsed is the time since the last one and is
        // negative when the last prayer is a later-in-the-day Ichaa.
        long currentTime = Calendar.getInstance().getTimeInMillis();

        Calendar next = Calendar.getInstance();

        next.setTimeInMillis(currentTime);
        next.set(Calendar.HOUR_OF_DAY, nextprayer.getHeure());
        next.set(Calendar.MINUTE, nextprayer.getMinute());
        next.set(Calendar.SECOND, 0);

        Calendar last = Calendar.getInstance();

        last.setTimeInMillis(currentTime);
        last.set(Calendar.HOUR_OF_DAY, lastprayer.getHeure());
        last.set(Calendar.MINUTE, lastprayer.getMinute());
        last.set(Calendar.SECOND, 0);


        // Calendar.compareTo returns -1 when next is earlier than the current instant.
        if (next.compareTo(Calendar.getInstance()) == -1) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        long rest_time_millisec = next.getTimeInMillis() - currentTime;
        long last_time_millisec = currentTime - last.getTimeInMillis();


        // The seconds value is taken from rest here; the count-up branch below recomputes it from
        // elapsed time.
        int seconds = (int) (rest_time_millisec / 1000) % 60;

        // 86,399,000 ms is 23:59:59. Example: with Duhr at 13:00 and the time now 13:00:00.5, Duhr
        // has moved to tomorrow and rest is about 86,399,500, which meets the threshold. The
        // prayers are then recomputed so the next prayer becomes Asr. This tick's rest and elapsed
        // were computed before the recomputation, so the new values first show on the following
        // tick.
        if (rest_time_millisec >= 86399000) {
            Prayers prayers = new Prayers();

            nextPrayerID = prayers.getNextPrayer();

            nextprayer = getNextPrayer(prayers);
            lastprayer = getLastPrayer(prayers);


            setBgPrayer(prayers);
        }
        // Count down to the next prayer, except during the first 20 minutes after the last one
        if (rest_time_millisec != 0 && (last_time_millisec < 0 || (last_time_millisec >= 1000 * 60 * 20))) {
            int minutes = (int) ((rest_time_millisec / (60 * 1000)) % 60);
            // rest is below one day, so taking the hours modulo 24 leaves the value unchanged for
            // a normal countdown.
            int hours = (int) ((rest_time_millisec / (60 * 60 * 1000)) % 24);
            // The locale comes from the stored number-locale preference, so the digits follow that
            // locale's numerals.
            rest_time.setText(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "-%d:%02d:%02d", hours, minutes, seconds));

            // In the last 5 minutes (300,000 ms) before a prayer the countdown switches to the
            // "before" colour.
            if (rest_time_millisec < 5 * 1000 * 60) {
                rest_time.setTextColor(getResources().getColor(R.color.color_rest_time_main_before));
            } else {

                rest_time.setTextColor(getResources().getColor(R.color.color_rest_time_main));
            }

        } else {
            int minutes = (int) ((last_time_millisec / (60 * 1000)) % 60);
            int hours = (int) ((last_time_millisec / (60 * 60 * 1000)) % 24);
            seconds = (int) (last_time_millisec / 1000) % 60;

            rest_time.setText(String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "+%d:%02d:%02d", hours, minutes, seconds));

            rest_time.setTextColor(getResources().getColor(R.color.color_rest_time_main_after));

        }


    }


    public void setLocation() {
        // Stores the location in the field that the geocoder task reads its coordinates from.
        // Without a stored location, no label changes.
        String lang = Prefs.getPrefString("perf_lang");
        location = Prefs.getPrefLocation();

        if (location == null) {

            return;
        }

        tv_timezone.setText(Utils.getGTM(location.getTimezone()));
        // The custom font is applied to city and country only when the language code contains
        // "ar".
        if (lang.contains("ar")) {
            tv_city.setTypeface(face);
            tv_country.setTypeface(face);
        }

        tv_city.setText(ArabicUtilities.reshapeSentence(location.getCityName()));
        tv_country.setText(ArabicUtilities.reshapeSentence(location.getCountryName()));
    }

    public void setDateHijri(int day) {


        // Shifts today by the given number of days and converts it to Hijri, applying the user's
        // stored Hijri offset.
        String lang = Prefs.getPrefString("perf_lang");
        Calendar current_date = Calendar.getInstance();

        current_date.add(Calendar.DAY_OF_YEAR, day);

        int hijr_adjustment = Prefs.getPrefIntId( R.string.time_hijri_offset);
        HijriCalendar hijir_calender = new HijriCalendar(current_date, hijr_adjustment);


        String[] hijri = getResources().getStringArray(R.array.hijri_months);

        String year = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", hijir_calender.get(Calendar.YEAR));
        // HijriCalendar's MONTH value indexes the hijri_months array directly, so the array order
        // must follow that numbering.
        String month = hijri[hijir_calender.get(Calendar.MONTH)];
        String day_s = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d", hijir_calender.get(Calendar.DAY_OF_MONTH));



        // In Arabic the three date fields are filled in reverse order (year, month, day) so they
        // read right to left; otherwise the order is day, month, year.
        if (lang.contains("ar")) {
            tv_date_hijri_3.setText(day_s);
            tv_date_hijri_2.setTypeface(face);
            tv_date_hijri_2.setText(ArabicUtilities.reshapeSentence(month));
            tv_date_hijri_1.setText(year);
        } else {
            tv_date_hijri_1.setText(day_s);
            tv_date_hijri_2.setText(month);
            tv_date_hijri_3.setText(year);
        }


    }

    /**
     * The dialog receives this activity as its refresh callback, and onRefresh then redraws the
     * Hijri date.
     */
    public void onAdjustHijri(View view) {
        AdjustHijriDialog hijriDialog = new AdjustHijriDialog(this);

        hijriDialog.setRefreshInterface(this);

    }

    public void setDateGre(int day) {
        String lang = Prefs.getPrefString("perf_lang");

        Calendar current_date = Calendar.getInstance();
        current_date.add(Calendar.DAY_OF_YEAR, day);
        // The year always has at least four digits, so the "%02d" padding has no effect; the
        // format only applies the number locale.
        String year_s = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d", current_date.get(Calendar.YEAR));
        int month = current_date.get(Calendar.MONTH);

        String day_s = String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d", current_date.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index from 0 to 6.
        // week_days_code must therefore start with Sunday; a Friday (6) uses index 5.
        int day_of_week = current_date.get(Calendar.DAY_OF_WEEK) - 1;

        String[] Mounth = getResources().getStringArray(R.array.gregorian_months);
        String[] week = getResources().getStringArray(R.array.week_days_code);

        // In Arabic the fields are filled as year, month, day, weekday for right-to-left reading;
        // otherwise as weekday, day, month, year.
        if (lang.contains("ar")) {
            tv_date_gr_4.setTypeface(face);
            tv_date_gr_4.setText(ArabicUtilities.reshapeSentence(week[day_of_week]));
            tv_date_gr_3.setText(day_s);
            tv_date_gr_2.setTypeface(face);
            tv_date_gr_2.setText(ArabicUtilities.reshapeSentence(Mounth[month]));
            tv_date_gr_1.setText(year_s);
        } else {
            tv_date_gr_1.setText(week[day_of_week]);
            tv_date_gr_2.setText(day_s);
            tv_date_gr_3.setText(Mounth[month]);
            tv_date_gr_4.setText(year_s);
        }
    }

    public void onSetting(View view) {

        startActivity(new Intent(this, MainSettingActivity.class));
    }

    public void onCompass(View view) {
        startActivity(new Intent(this, Compass.class));
    }

    public void onLocation(View view) {
        startActivity(new Intent(this, LocationActivity.class));
    }


    @Override
    public void onRefresh() {

        // Redraws only the Hijri date, for the day currently on screen, after the adjustment
        // dialog changes the offset.
        setDateHijri(offset);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels both loops and unregisters the receiver. After onStop, both loops only run again
        // once onResume passes its language and city checks: the geocoder loop is recreated there,
        // and its call to update() starts a new countdown.
        if (handler != null && runnableCode != null) {
            handler.removeCallbacks(runnableCode);
        }

        if (handler_resttime != null && runnable_resttime != null) {
            handler_resttime.removeCallbacks(runnable_resttime);
        }

        if (receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop. The action string must match
        // exactly what the GPS broadcast sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver, new IntentFilter("azan.prayer.time.finland.alarm.BROADCAST_GPS"));


    }





    /**
     * Background reverse geocoding of the current coordinates into a city and country name, which
     * are shown and saved when found.
     */
    public class excuteGeoCoder extends AsyncTask<Void, Void, Address> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Utils.logd("=>excuteGeoCoder onPreExecute");

        }

        @Override
        protected Address doInBackground(Void... params) {
            Utils.logd("=>excuteGeoCoder doInBackground");
            String code = Prefs.getPrefString("perf_lang");
            // Reads the location field, which setLocation() must already have set.
            double apiLatitude = location.getLatitude();
            double apiLongitude = location.getLongitude();
            // Prefer the GPS coordinates when they have been stored
            double gpsLatitude = Double.parseDouble(Prefs.getPrefStringId( R.string.location_key_city_lat_gps));
            double gpsLongitude = Double.parseDouble(Prefs.getPrefStringId( R.string.location_key_city_lon_gps));
            if (gpsLatitude != 0) {
                apiLatitude = gpsLatitude;
                apiLongitude = gpsLongitude;
            }

            Utils.logd("==>" + apiLatitude + "," + apiLongitude);
            // Tries Utils.getAdressMap first and falls back to the platform geocoder. The result
            // goes into the adresse field and the task returns null, so onPostExecute reads the
            // field rather than its parameter.
            adresse = Utils.getAdressMap(apiLatitude, apiLongitude, code);
            if (adresse == null) {
                adresse = Utils.getAdressGeoCoder(MainActivity.this, apiLatitude, apiLongitude, code);

            }

            return null;
        }


        @Override
        protected void onPostExecute(Address addresse) {
            super.onPostExecute(addresse);

            // On success the labels and the saved city and country names are updated, and only
            // then does the daily rating check run.
            if (adresse != null) {
                tv_city.setText(ArabicUtilities.reshapeSentence(adresse.getLocality()));
                tv_country.setText(ArabicUtilities.reshapeSentence(adresse.getCountryName()));

                Prefs.setPrefStringId( R.string.location_key_city_name, adresse.getLocality());
                Prefs.setPrefStringId( R.string.location_key_country_name, adresse.getCountryName());

                RateMe();

            }


            Utils.logd("=>excuteGeoCoder onPostExecute");


        }


    }

    /**
     * Runs the two alarm updates from onResume on a background thread instead of the UI thread.
     */
    public class WaitingAlarmUpdate extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.logd("onPreExecute:" + 1);

        }

        @Override
        protected Void doInBackground(Void... params) {

            Utils.logd("WaitingAlarmUpdate:" + 1);


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            Utils.logd("WaitingAlarmUpdate:" + 2);
            Alarm.updateAll(MainActivity.this);
            Utils.logd("WaitingAlarmUpdate:" + 3);
            Alarm.setRepeatAlarm(MainActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            Utils.logd("WaitingAlarmUpdate:onPostExecute");


        }
    }


    /**
     * Each handler from here to the end takes a View and starts one screen, or for onRate shows
     * the rate dialog. public void name(View) is the form a layout onClick binding requires.
     */
    public void onMosquee(View view) {
        startActivity(new Intent(this, NearbyMosque.class));

    }

    public void onCalendar(View view) {
        startActivity(new Intent(this, CalendarActivity.class));
    }

    public void onDownload(View view) {
        startActivity(new Intent(this, AdanDownloader.class));
    }

    public void onPrayerClick(View view) {

        startActivity(new Intent(this, ActivateAdhanActivity.class));

    }

    public void onAdkar(View view) {

        startActivity(new Intent(this, AdkarActivity.class));

    }

    public void onCoran(View view) {
        startActivity(new Intent(this, CoranRecitersList.class));

    }

    /**
     * Opens the text reader, while onCoran and onCoranMP3 both open the reciters list.
     */
    public void onHolyCoran(View view) {

        startActivity(new Intent(this, MainMushaf.class));
    }

    public void onCoranMP3(View view) {
        startActivity(new Intent(this, CoranRecitersList.class));
    }

    public void onRate(View view) {
        new RateDialog(MainActivity.this);

    }

    public void onTasbih(View view) {
        startActivity(new Intent(this, TasbihActivity.class));

    }

    public void onPrayerTmes(View view) {
        startActivity(new Intent(this, PrayerTimesActivity.class));
    }

    public void onNames(View view) {
        startActivity(new Intent(this, NamesOfAllah.class));
    }
}
