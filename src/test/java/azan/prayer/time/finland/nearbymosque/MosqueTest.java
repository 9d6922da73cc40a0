/*
 * Checks the nearby-mosque search and the route screen against a local web server. setUp starts
 * the server, stores its address under the web services key and grants fine location. search()
 * gives the screen a GPS fix, presses the search button and waits for the background lookup. The
 * tests check the list order, the distance text, the message shown when nothing is found, the
 * walking route and its distance and time after a row is tapped, and that a fix still triggers a
 * search after the screen is paused and resumed.
 */
package azan.prayer.time.finland.nearbymosque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.TestLocation;
import azan.prayer.time.finland.utils.Prefs;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacement.WebReplacement;

@RunWith(RobolectricTestRunner.class)
public class MosqueTest {

    private WebReplacement server;

    @Before
    public void setUp() throws Exception {
        server = WebReplacement.start(0);
        Prefs.setPrefStringId(R.string.web_services_url_key, server.trust());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this marker finishes only after every task
        // queued before it; idling then applies their results.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens NearbyMosque, gives it a GPS fix and searches within the default radius (1.5 km) */
    private static NearbyMosque search(double lat, double lon) throws Exception {
        return search(Robolectric.buildActivity(NearbyMosque.class).setup().get(), lat, lon);
    }

    private static NearbyMosque search(NearbyMosque activity, double lat, double lon) throws Exception {
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(TestLocation.fix(lat, lon));
        // The looper is idled so the activity receives the fix before the search button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.imageButton_mosuqee_search).performClick();
        // The search runs in the background, and the list is read only after it completes.
        drain();
        return activity;
    }

    @Test
    public void aFixInCentralHelsinkiListsItsMosquesNearestFirst() throws Exception {
        NearbyMosque activity = search(60.1690, 24.9390);
        ListView list = activity.findViewById(R.id.listmosquees);

        assertEquals(2, list.getAdapter().getCount()); // the two within 1.5 km: none of Tampere's, Espoo's...
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("Helsingin Islamilainen Yhdyskunta", text(first, R.id.tv_mosquee_titre1));
        // The distance is shown in metres, prefixed with "~", and the list runs nearest first.
        assertEquals("~105 m", text(first, R.id.tv_mosquee_radius));
        assertEquals("Suomen Islam-seurakunta", text(second, R.id.tv_mosquee_titre1));
        assertEquals("Fredrikinkatu 33 A, Helsinki", text(second, R.id.tv_mosquee_titre2));
        assertEquals(View.GONE, activity.findViewById(R.id.mosque_nofound).getVisibility());
    }

    @Test
    public void aFixFarFromAnyMosqueSaysNoneWasFound() throws Exception {
        NearbyMosque activity = search(65.0121, 25.4651); // Oulu
        TextView none = activity.findViewById(R.id.mosque_nofound);

        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(activity.getString(R.string.mosque_nofound), none.getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listmosquees)).getAdapter().getCount());
    }

    @Test
    public void aMosqueTappedShowsTheWalkingRouteAndItsDistance() throws Exception {
        NearbyMosque list = search(60.1690, 24.9390);
        ((ListView) list.findViewById(R.id.listmosquees)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The route screen is built with exactly the intent the list produced.
        ShowMaps activity = Robolectric.buildActivity(ShowMaps.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        drain(); // the driving route, drawn first
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.imgbtn_showmap_walk_mode).performClick();
        drain();

        // After switching to walking there are two markers, the start and the mosque, and one
        // polyline, so only one route is drawn at a time.
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(1, map[0].getPolylines().size());
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        // The route starts at the fix's latitude and ends at the mosque's longitude, within 1e-5
        // degrees.
        assertEquals(60.1690, route.get(0).latitude, 1e-5);
        assertEquals(24.9368, route.get(route.size() - 1).longitude, 1e-5);
        // The screen shows the route's distance and time as "740 m" and "8 min".
        assertEquals("740 m", ((TextView) activity.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("8 min", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void aFixAfterLeavingTheScreenAndComingBackIsSearched() throws Exception {
        ActivityController<NearbyMosque> screen = Robolectric.buildActivity(NearbyMosque.class).setup();
        screen.pause(); // e.g. to the location settings and back: no GPS meanwhile
        // While paused, the screen holds no GPS listener.
        assertTrue(shadowOf((LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        screen.stop().restart().start().resume();
        // The same resumed activity is searched, so a fix after coming back must still reach it.
        ListView list = search(screen.get(), 60.1690, 24.9390).findViewById(R.id.listmosquees);

        assertEquals(2, list.getAdapter().getCount());
    }
}
