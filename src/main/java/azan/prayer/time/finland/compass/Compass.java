/*
 * Drives a qibla compass screen. onResume loads the saved location, shows the qibla bearing and
 * coordinates, and registers one listener for both the accelerometer and the magnetometer. onPause
 * unregisters it. Each sensor event goes through northdegree to get a heading, then
 * onSensorChanged throttles three updates: the degree text, the rotating background layer and the
 * qibla arrow. When the whole-degree heading matches the bearing, the screen switches to its
 * aligned look once and beeps or vibrates according to a three-state sound mode, which is saved in
 * Prefs.
 */
package azan.prayer.time.finland.compass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Compass extends ActivityLocale implements SensorEventListener {

    Context context;
    Geocoder localGeocoder;
    ImageView img_compass_arrow;
    SensorEventListener mGravityListener;
    float lastDegree = 0;
    double newDegree = 0;
    TextView txt_degree, tv_qibla_deg_ville, tv_qibla_lat, tv_qibla_lon;
    DecimalFormat df = new DecimalFormat("0.0");
    /**
     * End angle of the last arrow animation. It is used as the start angle of the next one, so
     * each rotation continues from where the arrow was left.
     */
    private float currentDegree = 0f;
    /**
     * Same role as currentDegree, but for the background layer animation.
     */
    private float currentDegree_layer = 0f;
    RelativeLayout layout_layer_jaun;

    /**
     * Loaded from Prefs on each resume. A value of 0 is treated as "no location", and the sensor
     * and text updates skip their work then.
     */
    double latitude = 0, longitude = 0;
    Address myAddresse = null;
    boolean waiting_Geo = false, is_GPS = false;
    /**
     * True while the heading is aligned with the qibla. It goes true at a whole-degree difference
     * of 0 and false only above 1, so a difference of exactly 1 keeps the current state instead of
     * flickering.
     */
    private boolean is_vert = false;
    /**
     * French-locale formats, so decimals use a comma. One allows up to 9 fraction digits for
     * coordinates, the other 1 for angles.
     */
    private NumberFormat fnumbr9, fnumbr1;
    protected int compass_arrow_vert = R.drawable.compass_arrow_vert, compass_layer_vert = R.drawable.compass_layer_vert, border_deg_vert = R.drawable.border_deg_vert;
    /**
     * Timestamps for the arrow (200 ms), degree text (1000 ms) and layer (30 ms) throttles in
     * onSensorChanged.
     */
    private long lastUpdate = 0;
    protected boolean is_animation_end = true;
    private long lastUpdate_degree, lastUpdate_layer = 0;
    private TextView txtv_degree;
    Typeface face;
    MediaPlayer beep;
    Location localLocation = new Location("");
    private ImageButton btn_qibla_sound;
    /**
     * Feedback mode on alignment: 0 plays the beep, 1 vibrates, 2 does nothing.
     */
    private int sound_type;
    Location localhere = new Location("");
    private Vibrator vibr;
    private long[] pattern;
    private ImageView img_layer, img_layer_vert;
    private RotateAnimation ra_layer;

    /**
     * Latest gravity and magnetic readings. They persist between events because each event carries
     * only one sensor's values, while getRotationMatrix needs both.
     */
    private final float[] mGData = new float[3];
    private final float[] mMData = new float[3];
    /**
     * 16 entries, so getRotationMatrix fills them as 4x4 matrices. mOrientation receives azimuth,
     * pitch and roll in radians.
     */
    private final float[] mR = new float[16];
    private final float[] mI = new float[16];
    private final float[] mOrientation = new float[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compass);

        context = this;

        fnumbr9 = NumberFormat.getInstance(Locale.FRENCH);
        fnumbr9.setMaximumFractionDigits(9);
        fnumbr1 = NumberFormat.getInstance(Locale.FRENCH);
        fnumbr1.setMaximumFractionDigits(1);
        tv_qibla_deg_ville = (TextView) findViewById(R.id.tv_qibla_deg_ville);
        tv_qibla_lat = (TextView) findViewById(R.id.tv_qibla_lat);
        tv_qibla_lon = (TextView) findViewById(R.id.tv_qibla_long);

        beep = MediaPlayer.create(this, R.raw.beep_qibla);

        vibr = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // No initial delay, then 100 ms of vibration. It is passed with repeat index -1, so it
        // plays once.
        pattern = new long[]{0, 100};

        face = Typeface.createFromAsset(this.getAssets(), "digital_7mi.ttf");
        layout_layer_jaun = (RelativeLayout) findViewById(R.id.layout_layer_jaun);
        img_compass_arrow = (ImageView) findViewById(R.id.image_qibla);
        img_layer = (ImageView) findViewById(R.id.img_layer);
        img_layer_vert = (ImageView) findViewById(R.id.img_layer_vert);

        txtv_degree = (TextView) findViewById(R.id.txtv_degree);
        txtv_degree.setTypeface(face);

        ImageButton info = (ImageButton) findViewById(R.id.btn_info_qibla_message);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent inte = new Intent(Compass.this, dialog_info.class);
                context.startActivity(inte);


            }
        });
        ImageButton btn_qibla_on_map = (ImageButton) findViewById(R.id.imgbtn_showmap_qibla);
        btn_qibla_on_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Compass.this, QiblaOnMap.class);
                // Sends the coordinates as read in the last onResume.
                i.putExtra("user_latitude", latitude);
                i.putExtra("user_longitude", longitude);
                context.startActivity(i);

            }
        });

        btn_qibla_sound = (ImageButton) findViewById(R.id.btn_qibla_sound);
        btn_qibla_sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cycles the mode 0, 1, 2, 0, and so on; the modulo wraps 3 back to 0.
                sound_type = sound_type + 1;
                sound_type = sound_type % 3;
                soundType(sound_type);
            }
        });
        // Restores the saved mode. soundType then sets the matching icon and writes the mode back.
        sound_type = Prefs.getPrefIntId(R.string.sound_compass_mode);
        soundType(sound_type);
    }

    /**
     * The icon is picked from the sound_type field while the argument is what gets stored. Both
     * callers pass the field itself, so the two agree.
     */
    public void soundType(int sound_type) {
        if (this.sound_type == 0) btn_qibla_sound.setImageResource(R.drawable.btn_sound);
        if (this.sound_type == 1) btn_qibla_sound.setImageResource(R.drawable.btn_vibrate);
        if (this.sound_type == 2) btn_qibla_sound.setImageResource(R.drawable.btn_mute);
        Prefs.setPrefIntId(R.string.sound_compass_mode, sound_type);
    }

    /**
     * results[0] is the distance in metres. The array has three slots because distanceBetween can
     * also write the initial and final bearings.
     */
    public float getDistance(double lat1, double lng1, double lat2, double lng2) {


        float[] results = new float[3];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so a location changed elsewhere while this screen was hidden is
        // picked up.
        MyLocation location = Prefs.getPrefLocation();
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        registerListeners();

        showLatLon();
    }

    public void showLatLon() {
        // Needs both coordinates non-zero. Otherwise the text views keep whatever they showed
        // before.
        if (latitude != 0 && longitude != 0) {
            double bearing = QiblaDirectionCalculator.getQiblaDirectionFromNorth(latitude, longitude);
            tv_qibla_deg_ville.setText(Html.fromHtml("<b>Qibla:</b> " + fnumbr1.format(bearing)));
            tv_qibla_lat.setText(Html.fromHtml("<b>Lat:</b> " + fnumbr9.format(latitude) + "   (" + Utils.getLatitudeInDMS(latitude) + ")"));
            tv_qibla_lon.setText(Html.fromHtml("<b>Lon:</b> " + fnumbr9.format(longitude) + "   (" + Utils.getLongitudeInDMS(longitude) + ")"));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Registers this activity for both sensors at game rate. northdegree tells the two apart by
     * sensor type.
     */
    private void registerListeners() {
        SensorManager service = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor = service.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magneticSensor = service.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        service.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        service.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Called from onPause, so no sensor events arrive while the screen is not in the foreground.
     */
    private void unregisterListeners() {
        SensorManager service = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor = service.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magneticSensor = service.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        service.unregisterListener(this, accelerometerSensor);
        service.unregisterListener(this, magneticSensor);
    }

    /**
     * True when the angles differ by more than half a degree in either direction around the 0/360
     * wrap. For example, 359.8 and 0.1 give 359.7, which is not below 359.5, so the result is
     * false.
     */
    public boolean isDeltaDegreeEnough(float d1, float d2) {

        double deltaDegree = Math.abs(d1 - d2) % 360;

        if (deltaDegree > 0.5 && deltaDegree < 359.5)
            return true;
        else
            return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        long curTime = System.currentTimeMillis();
        float degree = (float) northdegree(event);
        lastDegree = degree;
        // Discards headings outside the expected range before anything is drawn.
        if (Math.abs(degree) > 360) return;
        // Without a location there is no bearing to compare against, so nothing is drawn.
        // lastDegree is still updated above.
        if (latitude == 0 && longitude == 0) return;
        // The degree text changes at most about once a second, so the number stays readable.
        if ((curTime - lastUpdate_degree) > 1000) {
            // saves the current time
            lastUpdate_degree = curTime;
            txtv_degree.setText(fnumbr1.format(degree) + "\u00B0");
        }
        // Rotates the layer against the heading. The 1 ms duration with fillAfter makes it snap
        // to, and stay at, the new angle.
        if ((curTime - lastUpdate_layer) > 30) {
            // saves the current time
            lastUpdate_layer = curTime;
            localhere.setLatitude(latitude);
            localhere.setLongitude(longitude);

            double bearing = QiblaDirectionCalculator.getQiblaDirectionFromNorth(latitude, longitude);

            ra_layer = new RotateAnimation(
                    currentDegree_layer,
                    -degree,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            ra_layer.setDuration(1);
            ra_layer.setFillAfter(true);
            if (longitude != 0 && latitude != 0) {
                img_layer.startAnimation(ra_layer);
                img_layer_vert.startAnimation(ra_layer);

                // Both values are truncated to whole degrees before subtracting. For example,
                // heading 45.9 and bearing 45.2 give 0, which counts as aligned, while 47.0 and
                // 45.2 give 2.
                int diff_bear = ((int) degree - (int) bearing);
                // The is_vert check makes the beep or vibration fire once per alignment, not on
                // every event.
                if (Math.abs(diff_bear) == 0 && !is_vert) {
                    is_vert = true;

                    layout_layer_jaun.setVisibility(View.INVISIBLE);
                    if (sound_type == 0) beep.start();
                    if (sound_type == 1)
                        vibr.vibrate(pattern, -1);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            img_compass_arrow.setImageResource(compass_arrow_vert);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        public void run() {
                            txtv_degree.setTextColor(getResources().getColor(R.color.color_rest_time_main));
                        }
                    });
                }
                if (Math.abs(diff_bear) > 1 && is_vert) {
                    is_vert = false;
                    layout_layer_jaun.setVisibility(View.VISIBLE);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            img_compass_arrow.setImageResource(R.drawable.compass_arrow_jaun);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        public void run() {
                            txtv_degree.setTextColor(getResources().getColor(R.color.color_rest_time_main_after));
                        }
                    });

                }
            }
            // Updated even when the location check above fails, so the next animation starts from
            // this angle.
            currentDegree_layer = -degree;
        }

        // The 200 ms throttle matches the 200 ms animation, so consecutive arrow rotations roughly
        // join end to end.
        if ((curTime - lastUpdate) > 200) {

            lastUpdate = curTime;
            localhere.setLatitude(latitude);
            localhere.setLongitude(longitude);


            double bearing = QiblaDirectionCalculator.getQiblaDirectionFromNorth(latitude, longitude);

            // Heading minus bearing, with the arrow turned by its negative so it points at the
            // qibla. For example, heading 100 and bearing 60 give 40, so the arrow ends at -40.
            float headingFromQibla = (float) (degree - bearing);
            RotateAnimation ra = new RotateAnimation(
                    currentDegree,
                    -headingFromQibla,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            ra.setDuration(200);
            ra.setInterpolator(new LinearInterpolator());
            ra.setFillEnabled(true);
            ra.setFillAfter(true);

            if (longitude != 0 && latitude != 0) {
                // The sum is the size of the jump from the previous angle. For example, going from
                // -355 to -5 gives |-355 + 5| = 350, so that animation is skipped rather than spun
                // nearly a full turn, while currentDegree still moves to the new angle.
                if (Math.abs(currentDegree + headingFromQibla) < 320) {

                    img_compass_arrow.clearAnimation();
                    img_compass_arrow.startAnimation(ra);
                }
            }
            currentDegree = -headingFromQibla;
        }
    }

    public double northdegree(SensorEvent mSensorEvent) {

        final int sensorType = mSensorEvent.sensor.getType();
        float[] data;
        // Only accelerometer and magnetometer events update a buffer. Any other type returns 0
        // without touching state.
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                data = mGData;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                data = mMData;
                break;
            default:
                // we should not be here.
                return 0;
        }
        for (int i = 0; i < 3; i++)
            data[i] = mSensorEvent.values[i];

        // Combines the latest stored readings of both sensors, so an event from one sensor is
        // paired with the last value of the other.
        SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
        // Two remaps applied in sequence, in place on mR, before the orientation is taken.
        SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_X,
                SensorManager.AXIS_Z, mR);
        SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_Y,
                SensorManager.AXIS_MINUS_X, mR);

        SensorManager.getOrientation(mR, mOrientation);
        SensorManager.getInclination(mI);

        // The mOrientation vector contains the azimuth, pitch and
        // roll.

        double yaw = (mOrientation[0] * 57.29578f);
        // Radians become degrees via 57.29578, then 270 is added and the result wrapped into 0 to
        // 360. For example, an azimuth of 0 yields 270 and an azimuth of -180 yields 90.
        yaw += 180.0;
        yaw += 90.0;
        yaw %= 360;

        return yaw;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the MediaPlayer created in onCreate.
        if (beep != null) beep.release();
    }


}
