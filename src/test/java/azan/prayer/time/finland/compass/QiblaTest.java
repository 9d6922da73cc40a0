/*
 * Checks the compass screen for Helsinki: the Qibla bearing text, a beep started once readings
 * from fake accelerometer and magnetometer put the phone's heading on that bearing, and the map
 * screen, which must show a marker for the user and one for the Kaaba, joined by a continuous
 * chain of polylines.
 */
package azan.prayer.time.finland.compass;

import azan.prayer.time.finland.TestLocation;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import azan.prayer.time.finland.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

    /** Helsinki, as the location dialogs store it */
    @Before
    public void setUp() {
        TestLocation.helsinki();
    }

    @Test
    public void helsinkiFacesTheQiblaAt158DegreesAndThePhoneBeepsWhenPointedThere() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The beep resource is registered by its id, in the same Uri form the player is given,
        // with a 100 ms length so it can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.beep_qibla),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors must exist before the activity starts so it has something to listen to.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        Compass compass = Robolectric.setupActivity(Compass.class);
        String qibla = ((TextView) compass.findViewById(R.id.tv_qibla_deg_ville)).getText().toString();
        // The label is "Qibla: " followed by a number that may use a comma as decimal separator;
        // it must be 158 within one degree.
        assertEquals(158, Double.parseDouble(qibla.replace("Qibla: ", "").replace(',', '.')), 1);
        // The beep is expected to be prepared when the screen opens, before any sensor reading.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(compass.beep).getState());

        // flat, screen up, its top turned 158.5 degrees from magnetic north
        double heading = Math.toRadians(158.5);
        // Gravity entirely on z means the phone lies flat, screen up.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        Thread.sleep(50);
        // The horizontal field (-30 sin h, 30 cos h) points along y when h is 0, north straight up
        // the screen; with h = 158.5 degrees it turns the phone's top to that heading, and -40 on
        // z is the field's vertical part.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                .setValues(new float[]{(float) (-30 * Math.sin(heading)), (float) (30 * Math.cos(heading)), -40}).build());
        // 158.5 degrees lies within a degree of the Qibla bearing, so the beep must be playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(compass.beep).getState());
    }

    @Test
    public void theMapShowsTheUserTheKaabaAndTheLineBetween() {
        Compass compass = Robolectric.setupActivity(Compass.class);
        compass.findViewById(R.id.imgbtn_showmap_qibla).performClick();
        Intent intent = shadowOf(compass).getNextStartedActivity();
        // The map screen is built from the intent the map button started.
        QiblaOnMap qiblaOnMap = Robolectric.buildActivity(QiblaOnMap.class, intent).setup().get();
        // Idling runs the fragment and map work posted while the activity was set up.
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array lets the anonymous callback store the map for the test.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) qiblaOnMap.getSupportFragmentManager().findFragmentById(R.id.qibla_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // The second idle delivers onMapReady, so map[0] is set before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // Marker 0 is expected at the user in Helsinki and marker 1 at the Kaaba.
        assertEquals(2, map[0].getMarkers().size());
        assertNear(60.1699, 24.9384, map[0].getMarkers().get(0).getPosition());
        assertNear(21.4225, 39.8262, map[0].getMarkers().get(1).getPosition());
        List<Polyline> line = map[0].getPolylines();
        assertNear(60.1699, 24.9384, line.get(0).getPoints().get(0));
        // Each segment must start where the previous one ended, so the line runs unbroken from the
        // user to the Kaaba.
        for (int i = 1; i < line.size(); i++) {
            assertEquals(line.get(i - 1).getPoints().get(1), line.get(i).getPoints().get(0));
        }
        assertNear(21.4225, 39.8262, line.get(line.size() - 1).getPoints().get(1));
    }

    private static void assertNear(double lat, double lon, LatLng p) {
        // 1e-4 degrees is about eleven metres of latitude.
        assertEquals(lat, p.latitude, 1e-4);
        assertEquals(lon, p.longitude, 1e-4);
    }
}
