/*
 * Draws the great-circle route from the user's position to a fixed Kaaba coordinate on a Google
 * map. While compass mode is on, it turns both the map camera and an overlay image to follow the
 * device heading. The start position comes from intent extras in onCreate, and onMapReady later
 * stores the map, builds the marker icons, wires the buttons and draws markers and path through
 * initMap. Sensor listeners are added in onResume and removed in onPause. Each reading passes
 * through northdegree, which fuses accelerometer and magnetometer data held in shared arrays, and
 * onSensorChanged throttles the text and camera updates from it; a long press moves the user
 * marker and redraws the path.
 */
package azan.prayer.time.finland.compass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.ui.settings.activities.FragmentActivityLocale;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.NumberFormat;
import java.util.Locale;

public class QiblaOnMap extends FragmentActivityLocale implements OnMapReadyCallback, SensorEventListener {

    /* views */
    private ImageButton btn_compass_active, btn_go_kaaba, btn_myloc, imgbtn_satellit_mode;
    private RelativeLayout qibla_onmap_compass_layer;
    private ImageView img_layer_qibla_onmap;
    /* variables */
    private long lastUpdate_degree, lastUpdate_layer = 0;
    /**
     * Starts true, is flipped by the compass button and is cleared by the Kaaba and my-location
     * buttons; onSensorChanged turns the camera and overlay only while it is true.
     */
    private boolean is_compass_active = true;
    /**
     * Start angle of the next overlay RotateAnimation; onSensorChanged sets it to the negated
     * heading after every reading, including readings the 300 ms throttle skips.
     */
    private float currentDegree_layer = 0f;
    /**
     * Latest accelerometer and magnetometer vectors; each event overwrites only the array for its
     * own sensor type, and getRotationMatrix always reads both, so one sensor's values are
     * combined with the other's last known values.
     */
    private final float[] mGData = new float[3];
    private final float[] mMData = new float[3];
    /**
     * 16 floats is the 4x4 matrix form accepted by getRotationMatrix and remapCoordinateSystem; mR
     * is remapped in place twice per reading.
     */
    private final float[] mR = new float[16];
    private final float[] mI = new float[16];
    /**
     * Receives azimuth, pitch and roll in radians from getOrientation; only the azimuth at index 0
     * is read.
     */
    private final float[] mOrientation = new float[3];
    private RotateAnimation ra_layer;
    private double user_latitude, user_longitude;
    private NumberFormat fnumbr1;
    Typeface face;
    private GoogleMap mMap;
    private MarkerOptions myMarker, kaabaMarker;
    private BitmapDescriptor mylocation_icon, kaaba_icon;
    /**
     * kaabaloc is fixed in onCreate, while myLoc_LatLng is replaced on a long press and feeds the
     * path, the my-location zoom, the compass camera target and the qibla bearing.
     */
    private LatLng kaabaloc, myLoc_LatLng;
    TextView tv_degree_qibla_onmap;

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qibla_show_maps);

        Intent in = getIntent();
        // Missing extras default to 0, which puts the user at latitude 0, longitude 0.
        user_latitude = in.getDoubleExtra("user_latitude", 0);
        user_longitude = in.getDoubleExtra("user_longitude", 0);
        kaabaloc = new LatLng(21.42251475036138, 39.82618611305952);
        myLoc_LatLng = new LatLng(user_latitude, user_longitude);

        // French formatting uses a comma as decimal separator, and one fraction digit turns 87.26
        // into "87,3".
        fnumbr1 = NumberFormat.getInstance(Locale.FRENCH);
        fnumbr1.setMaximumFractionDigits(1);

        // The map arrives later through onMapReady; until then mMap is null, which is why the zoom
        // methods test it, whereas initMap and longClickInit assume it is already set.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.qibla_map);
        mapFragment.getMapAsync(this);

        face = Typeface.createFromAsset(getAssets(), "digital_7mi.ttf");
        tv_degree_qibla_onmap = (TextView) this.findViewById(R.id.tv_degree_qibla_onmap);
        tv_degree_qibla_onmap.setTypeface(face);

        qibla_onmap_compass_layer = (RelativeLayout) this.findViewById(R.id.qibla_onmap_compass_layer);
        img_layer_qibla_onmap = (ImageView) this.findViewById(R.id.img_layer_qibla_onmap);
        imgbtn_satellit_mode = (ImageButton) this.findViewById(R.id.imgbtn_satellit_mode);
        btn_compass_active = (ImageButton) this.findViewById(R.id.btn_compass_active);
        btn_go_kaaba = (ImageButton) this.findViewById(R.id.btn_go_kaaba);
        btn_myloc = (ImageButton) this.findViewById(R.id.btn_myloc);
    }

    /**
     * Builds bounds that include each marker position and animates the camera to fit them; at
     * least one marker is needed so the builder has a point to build from.
     */
    public void zoomToFitMarkers(MarkerOptions... args) {
        if (mMap == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (MarkerOptions markerOpt : args) {
            builder.include(markerOpt.getPosition());
        }

        LatLngBounds bounds = builder.build();

        // Width and height are the pixel size of the area the bounds are fitted into, with 5
        // pixels of padding.
        int width = 25;
        int height = 25;
        int padding = 5;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        mMap.animateCamera(cu);
    }

    /**
     * Two-stage flight: zoom out to level 1 over Kaaba in 2000 ms, then zoom in to 17 in another
     * 2000 ms from onFinish; if the first stage is cancelled by another camera move, onCancel does
     * nothing and the second stage never runs.
     */
    public void zoomToKaaba() {
        if (mMap == null) {
            return;
        }
        CameraPosition cameraPosition = new CameraPosition.Builder().target(kaabaloc) // Sets the center of the map to the Kaaba
                .zoom(1).build(); // Creates a CameraPosition from the builder
        mMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition), 2000,
                new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                                kaabaloc) // Sets the center of the map to the Kaaba
                                .zoom(17) // Sets the zoom
                                .build(); // Creates a CameraPosition from the builder
                        mMap.animateCamera(
                                CameraUpdateFactory.newCameraPosition(cameraPosition), 2000,
                                null);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    /**
     * Same two-stage pattern as zoomToKaaba but targets myLoc_LatLng and ends at zoom 13; onFinish
     * checks mMap again before the second animation.
     */
    public void zoomToMyLoc() {
        if (mMap == null) {
            return;
        }

        CameraPosition cameraPosition = new CameraPosition.Builder().target(myLoc_LatLng) // Sets the center of the map to my location
                .zoom(1).build(); // Creates a CameraPosition from the builder
        mMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition), 2000,
                new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        if (mMap == null) {
                            return;
                        }
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                                myLoc_LatLng) // Sets the center of the map to my location
                                .zoom(13) // Sets the zoom
                                .build(); // Creates a CameraPosition from the builder
                        mMap.animateCamera(
                                CameraUpdateFactory.newCameraPosition(cameraPosition), 2000,
                                new GoogleMap.CancelableCallback() {

                                    @Override
                                    public void onFinish() {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    /**
     * Works on the map passed in rather than mMap and uses the default animation duration.
     */
    public void zoomToLocation(GoogleMap myMap, int zoom_level, double latitude, double longitude) {
        // Create a LatLng object for the given location
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom in the Google Map
        myMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom_level).build()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so sensor callbacks only arrive while the activity is in the
        // foreground.
        registerListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
    }

    /**
     * Spherical midpoint of two points: for (0,0) and (0,90), lat1 and lat2 are 0, lon3 is PI/2,
     * Bx is 0 and By is 1, so lat3 = atan2(0, sqrt(2)) = 0 and lon3f = atan2(1, 1) = PI/4, giving
     * (0,45).
     */
    public LatLng midpoint(LatLng p1, LatLng p2) {
        double lat1 = Math.toRadians(p1.latitude);
        double lon1 = Math.toRadians(p1.longitude);

        double lat2 = Math.toRadians(p2.latitude);

        double lon3 = Math.toRadians(p2.longitude - p1.longitude);

        double Bx = Math.cos(lat2) * Math.cos(lon3);
        double By = Math.cos(lat2) * Math.sin(lon3);

        double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2),
                Math.sqrt((Math.cos(lat1) + Bx) * (Math.cos(lat1) + Bx) + By * By));
        // The normalisation maps, for example, 190 degrees to (190+540) mod 360 - 180 = -170; lon1
        // and the atan2 term each lie in [-PI, PI], so the sum plus 3 PI stays positive and Java's
        // % keeps the right sign.
        double lon3f = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);
        // normalise longitude to [-PI, PI)
        lon3f = (lon3f + 3 * Math.PI) % (2 * Math.PI) - Math.PI;

        return new LatLng(Math.toDegrees(lat3), Math.toDegrees(lon3f));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so the zoom methods and updateCamera stop skipping their work.
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLoc_LatLng, 13), 2000, null);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The icons have to exist before initMap at the end of this method, because the markers it
        // adds use them.
        mylocation_icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons(R.drawable.pin_qibla_map, 30, 50));
        kaaba_icon = BitmapDescriptorFactory.fromBitmap(resizeMapIcons(R.drawable.kaaba, 40, 40));

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng arg0) {
            }
        });

        // A long press moves the user marker to the pressed point and redraws the path from there.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latlng) {
                longClickInit(latlng);
            }
        });

        imgbtn_satellit_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between normal and satellite map types and swaps the button image to
                // match.
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    imgbtn_satellit_mode.setImageResource(R.drawable.btn_map_mode);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    imgbtn_satellit_mode.setImageResource(R.drawable.btn_sat_mode);
                }
            }
        });
        btn_compass_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning compass mode on redraws the markers and path through initMap and shows
                // the overlay; sensor readings then drive the camera again.
                is_compass_active = !is_compass_active;
                if (is_compass_active) {
                    initMap();
                    btn_compass_active.setImageResource(R.drawable.btn_compass_active);
                    qibla_onmap_compass_layer.setVisibility(View.VISIBLE);

                } else {
                    btn_compass_active.setImageResource(R.drawable.btn_compass_desactive);
                    qibla_onmap_compass_layer.setVisibility(View.INVISIBLE);
                }
            }
        });
        btn_go_kaaba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compass mode is switched off before zooming, otherwise the next sensor-driven
                // updateCamera would start a new camera animation and interrupt the zoom.
                btn_compass_active.setImageResource(R.drawable.btn_compass_desactive);
                is_compass_active = false;
                qibla_onmap_compass_layer.setVisibility(View.INVISIBLE);
                zoomToKaaba();
            }
        });
        btn_myloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_compass_active.setImageResource(R.drawable.btn_compass_desactive);
                is_compass_active = false;
                qibla_onmap_compass_layer.setVisibility(View.INVISIBLE);

                // Markers and path are redrawn at the current myLoc_LatLng before flying there.
                initMap();
                zoomToMyLoc();

            }
        });

        initMap();
    }

    /**
     * Clears every marker and polyline, halts any running camera animation, then re-adds both
     * markers and the path; needs mMap and both icons to be set already.
     */
    public void initMap() {
        mMap.clear();
        mMap.stopAnimation();
        // Anchor (0.5, 1) puts the bottom centre of the pin on the location, while the Kaaba icon
        // at 306 is centred on its point.
        myMarker = new MarkerOptions().icon(mylocation_icon).title("Vous êtes ici").anchor(0.5f, 1).position(
                myLoc_LatLng);
        mMap.addMarker(myMarker);

        kaabaMarker = new MarkerOptions().icon(kaaba_icon).title("Kaaba (Makkah)").anchor(0.5f, 0.5f).position(kaabaloc);
        mMap.addMarker(kaabaMarker);

        drawPath(myLoc_LatLng, kaabaloc, 6);
    }

    public void longClickInit(LatLng latlng) {
        mMap.clear();
        // Replacing myLoc_LatLng makes later qibla checks, camera moves and the path all use the
        // pressed point instead of the intent position.
        myLoc_LatLng = latlng;
        myMarker = new MarkerOptions().icon(mylocation_icon).title("Vous êtes ici").anchor(0.5f, 1).position(
                myLoc_LatLng);
        mMap.addMarker(myMarker);

        kaabaMarker = new MarkerOptions().icon(kaaba_icon).title("Kaaba (Makkah)").anchor(0.5f, 0.5f).position(kaabaloc);
        mMap.addMarker(kaabaMarker);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(myMarker.getPosition());
        drawPath(myLoc_LatLng, kaabaloc, 6);

    }

    // Draws the great-circle path by recursive midpoint subdivision
    public void drawPath(LatLng a, LatLng b, int n) {
        // n counts the remaining halvings, so n = 6 adds 2^6 = 64 straight red polylines whose
        // endpoints all lie on the great circle.
        if (n == 0) {
            mMap.addPolyline(new PolylineOptions().add(a, b).width(4).color(Color.RED));
        } else {
            LatLng c = midpoint(a, b);
            drawPath(a, c, n - 1);
            drawPath(c, b, n - 1);
        }
    }

    /**
     * Decodes the drawable at full size and scales it to the exact pixel size without filtering.
     */
    public Bitmap resizeMapIcons(int icon_int, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), icon_int);
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    /**
     * One listener receives both sensors at game rate; northdegree tells them apart by sensor
     * type.
     */
    private void registerListeners() {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mfSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sm.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_GAME);
        sm.registerListener(this, mfSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    private void unregisterListeners() {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mfSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sm.unregisterListener(this, aSensor);
        sm.unregisterListener(this, mfSensor);
    }

    public double northdegree(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] currentData;
        // Readings from any other sensor type leave the shared arrays untouched and yield 0.
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                currentData = mGData;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                currentData = mMData;
                break;
            default:
                return 0.0;
        }

        for (int i = 0; i < 3; i++) {
            currentData[i] = event.values[i];
        }

        SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
        // The two remaps reorient the device axes before getOrientation, so the azimuth refers to
        // the remapped frame rather than the phone lying flat.
        SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_X, SensorManager.AXIS_Z, mR);
        SensorManager.remapCoordinateSystem(mR, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mR);
        SensorManager.getOrientation(mR, mOrientation);

        float rad = mOrientation[0];

        // 57.29578 is 180/PI; the azimuth lies in [-180, 180] degrees, so adding 270 and taking
        // mod 360 gives [0, 360), e.g. -90 becomes 180 and 0 becomes 270.
        double degrees = rad * 57.29578f * 1.0;
        degrees = (degrees + 180 + 90) % 360;

        return degrees;

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float degree = (float) northdegree(event);
        if (Math.abs(degree) > 360) {
            return;
        }

        long actualTime = System.currentTimeMillis();
        long delta_time_layer = actualTime - lastUpdate_layer;

        // The heading text updates at most once per second; both angles are truncated to integers,
        // so 57.9 and a qibla bearing of 57.2 both give 57 and turn the text green.
        if ((actualTime - lastUpdate_degree) > 1000) {
            lastUpdate_degree = actualTime;
            tv_degree_qibla_onmap.setText(fnumbr1.format(degree) + "°");
            int azimute = (int) degree;
            // The qibla bearing from north is computed by QiblaDirectionCalculator for
            // myLoc_LatLng on each refresh, so a long-press move takes effect at once.
            int q_angle_northfrom = (int) QiblaDirectionCalculator.getQiblaDirectionFromNorth(myLoc_LatLng.latitude, myLoc_LatLng.longitude);
            if ((Math.abs(azimute - q_angle_northfrom)) == 0) {
                tv_degree_qibla_onmap.setTextColor(Color.GREEN);
            } else {
                tv_degree_qibla_onmap.setTextColor(Color.BLACK);
            }
        }

        // Camera and overlay rotate at most every 300 ms and only in compass mode;
        // lastUpdate_layer advances only when that work actually runs.
        if (delta_time_layer > 300) {
            if (is_compass_active) {
                lastUpdate_layer = actualTime;
                updateCamera(degree);
                // Negating the heading turns the overlay the same way the map turns when its
                // camera bearing is set to the heading; the 300 ms duration matches the throttle
                // and fillAfter keeps the final angle.
                ra_layer = new RotateAnimation(currentDegree_layer, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                if (ra_layer != null && img_layer_qibla_onmap != null) {
                    ra_layer.setDuration(300);
                    ra_layer.setFillAfter(true);
                    img_layer_qibla_onmap.startAnimation(ra_layer);
                }
            }
        }
        currentDegree_layer = -degree;


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Recentres on myLoc_LatLng at zoom 16 with the heading as bearing over 300 ms, matching the
     * sensor throttle; the null test covers sensor readings that arrive before onMapReady.
     */
    public void updateCamera(float bearing) {
        CameraPosition pos = new CameraPosition.Builder().target(myLoc_LatLng).bearing(bearing).zoom(16).build();
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 300, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {

                }
            });
        }

    }


}
