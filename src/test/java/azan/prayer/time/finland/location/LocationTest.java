/*
 * Runs the location settings screen and the GPS refresh service end to end. It sets a city by
 * hand, by a GPS fix and by the periodic refresh, and it sets the time zone and daylight saving by
 * hand. After each, it checks the stored preferences, the scheduled alarms, the main-screen
 * broadcast and the resulting prayer times. Every test starts with only the language stored.
 * drain() blocks until the AsyncTasks queued so far have run, then runs what they posted to the
 * main thread. Tests that look up places or elevations start a WebReplacement server and store its
 * address under the web services key. A shadow geocoder and the chooseDialog() helper cover a
 * place found without a country.
 */
package azan.prayer.time.finland.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.TestLocation;
import azan.prayer.time.finland.gps.GpsServiceRefresh;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.ui.dialogs.LocationChooseDialog_test;
import azan.prayer.time.finland.ui.settings.activities.LocationActivity;
import azan.prayer.time.finland.ui.settings.activities.MainSettingActivity;
import azan.prayer.time.finland.ui.views.PrefCheckable;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacement.WebReplacement;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private LocationActivity activity;

    /** A first start: the language is chosen, no city yet */
    @Before
    public void setUp() {
        // The language is stored before the activity is built, so the screen starts with it
        // already set.
        Prefs.setPrefString("perf_lang", "en");
        // This is a precondition: with no city id stored, every test really begins from a first
        // start.
        assertFalse(Prefs.isExistId(R.string.location_key_city_id));
        activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so this marker counts
        // down only after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 20-second limit turns a stuck background task into a test failure instead of a hang.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Idling the main looper then delivers the results those tasks posted, such as filled
        // lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static int row(ListView list, String key, String value) {
        int i = 0;
        while (!value.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get(key))) i++;
        return i;
    }

    private static int duhr() {
        // The date is fixed and Prayers reads the location and daylight preferences as they stand
        // at this call. The result is minutes since midnight, so 12:23 gives 743.
        Heure duhr = new Prayers(new GregorianCalendar(2026, Calendar.DECEMBER, 21)).Duhr();
        return duhr.getHeure() * 60 + duhr.getMinute();
    }

    /** Location → by hand: the city named, then OK */
    private void chooseByHand(String city) throws InterruptedException {
        activity.findViewById(R.id.exp_manual).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog loads its city list in the background, and the list is empty until drain()
        // returns.
        drain();
        ListView cities = dialog.findViewById(R.id.list_city);
        // Clicks by position with no row view and id 0, which is enough for the dialog's item
        // listener.
        cities.performItemClick(null, row(cities, "name", city), 0);
        // The choice is stored only when OK is pressed.
        dialog.findViewById(R.id.OkButton).performClick();
    }

    @Test
    public void tampereChosenByHandGivesItsPrayerTimes() throws Exception {
        chooseByHand("Tampere");

        // The stored id and coordinates come from the app's city table, not from the name typed.
        assertEquals("7004", Prefs.getPrefStringId(R.string.location_key_city_id));
        assertEquals(61.4978, Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lat)), 1e-6);
        assertEquals(23.761, Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lon)), 1e-6);
        assertEquals("Tampere", text(activity.findViewById(R.id.tv_city)));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Choosing a city schedules at least one alarm.
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Helsinki's Dhuhr that day is 12:18 (PrayersTest); Tampere lies 1.18 degrees west (no daylight saving in December)
        Prefs.setPrefBooleanId(R.string.activate_key_daylight_auto, false);
        assertEquals(12 * 60 + 23, duhr(), 1);
    }

    @Test
    public void aCityChosenByHandEndsThePeriodicRefresh() throws Exception {
        // Row 0 of the update dialog turns on the 15-minute refresh, as the refresh test below
        // checks, so there is a refresh alarm for the manual choice to cancel.
        activity.findViewById(R.id.exp_update).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        chooseByHand("Porvoo");

        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Every remaining alarm is checked, and none may still start GpsServiceRefresh.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertFalse(GpsServiceRefresh.class.getName().equals(intent.getComponent().getClassName()));
        }
        assertEquals("Porvoo", Prefs.getPrefStringId(R.string.location_key_city_name));
    }

    @Test
    public void aTimeZoneAndDaylightSavingByHandShiftTheTimes() throws Exception {
        activity.findViewById(R.id.exp_timezone).performClick();
        Dialog zones = ShadowDialog.getLatestDialog();
        drain();
        ListView list = zones.findViewById(R.id.list);
        // Offsets are listed in seconds: 10800 is 3 hours, which is stored as "3.0".
        list.performItemClick(null, row(list, "offset", "10800"), 0);
        assertEquals("3.0", Prefs.getPrefStringId(R.string.location_key_city_timezone));

        activity.findViewById(R.id.exp_daylight).performClick();
        Dialog daylight = ShadowDialog.getLatestDialog();
        PrefCheckable manual = daylight.findViewById(R.id.prefcheck_daylight);
        // While daylight saving is automatic, the manual switch is locked, and clicking the
        // automatic switch unlocks it.
        assertFalse(manual.isClickable());
        daylight.findViewById(R.id.prefcheck_auto).performClick();
        assertTrue(manual.isClickable());
        boolean summer = manual.isChecked(); // as the automatic setting found it today
        manual.performClick();
        // The dialog is closed with its cancel button, yet the assertion below expects the flipped
        // value, so each switch stores its value as soon as it is clicked.
        daylight.findViewById(R.id.CancleButton).performClick();

        assertEquals(!summer, Prefs.getPrefBooleanId(R.string.activate_key_daylight));
        // first start: RootApplication's point in Helsinki, Dhuhr 12:18 at UTC+2
        assertEquals(12 * 60 + 18 + 60 + (summer ? 0 : 60), duhr(), 1);
    }

    @Test
    public void theRefreshEveryFifteenMinutesFindsTurkuAndTellsTheMainScreen() throws Exception {
        activity.findViewById(R.id.exp_update).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm refresh = shadowOf(alarms).peekNextScheduledAlarm();
        // Fifteen minutes is 900000 ms, and it is repeated at that interval.
        assertEquals(15 * 60 * 1000L, refresh.getIntervalMs());
        // The intent the alarm would fire is reused below to start the service, just as the alarm
        // would.
        Intent intent = shadowOf(refresh.operation).getSavedIntent();
        assertEquals(GpsServiceRefresh.class.getName(), intent.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = TestLocation.fix(60.45, 22.27);
        // A one-element array lets the anonymous receiver count calls, because a captured local
        // must stay effectively final.
        final int[] told = { 0 };
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent broadcast) {
                told[0]++;
            }
        }, new IntentFilter("azan.prayer.time.finland.alarm.BROADCAST_GPS"));
        ServiceController<GpsServiceRefresh> service = Robolectric.buildService(GpsServiceRefresh.class, intent).create();
        // The fix is set on the service's LocationManager before startCommand, so it is already
        // there when the service looks for a location.
        shadowOf((LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The fix near Turku is turned into the nearest city in the table, and that city's id and
        // name are stored.
        assertEquals("7005", Prefs.getPrefStringId(R.string.location_key_city_id));
        assertEquals("Turku", Prefs.getPrefStringId(R.string.location_key_city_name));
        // Exactly one broadcast reaches the main screen for one refresh.
        assertEquals(1, told[0]);
    }

    @Test
    public void aGpsFixNearOuluStoresOulu() throws Exception {
        WebReplacement server = WebReplacement.start(0);
        Prefs.setPrefStringId(R.string.web_services_url_key, server.trust());
        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        activity.findViewById(R.id.exp_gps).performClick();
        // The GPS button first asks for fine location.
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // The grant is delivered by calling the callback directly, with request code 1 and both
        // permissions granted; only then does the GPS dialog open.
        activity.onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        Dialog dialog = ShadowDialog.getLatestDialog();

        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(TestLocation.fix(65.03, 25.49));
        // every 5 s the dialog takes the fix, finds the nearest city, then looks up the place and its elevation
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            drain();
        }
        assertEquals("Oulu", text(dialog.findViewById(R.id.tv_gps_city)));
        dialog.findViewById(R.id.OkButton).performClick();
        server.stop();

        // The stored values are the table's Oulu: latitude 65.0121, not the fix's 65.03.
        assertEquals("7006", Prefs.getPrefStringId(R.string.location_key_city_id));
        assertEquals("Oulu", Prefs.getPrefStringId(R.string.location_key_city_name));
        assertEquals(65.0121, Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lat)), 1e-6);
        assertEquals("Oulu", text(activity.findViewById(R.id.tv_city)));
    }

    @Test
    public void anotherCountryWithoutACityKeepsTheCityAndItsCountry() throws Exception {
        chooseByHand("Tampere");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("database_finland").getPath(), null, 0);
        // A second country with its own city is added to the app's database file, so the country
        // list has something other than Finland to pick.
        db.execSQL("INSERT INTO countries VALUES ('46', 'Sweden', 3)");
        db.execSQL("INSERT INTO cities VALUES ('4601', '46', 'Stockholm', 59.3293, 18.0686, 28, 1, 'Europe/Stockholm')");
        db.close();
        activity.findViewById(R.id.exp_manual).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drain();
        ListView countries = dialog.findViewById(R.id.list_country);
        countries.performItemClick(null, row(countries, "name", "Sweden"), 0);
        drain();
        // OK is pressed after only a country was picked, with no city.
        dialog.findViewById(R.id.OkButton).performClick();

        // Both the country and the city stay Tampere's, so a country without a chosen city never
        // replaces the stored place.
        assertEquals("70", Prefs.getPrefStringId(R.string.location_key_country_id));
        assertEquals("7004", Prefs.getPrefStringId(R.string.location_key_city_id));
    }

    @Test
    public void anUnreadableDatabaseStillEndsTheCountryLoading() throws Exception {
        // Closing the shared database makes the country query fail, and the progress bar must
        // still be hidden afterwards.
        RootApplication.DB.close();
        activity.findViewById(R.id.exp_manual).performClick();
        drain();

        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.progress_country).getVisibility());
    }

    @Test
    public void anEmptySavedTimeZoneStillListsTheZones() throws Exception {
        // An empty saved zone must not stop the list from loading or leave the progress bar
        // showing.
        Prefs.setPrefStringId(R.string.location_key_city_timezone, "");
        activity.findViewById(R.id.exp_timezone).performClick();
        Dialog zones = ShadowDialog.getLatestDialog();
        drain();
        assertEquals(View.GONE, zones.findViewById(R.id.progress_timezone).getVisibility());
        ListView list = zones.findViewById(R.id.list);
        // 7200 seconds is 2 hours, which is stored as "2.0".
        list.performItemClick(null, row(list, "offset", "7200"), 0);

        assertEquals("2.0", Prefs.getPrefStringId(R.string.location_key_city_timezone));
    }

    @Test
    public void theRefreshServiceWaitsForAFixThatComesLater() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The service is started with no intent and no fix, and it must keep running instead of
        // stopping at once.
        ServiceController<GpsServiceRefresh> service = Robolectric.buildService(GpsServiceRefresh.class).create().startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The fix arrives only after start. The service then stores the nearest city, Tampere, and
        // stops itself.
        shadowOf((LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(TestLocation.fix(61.50, 23.76));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tampere", Prefs.getPrefStringId(R.string.location_key_city_name));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A place found by the geocoder that has a town but no country */
    @Implements(Geocoder.class)
    public static class TownOnlyGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address town = new Address(Locale.ENGLISH);
            town.setLocality("Oulu");
            return Collections.singletonList(town);
        }
    }

    /**
     * Builds the GPS choice dialog on a settings activity. It grants both location permissions and
     * sets a fix near Oulu on that activity's LocationManager before the dialog is shown.
     */
    private LocationChooseDialog_test chooseDialog() {
        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        shadowOf((LocationManager) settings.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(TestLocation.fix(65.03, 25.49));
        LocationChooseDialog_test dialog = new LocationChooseDialog_test(settings, R.string.dialog_title_gps);
        dialog.show();
        return dialog;
    }

    @Test
    @Config(shadows = TownOnlyGeocoder.class)
    public void anAutomaticPlaceWithoutCountryStoresTheElevationOfTheFix() throws Exception {
        // Helsinki's values are stored first, so the altitude check shows that the fix's place
        // replaced them.
        TestLocation.helsinki();
        WebReplacement server = WebReplacement.start(0);
        Prefs.setPrefStringId(R.string.web_services_url_key, server.trust());
        LocationChooseDialog_test dialog = chooseDialog();
        drain();
        dialog.findViewById(R.id.OkButton).performClick();
        server.stop();

        assertEquals("7006", Prefs.getPrefStringId(R.string.location_key_city_id));
        // The country name is expected as "Finland" although the shadow address carries none.
        assertEquals("Finland", Prefs.getPrefStringId(R.string.location_key_country_name));
        assertEquals(15, Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_alt)), 1e-6); // Oulu's, not Helsinki's 26
    }

    @Test
    public void theBackKeyStopsTheGpsAndTheChecksOfTheChoiceDialog() throws Exception {
        LocationChooseDialog_test dialog = chooseDialog();
        drain();
        dialog.onBackPressed();
        // Ten seconds of looper time is more than the dialog's 5-second checks, so a check that
        // was still scheduled would show up here.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertTrue(shadowOf((LocationManager) dialog.getContext().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        // Duration.ZERO here means nothing is left on the main looper's queue, so the back key
        // also dropped the pending checks.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
