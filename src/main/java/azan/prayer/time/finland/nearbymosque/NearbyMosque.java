package azan.prayer.time.finland.nearbymosque;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.gps.GpsHelper;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NearbyMosque extends ActivityLocale implements
		GpsHelper.LocationChangedListener {

	
	private Location myLocation;
	
	private ListView lv;
	private TextView mosque_nofound;
	
	PlacesList nearPlaces;

	private NearbyMosque mContext;

	// Google Places
	GooglePlaces googlePlaces;

	// Location
	double latitude = 0.00;
	double longitude = 0.00;

	ArrayList<Map<String, String>> placesListItems = new ArrayList<Map<String, String>>();

	// Progress dialog
	ProgressDialog pDialog;

	// KEY Strings
	public static String KEY_REFERENCE = "reference";
	public static String KEY_NAME = "name";
	SeekBar seekBar_mosquee_radius;
	TextView  tv_mosquee_radius;
	ImageButton imageButton_mosuqee_search;
	private MosqueesAdapter adapter=null;
	private GpsHelper mGpsHelper;
	private AlertDialog.Builder builder;
	DecimalFormat df = new DecimalFormat("0.00");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mosquees_v2);
		mosque_nofound=(TextView)findViewById(R.id.mosque_nofound);
		mosque_nofound.setVisibility(View.GONE);
		mContext = this;
		builder = new AlertDialog.Builder(this);
		mGpsHelper = new GpsHelper(this);
		mGpsHelper.setmLocationListener(this);
		
	
		
		lv = (ListView) findViewById(R.id.listmosquees);

		// Getting listview click event
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Getting listitem
				HashMap<String, String> map = (HashMap<String, String>) placesListItems.get(position);

				Intent i = new Intent(getApplicationContext(), ShowMaps.class);
				// Items exist only after a search that had a non-null myLocation.
				i.putExtra("user_latitude", myLocation.getLatitude());
				i.putExtra("user_longitude", myLocation.getLongitude());
				i.putExtra("near_places", map);
				startActivity(i);

			}
		});
		tv_mosquee_radius=(TextView)findViewById(R.id.tv_mosquee_radius);
		seekBar_mosquee_radius=(SeekBar)findViewById(R.id.seekBar_mosquee_radius);
		imageButton_mosuqee_search=(ImageButton)findViewById(R.id.imageButton_mosuqee_search);
		imageButton_mosuqee_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadPlace();
				
			}
		});
		// The bar stores the search radius minus 100 m, so 0..9900 maps to 100..10000 m. Progress
		// 1400 is the 1500 m default.
		seekBar_mosquee_radius.setMax(9900);
		//by default 1500 m
		seekBar_mosquee_radius.setProgress(1400);
		// The French locale gives a comma as the decimal separator, so the default label reads
		// "1,50 km". It must match the format used in onProgressChanged.
		String radiusStr =String.format(new Locale( "fr"),"%.2f",1.5); 
		tv_mosquee_radius.setText(radiusStr+ " km");
		seekBar_mosquee_radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Same +100 offset as the search radius in doInBackground, so the label always
				// shows the radius actually queried. Progress 0 shows "100 m" and progress 900
				// shows "1,00 km".
				int valeurM=progress+100;
				
				String radiusStr ="";
				
				if(valeurM<1000)
					{
					 radiusStr =""+String.format(new Locale( "fr"),"%d",valeurM); 
					 tv_mosquee_radius.setText(radiusStr +" m");
					}
				else {
					radiusStr =String.format(new Locale( "fr"),"%.2f",valeurM/1000.0); 
					tv_mosquee_radius.setText(radiusStr  +" km");
				}
				
				
			}
		});
		
		
		checkPermission();
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause stopped the GPS
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED)
			mGpsHelper.start();
	}
	public void checkPermission()
	{
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// No explanation needed, we can request the permission.

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					10);

		} else {
			mGpsHelper.start();
			myLocation= mGpsHelper.getCurrentBestLocation();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 10 is the request code sent by checkPermission. A denied or dismissed request leaves the
		// GPS stopped.
		if ((requestCode == 10) && grantResults.length == 1
				&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			// You can use the API that requires the permission.
			mGpsHelper.start();
			myLocation= mGpsHelper.getCurrentBestLocation();
		}
	}
	 public void loadPlace(){
		 if (mGpsHelper.isGpsEnable()){
			new LoadPlaces().execute();
		 }else {
			 // Building the alertdialog
			 builder.setMessage(ArabicUtilities.reshapeSentence(Utils.getString(R.string.gps_disable_message)))
					 .setPositiveButton(ArabicUtilities.reshapeSentence(Utils.getString(R.string.ok)), new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							 startActivity(i);
						 }
					 }).setNegativeButton(ArabicUtilities.reshapeSentence(Utils.getString(R.string.cancel)), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 // cancel
				 }
			 });
			  AlertDialog alertDialog = builder.create();
			  alertDialog.show();
		 }
    }
	
	
	
	
	
	
	
		
	

	
	public ArrayList<Map<String, String>> buildData() {
		ArrayList<Map<String, String>> list =new ArrayList<Map<String, String>>();
					
		
		return list;
	}

	public void showPDialog(){
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(Html.fromHtml(Utils.getString(R.string.search_mosque)));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
	}
	
	/**
	 * Background Async Task to Load Google places
	 * */
	class LoadPlaces extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ConnectivityManager manager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        pDialog = new ProgressDialog(NearbyMosque.this);
	         
	        myLocation = mGpsHelper.getCurrentBestLocation();
    		if (myLocation != null) {
    			latitude = myLocation.getLatitude();
    			longitude = myLocation.getLongitude();
    		} 
    		
    		
    		// A 0,0 pair is treated as "no fix yet". The fields start at 0.00 and keep the last
    		// fix when getCurrentBestLocation returns null.
    		if((latitude == 0) && (longitude == 0))
	        {
	        	
	        	 if(!mGpsHelper.isGpsEnable()){//manual
	        		 // Building the alertdialog
		        	
		        	 builder.setMessage(ArabicUtilities.reshapeSentence(Utils.getString(R.string.gps_disable_message)))
		        	        .setPositiveButton(ArabicUtilities.reshapeSentence(Utils.getString(R.string.ok)), new DialogInterface.OnClickListener() {
		        	            public void onClick(DialogInterface dialog, int which) {
		        	                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
		        	        		startActivity(i);
		        	             }
		        	         }).setNegativeButton(ArabicUtilities.reshapeSentence(Utils.getString(R.string.cancel)), new DialogInterface.OnClickListener() {
		        	                 public void onClick(DialogInterface dialog, int which) {
		        	                	// cancel
		        	                }
		        	            });
		        	      AlertDialog alertDialog = builder.create();
		        	      alertDialog.show();
		        	
		        	 
				 }else  showPDialog();
	        	 	        	
	        	  
	        } else if(manager.getActiveNetworkInfo() != null && 
					manager.getActiveNetworkInfo().isAvailable() && manager.getActiveNetworkInfo().isConnectedOrConnecting()) {
	        	
				// Showing progress dialog
				showPDialog();
				// The list is emptied only on this path, before the request, so a new search
				// replaces the earlier results instead of appending to them.
				placesListItems.clear();
							
	        }else{
	        	Toast.makeText(mContext, Utils.getString(R.string.enable_internet), Toast.LENGTH_LONG).show();
	        	// Cancelling here keeps doInBackground from running, and onPostExecute is not
	        	// called for a cancelled task.
	        	cancel(true);
	        }
		}

		/**
		 * getting Places JSON
		 * 
		 * */
		protected Boolean doInBackground(String... args) {
			
			Utils.logd( "lat:" + latitude + " Lon:" + longitude );
			// The request is sent only when both coordinates are non-zero. Otherwise the result is
			// false and onPostExecute shows the "no places" toast.
			if(latitude != 0 && longitude != 0) 
	           {
				googlePlaces = new GooglePlaces();
	
				try {
					// Same offset as the label: progress 1400 sends a 1500 m radius.
					int radius=getProgessBar()+ 100;
					nearPlaces = googlePlaces.GetPlaceJson(latitude, longitude, radius);

					return true;

				} catch (Exception e) {
					e.printStackTrace();
				}
	           }
					return false;
		}

		/**
		 * After completing background task Dismiss the progress dialog and show
		 * the data in UI
		 * **/
		protected void onPostExecute(Boolean result) {
			// dismiss the dialog after getting all places
			if (pDialog!= null) {
				pDialog.dismiss();
			} 
			if(myLocation==null){
			Toast.makeText(
					mContext,
					Utils.getString(R.string.no_gps_coordinate) , Toast.LENGTH_LONG).show();
			}
			if (result && nearPlaces !=null && myLocation!=null) {
				// onPostExecute already runs on the UI thread, so this Runnable runs at once. The
				// list is therefore filled and sorted before the adapter is created or notified
				// below.
				runOnUiThread(new Runnable() {
					private double dist;

					public void run() {
					
						// Get json response status

						String status = nearPlaces.status;

						// Check for all possible status
						if(status==null){
							// With no status, the list keeps whatever it held before.
							return ;
						}
						if (status.equals("OK")) {
							// Successfully got places details
							if (nearPlaces.results != null) {
								// loop through each place
								for (Place p : nearPlaces.results) {
									HashMap<String, String> map = new HashMap<String, String>();

									map.put("name", p.name);
									map.put("lieu", p.vicinity);
									map.put("mosq_lat", Double.toString(p.lat));
									map.put("mosq_lon", Double.toString(p.lng));
									Location placeLocation = new Location("");	
									placeLocation.setLatitude(p.lat);
									placeLocation.setLongitude(p.lng);
									// Great-circle distance in metres. It is stored as text
									// because the map holds only strings, and CustomComparator
									// parses it back.
									dist = distance(myLocation, placeLocation);
									map.put("distance", Double.toString(dist));
									
									
									Utils.logd("Distance:"+ dist +" dist2:"+ myLocation.distanceTo(placeLocation));

									// adding HashMap to ArrayList
									placesListItems.add(map);
								}
								// Nearest mosque first.
								Collections.sort(placesListItems,new CustomComparator());
								
							}
						} else if (status.equals("ZERO_RESULTS")) {
							// Zero results found
							Log.d("Adan", "Sorry no places found. Try to change the types of places");
						} else if (status.equals("UNKNOWN_ERROR")) {
							Log.d("Adan", "Sorry unknown error occured.");
						} else if (status.equals("OVER_QUERY_LIMIT")) {
							Log.d("Adan", "Sorry query limit to google places is reached");
						} else if (status.equals("REQUEST_DENIED")) {
							Log.d("Adan", "Sorry error occured. Request is denied");
						} else if (status.equals("INVALID_REQUEST")) {
							Log.d("Adan", "Sorry error occured. Invalid Request");
						} else {
							Log.d("Adan", "Sorry error occured.");
						}
					}
				});	
				
				 if(adapter==null)
				 {
					adapter = new MosqueesAdapter(NearbyMosque.this, placesListItems);
					lv.setAdapter(adapter);
				 }else{
					 runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
								lv.invalidateViews();
								lv.refreshDrawableState();
								lv.requestLayout();
							}
					 });
					
				 }
				 // The "not found" label is updated only after a search that had a location and a
				 // result.
				 if(placesListItems.size()==0){
					 mosque_nofound.setVisibility(View.VISIBLE);
				 }else{
					 mosque_nofound.setVisibility(View.GONE);
				 }
				 
			}else{
				 Toast.makeText(mContext, Utils.getString(R.string.no_places_found), Toast.LENGTH_LONG).show();
			}//end nearplaces
		}
	}

	public int getProgessBar()
	{
		return seekBar_mosquee_radius.getProgress();
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while the activity is hidden. onResume restarts them if the
		// permission is still granted.
		mGpsHelper.stop();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onLocationChanged(Location pLocation) {
		if(myLocation==null){
			Utils.logd( "onLocationChanged(Location location)" );
		}
		
	}

	@Override
	public void onEnable() {
		
	}

	@Override
	public void onDisable() {
		
	}
	/**
	 * Haversine formula on a sphere of radius 6371000 m. Two points 0.01° of latitude apart on the
	 * same meridian give about 6371000 × 0.0001745 ≈ 1112 m.
	 */
	public double distance(Location location1,Location location2 )
    {
       double lat1 = location1.getLatitude();
            double lon1 = location1.getLongitude();
            double lat2 = location2.getLatitude();
            double lon2 = location2.getLongitude(); 
            double R = 6371000; // metres
            double rlat1 = Math.toRadians(lat1);
            double rlat2 = Math.toRadians(lat2);
            double difflat = Math.toRadians(lat2-lat1);
            double difflon = Math.toRadians(lon2-lon1);

            double d = Math.sin(difflat/2) * Math.sin(difflat/2) +
                    Math.cos(rlat1) * Math.cos(rlat2) *
                    Math.sin(difflon/2) * Math.sin(difflon/2);
            // atan2 keeps the angle accurate for both very close and nearly antipodal points,
            // where asin(sqrt(d)) would lose precision.
            double f = 2 * Math.atan2(Math.sqrt(d), Math.sqrt(1-d));
            return R * f;
    }
	/**
	 * Orders place maps by ascending "distance". Every map built in onPostExecute has this key; a
	 * map without it makes Double.valueOf fail.
	 */
	public class CustomComparator implements Comparator<Map<String, String>> {
		Double dist1 ;
		Double dist2 ;
        public int compare(Map<String, String> map1,Map<String, String> map2) 
        {
            dist1 = Double.valueOf(map1.get("distance"));
            dist2 = Double.valueOf(map2.get("distance"));
            // Double.compareTo orders NaN after all numbers, so an unparsable-looking but valid
            // "NaN" sorts last.
            return dist1.compareTo(dist2);
        }
    }
}
