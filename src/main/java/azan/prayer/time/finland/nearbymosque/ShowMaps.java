/*
 * Shows the user's position and one selected mosque on a Google map and draws a route between
 * them. onCreate reads the user's coordinates and a serialized map of place fields from the
 * launching Intent, then asks for the map asynchronously. onMapReady places both markers, wires
 * the map-type and driving/walking buttons, and starts a driving route request through
 * GetRotueListTask. The task reports back to OnDirectionListReceived, which fills the distance and
 * time labels and draws the polyline. On the first route it also flies the camera from start to
 * destination. A mode switch sets isAnimateCamera, clears the map, re-adds the markers and
 * requests a new route, so later routes skip the fly-over.
 */
package azan.prayer.time.finland.nearbymosque;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.ui.settings.activities.FragmentActivityLocale;
import azan.prayer.time.finland.utils.Utils;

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

import java.util.HashMap;
import java.util.List;

public class ShowMaps extends FragmentActivityLocale implements
		OnMapReadyCallback,
		GMapV2Direction.DirecitonReceivedListener {


	public static String KEY_REFERENCE = "reference";
	public static String KEY_NAME = "name";
	public static String KEY_VICINITY = "vicinity";

	/**
	 * Place fields read in onMapReady: "lieu", "name", "mosq_lat" and "mosq_lon"; the two
	 * coordinates must parse as doubles or Double.valueOf throws NumberFormatException.
	 */
	HashMap<String, String> hashmap;
	private TextView tv_distance, tv_time;
	private LatLng startPosition, destinationPosition;

    private ImageButton btn_car_mode,btn_walking_mode, btn_carte_mode;
	/**
	 * True while the normal map type is shown; the button then shows the satellite icon, and each
	 * click flips both together.
	 */
	private boolean is_carte_mode = true;
    /**
     * Stays false until the user changes route mode; OnDirectionListReceived runs its camera
     * fly-over only while it is false, so the fly-over plays only for the first route.
     */
    private boolean isAnimateCamera = false;
    /**
     * Tracks the current route mode so that each mode button reacts only when the mode actually
     * changes, avoiding a duplicate route request.
     */
    protected boolean is_car_mode = true;

	private double mosquee_latitude, mosquee_longitude, user_latitude, user_longitude;

    private GoogleMap mMap;
	private MarkerOptions myMarker;
	private MarkerOptions mosqueeMarker;
    CameraUpdate boundsCameraUpdate;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_maps_mosquee);

		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_time = (TextView) findViewById(R.id.tv_time);
		Intent i = getIntent();

		// Missing extras default to 0.0, which would centre the map and the start of the route at
		// latitude and longitude zero.
		user_latitude = i.getDoubleExtra("user_latitude", 0.0);
		user_longitude = i.getDoubleExtra("user_longitude", 0.0);
		hashmap = (HashMap<String, String>) i.getSerializableExtra("near_places");


        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // All map work waits for onMapReady, so mMap stays null until that callback runs.
        fragment.getMapAsync(this);

	}



	@Override
	public void onMapReady(GoogleMap googleMap) {



        mMap = googleMap;

        // The buttons are wired here, not in onCreate, because their handlers use mMap, which
        // exists only from this point.
        btn_carte_mode = (ImageButton) findViewById(R.id.imgbtn_showmap_carte_mode);
        btn_carte_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (is_carte_mode) {
                    btn_carte_mode.setImageResource(R.drawable.carte_mode);
                    is_carte_mode = false;
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    btn_carte_mode.setImageResource(R.drawable.satellite_mode);
                    is_carte_mode = true;
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });



        btn_car_mode = (ImageButton) findViewById(R.id.imgbtn_showmap_car_mode);
        btn_walking_mode = (ImageButton) findViewById(R.id.imgbtn_showmap_walk_mode);

        btn_car_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!is_car_mode) {
                    is_car_mode = true;
                    isAnimateCamera = true;
                    // clear() removes the markers and the old polyline, so the stored
                    // MarkerOptions are re-added and only the route itself is replaced.
                    mMap.clear();

                    mMap.addMarker(myMarker);
                    mMap.addMarker(mosqueeMarker);


                    btn_car_mode.setBackgroundResource(R.color.color_bg_btn_mode_showmap);
                    btn_walking_mode.setBackgroundResource(R.color.color_transpart);

                    // route mode 1: driving
                    new GetRotueListTask(ShowMaps.this, startPosition, destinationPosition, 1, ShowMaps.this).execute();
                }
            }
        });

        btn_walking_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is_car_mode) {
                    is_car_mode = false;
                    isAnimateCamera = true;
                    mMap.clear();

                    mMap.addMarker(myMarker);
                    mMap.addMarker(mosqueeMarker);


                    btn_car_mode.setBackgroundResource(R.color.color_transpart);
                    btn_walking_mode.setBackgroundResource(R.color.color_bg_btn_mode_showmap);
                    // route mode 2: walking
                    new GetRotueListTask(ShowMaps.this, startPosition, destinationPosition, 2, ShowMaps.this).execute();
                }
            }
        });

        LatLng updatePosition = new LatLng(user_latitude,user_longitude);

        // Starts at zoom 13 on the user; the route callback later moves the camera again.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(updatePosition, 13));
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        BitmapDescriptor bitmapUser = BitmapDescriptorFactory.fromResource(R.drawable.vous_pin);
        BitmapDescriptor bitmapMosq = BitmapDescriptorFactory.fromResource(R.drawable.mosque_pin);

        // anchor(0.5, 1) puts the bottom-centre of the pin image on the coordinate, so the pin's
        // tip marks the spot.
        myMarker = new MarkerOptions().icon(bitmapUser).title(
                Utils.getString(R.string.you_are_here)).anchor(0.5f, 1)
                .position(updatePosition);
        googleMap.addMarker(myMarker);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(myMarker.getPosition());

        String address = hashmap.get("lieu");
        String mosqueName = hashmap.get("name");
        mosquee_latitude = Double.valueOf(hashmap.get("mosq_lat"));
        mosquee_longitude = Double.valueOf(hashmap.get("mosq_lon"));

        mosqueeMarker = new MarkerOptions()
                .title(mosqueName)
                .anchor(0.5f, 1)
                .snippet(address)
                .position(new LatLng(mosquee_latitude, mosquee_longitude))
                .icon(bitmapMosq);

        googleMap.addMarker(mosqueeMarker);

        builder.include(mosqueeMarker.getPosition());
        boundsCameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);

		// These two positions feed every route request and the camera moves in the route callback.
		startPosition = new LatLng(user_latitude, user_longitude);
		destinationPosition = new LatLng(mosquee_latitude, mosquee_longitude);

		// The initial request uses mode 1 (driving), matching is_car_mode starting as true.
		new GetRotueListTask(this, startPosition,destinationPosition, 1, this).execute();

	}





    /**
     * change camera
     * */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback, boolean isAnimate) {
        // The isAnimate flag selects a 1 ms move when true and a 2000 ms animation when false. The
        // first-load chain passes true, then false, then false: it jumps to the start, animates
        // for 2 s to the destination, then animates for 2 s to fit both points.
        if (isAnimate) {
            mMap.animateCamera(update, 1, callback);
        } else {
            mMap.animateCamera(update, 2000, callback);
        }
    }







	@Override
	public void OnDirectionListReceived(List<LatLng> routePoints, String[] tabDistance) {

		if (routePoints != null) {

			// Indices used here are tabDistance[0] for display text, [1] for metres and [3] for
			// seconds. For example, 850 shows "850 m", while 1200 shows the provided text.
			int distanceInMeters = Integer.parseInt(tabDistance[1]);
			if (distanceInMeters >= 1000) {
				tv_distance.setText(tabDistance[0]);
			} else {
				tv_distance.setText(distanceInMeters + (" m"));
			}

			// Worked values: 45 gives "45 s", 1500 gives "25 min" and 5400 gives "1h 30min".
			// Integer division truncates, so 119 seconds shows "1 min".
			int durationInSeconds = Integer.parseInt((tabDistance[3]));
			if (durationInSeconds < 60) {
				tv_time.setText(durationInSeconds + (" s"));
			} else if (durationInSeconds < 3600) {

				tv_time.setText(durationInSeconds / 60 + " min");

			} else {
				int mins = (durationInSeconds / 60) % 60;
				int hours = (durationInSeconds / 3600) % 24;

				tv_time.setText(hours + "h " + mins + "min");

			}

			// Opaque red (ARGB 0xffff0000) line, 6 px wide, through every route point in order.
			PolylineOptions opts = new PolylineOptions().width(6).color(0xffff0000);

			for (int i = 0; i < routePoints.size(); i++) {
				opts.add(routePoints.get(i));
			}

			mMap.addPolyline(opts);

			// The start view is tilted 25 degrees and the destination view 50 degrees, both at
			// zoom 15.5 facing north.
			final CameraPosition mCPFrom = new CameraPosition.Builder().target(startPosition)
					.zoom(15.5f).bearing(0).tilt(25).build();

			final CameraPosition mCPTo = new CameraPosition.Builder().target(destinationPosition)
					.zoom(15.5f).bearing(0).tilt(50).build();

			/**
			 * camera moves from start to end position
			 * */
			if (!isAnimateCamera) {


				// Each camera step starts only from the previous step's onFinish, so the three
				// moves run in sequence; if a move is cancelled, the chain stops there.
				changeCamera(CameraUpdateFactory.newCameraPosition(mCPFrom), new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						changeCamera(CameraUpdateFactory.newCameraPosition(mCPTo), new GoogleMap.CancelableCallback() {
							@Override
							public void onFinish() {
								LatLngBounds bounds = new LatLngBounds.Builder()
										.include(startPosition)
										.include(destinationPosition).build();

								changeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), null, isAnimateCamera);
							}

							@Override
							public void onCancel() {
							}
						},isAnimateCamera);
					}

					@Override
					public void onCancel() {
					}
				}, true);
			}

		}
	}
}
