/*
 * Dialog that finds the device's position and lets the user store the matching city as the app
 * location. The constructor shows it at once, starts GpsHelper and a handler loop that calls
 * startGps every 5 seconds until the dialog is cancelled. Each tick may launch excuteGps, which
 * reads the best fix and looks up the nearest city in RootApplication.DB, then excuteGeoCoder,
 * which geocodes that point, fetches an altitude and refines the same MyLocation. The two tasks
 * share location, astroLoc and adresse through fields, and the Gps_waiting and geo_waiting flags
 * keep a second task of either kind from starting while one is running. OK writes astroLoc to
 * Prefs and notifies the RefreshInterface.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.gps.GpsHelper;
import azan.prayer.time.finland.ui.interfaces.RefreshInterface;
import azan.prayer.time.finland.ui.views.FontButton;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import java.util.Locale;

public class AutomaticLocationDialog extends Dialog implements android.view.View.OnClickListener {

	Activity activity;
	Activity mContext;
	private TextView mTitle;
	View view = null;

	RefreshInterface mLocationInterface = null;
	private FontButton RefreshButton;
	private FontButton setting_gps;
	private TextView tv_gps_city, tv_gps_country, tv_gps_cord;
	private LinearLayout ly_gps_info, ly_gps_disable;
	private GpsHelper gps;
	private Address adresse = null;
	/**
	 * Cleared while an excuteGeoCoder task is running, set again when it finishes.
	 */
	public boolean geo_waiting = true;
	/**
	 * Cleared while an excuteGps task is running, set again when it finishes.
	 */
	private boolean Gps_waiting = true;
	private Location location = null;
	private ProgressBar progressBar_gps;
    /**
     * Nearest city for the current fix, filled by excuteGps and refined by excuteGeoCoder; OK
     * saves it only when it is non-null.
     */
    MyLocation astroLoc = null;
	
	public AutomaticLocationDialog(Activity context) {
        super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_automatic_location);
		mContext = context;
	    initBtn();
		gps = new GpsHelper(context);
		gps.start();
	    startRepeatingTask();
		show();
    }
	
	private int mInterval = 5000; // 5 seconds
	private Handler mHandler = new Handler();

	/**
	 * Runs a check, then schedules itself again after mInterval, so the loop lasts until
	 * stopRepeatingTask removes it.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override 
		public void run() {
			startGps();
			mHandler.postDelayed(mStatusChecker, mInterval);
		}
	};

	void startRepeatingTask() {
		// Calling run directly makes the first check happen immediately instead of after 5
		// seconds.
		mStatusChecker.run(); 
	}

	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cancelDialog();
	}
	
	/**
	 * With GPS off it only shows the disabled panel. Otherwise it starts a position task while no
	 * address is known, and a geocoder task on every tick once both a fix and a city exist, even
	 * after an address has been found.
	 */
	public void startGps() {
		if(!gps.isEnable()) {
			ly_gps_info.setVisibility(View.INVISIBLE);
			ly_gps_disable.setVisibility(View.VISIBLE);
		}else {
			if (Gps_waiting && adresse == null){						
				new excuteGps().execute();
			}
			if (geo_waiting && astroLoc != null && location != null){		
				new excuteGeoCoder().execute();
			}
		}
	}
	
	/**
	 * The argument must implement RefreshInterface, or the cast throws. onOkClick calls onRefresh
	 * whenever a city was found, so this must be set before OK can be pressed.
	 */
	public void setLocationInterface(Object resource) {
		mLocationInterface = (RefreshInterface) resource;
    }
	
	@SuppressWarnings("deprecation")
	public void initBtn() {
		setCancelable(false);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		// Window height is the screen height minus 100 pixels.
		params.height = metrics.heightPixels - 100;
		this.getWindow().setAttributes(params);
		
		view = this.getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		
		mTitle = (TextView)findViewById(R.id.dialog_title);
		setTitle(R.string.dialog_title_gps);
		
		tv_gps_city 			= (TextView) findViewById(R.id.tv_gps_city);
		tv_gps_country 			= (TextView) findViewById(R.id.tv_gps_country);
		tv_gps_cord 			= (TextView) findViewById(R.id.tv_gps_cord);
		ly_gps_info 			= (LinearLayout) findViewById(R.id.ly_gps_info);
		progressBar_gps 		= (ProgressBar) findViewById(R.id.progressBar_gps);
		ly_gps_disable 			= (LinearLayout) findViewById(R.id.ly_gps_disable);
		ly_gps_info.setVisibility(View.GONE);
		ly_gps_disable.setVisibility(View.GONE);
		progressBar_gps.setVisibility(View.GONE);
		TextView CancleButton 	= (TextView)findViewById(R.id.CancleButton);
		TextView OkButton 		= (TextView)findViewById(R.id.OkButton);
		CancleButton.setOnClickListener(this);
		OkButton.setOnClickListener(this);
		RefreshButton =(FontButton) findViewById(R.id.RefreshButton);
		RefreshButton.setOnClickListener(this);
		setting_gps = (FontButton) findViewById(R.id.setting_gps);
		setting_gps.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();

        if(id == R.id.OkButton){
            onOkClick();
            cancelDialog();
        }
		
		if(id == R.id.CancleButton)
            cancelDialog();
		
		// Clearing both fields lets the next startGps launch a fresh position lookup.
		if(id == R.id.RefreshButton) {
			adresse = null;
			location = null;
			startGps();
		}
		if(id == R.id.setting_gps) {
			Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Opens the system location settings; the 5-second loop picks up the new GPS state
			// when the user returns.
			mContext.startActivity(settingsIntent);
		}
	}

	/**
	 * Stops the loop and GpsHelper as well as closing the dialog, so no task is started
	 * afterwards.
	 */
	public void cancelDialog() {
		dismiss();
		stopRepeatingTask();	
		gps.stop();
	}
	
	public void onOkClick() {
		
		if( astroLoc != null) {
			
			// The city's coordinates are stored twice, as the city position and as the GPS
			// position keys.
			Prefs.setPrefStringId(R.string.location_key_country_id,
					astroLoc.getCountryID());
			Prefs.setPrefStringId(R.string.location_key_country_name,
					astroLoc.getCountryName());
			Prefs.setPrefStringId(R.string.location_key_country_p,
					String.valueOf(astroLoc.getP()));
			Prefs.setPrefStringId(R.string.location_key_city_id, astroLoc.getCityID());
			Prefs.setPrefStringId(R.string.location_key_city_name,
					astroLoc.getCityName());
			Prefs.setPrefStringId(R.string.location_key_city_lat,
					Double.toString(astroLoc.getLatitude()));
			Prefs.setPrefStringId(R.string.location_key_city_lon,
					Double.toString(astroLoc.getLongitude()));
			Prefs.setPrefStringId(R.string.location_key_city_alt,
					Double.toString(astroLoc.getAltitude()));
			Prefs.setPrefStringId(R.string.location_key_city_timezone,
					Double.toString(astroLoc.getTimezone()));
			Prefs.setPrefStringId(R.string.location_key_city_timezone_name,
					astroLoc.getTimezone_name());
			Prefs.setPrefStringId(R.string.location_key_city_lat_gps,
					Double.toString(astroLoc.getLatitude()));
			Prefs.setPrefStringId(R.string.location_key_city_lon_gps,
					Double.toString(astroLoc.getLongitude()));
			mLocationInterface.onRefresh();
		}
	}

	/**
	 * The window title is hidden by FEATURE_NO_TITLE, so both setTitle overloads also copy the
	 * text into the layout's own title view.
	 */
	@Override
	public void setTitle(final CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}
	
	@Override
	public void setTitle(final int titleId) {
		super.setTitle(titleId);
		mTitle.setText(mContext.getResources().getString(titleId));
	}

    public class excuteGps extends AsyncTask<Void, Void, MyLocation>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			if(location == null) {
				ly_gps_info.setVisibility(View.INVISIBLE);
				progressBar_gps.setVisibility(View.VISIBLE);
			}
			if(gps.isEnable())
				ly_gps_disable.setVisibility(View.INVISIBLE);			
			Gps_waiting = false;
		}
		@Override
		protected MyLocation doInBackground(Void... params){
			// Writes the shared location field from the worker thread; while it stays null, the
			// method returns whatever astroLoc already held, which is null on the first run.
			location = gps.getCurrentBestLocation();
			if(location != null)
				publishProgress();
			if (location != null)
                astroLoc = RootApplication.DB.getNearestCity(location);
			return astroLoc;
		}

		protected void onProgressUpdate() {
			String la = String.format(new Locale("en"), "%.8f", location.getLatitude());
			String lo = String.format(new Locale("en"), "%.8f",  location.getLongitude());
			tv_gps_cord.setText(la + " , " + lo);					
			ly_gps_info.setVisibility(View.VISIBLE);
			ly_gps_disable.setVisibility(View.INVISIBLE);
		}
		@Override
		protected void onPostExecute(MyLocation result) {
			super.onPostExecute(result);
			// Database names are shown only while adresse is null, so names already set by the
			// geocoder are not replaced.
			if(result!= null && adresse == null && location!= null) {
				tv_gps_city.setText(result.getCityName());
				tv_gps_country.setText(result.getCountryName());
				
				String la = String.format(new Locale("en"), "%.8f", location.getLatitude());
				String lo = String.format(new Locale("en"), "%.8f",  location.getLongitude());
				
				tv_gps_cord.setText(la + " , " + lo);					
				ly_gps_info.setVisibility(View.VISIBLE);
				progressBar_gps.setVisibility(View.INVISIBLE);
				ly_gps_disable.setVisibility(View.INVISIBLE);
			}else {
				if(!gps.isEnable())
					ly_gps_disable.setVisibility(View.VISIBLE);
			}
			Gps_waiting = true;
		}
	}

	public class excuteGeoCoder extends AsyncTask<Void, Void, Address>{
        private Location location_local;
        double googleAltitude = -1;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			geo_waiting = false;
            if(astroLoc != null){
				// Moves the shared fix onto the nearest city's coordinates, so the geocoder and
				// the displayed coordinates use the city point, not the raw GPS reading.
				location.setLatitude(astroLoc.getLatitude());
				location.setLongitude(astroLoc.getLongitude());
			}
            location_local = location;
		}

        @Override
		protected Address doInBackground(Void... params){
			// Geocoding runs only if a "perf_lang" preference exists. The result travels back
			// through the adresse field, not through the return value.
			String lang = Prefs.getPrefString("perf_lang");
            location_local = location;
			if (astroLoc != null && location_local != null && lang != null ){
				adresse = gps.getAdressGeoCoder(location_local, lang);
                googleAltitude = Utils.getAltitudeMap(astroLoc.getLatitude(), astroLoc.getLongitude());
			}
			return null ;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Address result) {
			super.onPostExecute(result);
			if(adresse != null && location!= null) {

				tv_gps_city.setText(adresse.getLocality());
				tv_gps_country.setText(adresse.getCountryName());

				String la = String.format(new Locale("en"), "%.8f", location.getLatitude());
				String lo = String.format(new Locale("en"), "%.8f",  location.getLongitude());

				tv_gps_cord.setText(la + " , " + lo);
				ly_gps_info.setVisibility(View.VISIBLE);
				progressBar_gps.setVisibility(View.INVISIBLE);
				ly_gps_disable.setVisibility(View.INVISIBLE);

				// Non-empty geocoder names replace the database ones in astroLoc, which is what OK
				// later saves.
				if(astroLoc != null) {
					if (adresse.getCountryName() != null && !adresse.getCountryName().equals(""))
						astroLoc.setCountryName(adresse.getCountryName());
					if (adresse.getLocality() != null && !adresse.getLocality().equals(""))
						astroLoc.setCityName(adresse.getLocality());
					astroLoc.setLatitude(location.getLatitude());
					astroLoc.setLongitude(location.getLongitude());
					if(googleAltitude != -99999)
						astroLoc.setAltitude(googleAltitude);
				}
			} 
			else if(!gps.isEnable())
					ly_gps_disable.setVisibility(View.VISIBLE);

			geo_waiting = true;
		}
	}
}
