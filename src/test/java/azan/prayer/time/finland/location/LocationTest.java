package azan.prayer.time.finland.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.prayers.Heure;
import azan.prayer.time.finland.prayers.Prayers;
import azan.prayer.time.finland.ui.settings.activities.LocationActivity;
import azan.prayer.time.finland.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;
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
        Prefs.setPrefString("perf_lang", "en");
        assertFalse(Prefs.isExistId(R.string.location_key_city_id));
        activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void tampereChosenByHandGivesItsPrayerTimes() throws Exception {
        activity.findViewById(R.id.exp_manual).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        drain();
        ListView cities = dialog.findViewById(R.id.list_city);
        ListAdapter adapter = cities.getAdapter();
        int tampere = 0;
        while (!"Tampere".equals(((Map<?, ?>) adapter.getItem(tampere)).get("name"))) tampere++;
        cities.performItemClick(null, tampere, tampere);
        dialog.findViewById(R.id.OkButton).performClick();

        assertEquals("7004", Prefs.getPrefStringId(R.string.location_key_city_id));
        assertEquals(61.4978, Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lat)), 1e-6);
        assertEquals(23.761, Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lon)), 1e-6);
        assertEquals("Tampere", text(activity.findViewById(R.id.tv_city)));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Helsinki's Dhuhr that day is 12:18 (PrayersTest); Tampere lies 1.18 degrees west (no daylight saving in December)
        Prefs.setPrefBooleanId(R.string.activate_key_daylight_auto, false);
        Heure duhr = new Prayers(new GregorianCalendar(2026, Calendar.DECEMBER, 21)).Duhr();
        assertEquals(12 * 60 + 23, duhr.getHeure() * 60 + duhr.getMinute(), 1);
    }

    @Test
    public void aGpsFixNearOuluStoresOulu() throws Exception {
        WebReplacement server = WebReplacement.start(0);
        Prefs.setPrefStringId(R.string.web_services_url_key, server.trust());
        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        activity.findViewById(R.id.exp_gps).performClick();
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        Dialog dialog = ShadowDialog.getLatestDialog();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(65.03);
        fix.setLongitude(25.49);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // every 5 s the dialog takes the fix, finds the nearest city, then looks up the place and its elevation
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            drain();
        }
        assertEquals("Oulu", text(dialog.findViewById(R.id.tv_gps_city)));
        dialog.findViewById(R.id.OkButton).performClick();
        server.stop();

        assertEquals("7006", Prefs.getPrefStringId(R.string.location_key_city_id));
        assertEquals("Oulu", Prefs.getPrefStringId(R.string.location_key_city_name));
        assertEquals(65.0121, Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_lat)), 1e-6);
        assertEquals("Oulu", text(activity.findViewById(R.id.tv_city)));
    }
}
