/*
 * Static helpers shared across the app: debug logging under one tag, resource strings read through
 * the application instance, a connectivity check, and text for time-zone offsets and coordinates.
 * It builds service and media URLs from base addresses kept in preferences, with resource strings
 * as defaults. getJson does the HTTP fetch for the reverse-geocoding and elevation lookups. Those
 * lookups return null or -99999 instead of throwing. It also wraps the platform Geocoder and plays
 * vibration patterns.
 */
package azan.prayer.time.finland.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.util.Log;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class Utils {
	private final static String TAG = "MAZDEV";

	public static void logd(String info) {
		// String.valueOf turns a null argument into the text "null", so a null never reaches
		// Log.d.
		Log.d(TAG, String.valueOf(info));
	}

	public static String getString(int id) {
		return RootApplication.instance().getString(id);
	}

	public static boolean isBetween(double value, double min, double max) {
		// Both bounds are inclusive, and the result is always false when min is greater than max.
		return min <= value && value <= max;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active. A connection that is still
		// being set up counts as online.
		return info != null && info.isConnectedOrConnecting();
	}

	/** "GMT+2", "GMT-3:30" */
	public static String getGTM(double timezone) {
		// The offset is rounded to whole minutes before it is split into hours and minutes. For
		// -3.5 that gives 210 minutes and "GMT-3:30", for 5.75 it gives 345 and "GMT+5:45", and
		// for 2 it gives "GMT+2".
		int minutes = (int) Math.round(Math.abs(timezone) * 60);
		String gmt = "GMT" + (timezone < 0 ? "-" : "+") + (minutes / 60);
		if (minutes % 60 != 0) {
			gmt += String.format(Locale.US, ":%02d", minutes % 60);
		}
		return gmt;
	}

	public static int getGTMSecond(double timezone) {
		// The sign is kept, so 5.5 gives 19800 and -3.5 gives -12600.
		return (int) Math.round(timezone * 3600);
	}

	/** The base addresses of the web services and of the media files, from the settings */
	public static String getWebServices() {
		// The preference key name comes from a resource. When nothing is stored, the default
		// web_services_url resource is returned.
		return Prefs.getPrefString(Prefs.getKeyId(R.string.web_services_url_key), getString(R.string.web_services_url));
	}

	public static String getMediaHost() {
		return Prefs.getPrefString(Prefs.getKeyId(R.string.media_url_key), getString(R.string.media_url));
	}

	public static String getAdan() {
		// Each media path is the stored host with a fixed segment appended. The reciter or riwaya
		// text is inserted as given, without URL encoding.
		return getMediaHost() + "/adhan/";
	}

	public static String getQuranLink(String reciter) {
		return getMediaHost() + "/quran/" + reciter + "/";
	}

	public static String getMushaf(String riwaya) {
		return getMediaHost() + "/mushaf/" + riwaya + "/";
	}

	public static JSONObject getJson(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Each timeout is 10 seconds and ends in an exception thrown to the caller. An HTTP error
		// status also throws, from getInputStream.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// The whole body is buffered and decoded as UTF-8. The disconnect in finally runs even
			// when the read or the JSON parsing fails.
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	/** Reverse geocoding through the web service: the locality and the country of a point, or null */
	public static Address getAdressMap(double latitude, double longitude, String lang) {
		// Any failure (network, missing JSON keys, bad JSON) is logged and turned into null.
		try {
			JSONObject json = getJson(getWebServices() + "/maps/api/geocode/json?latlng=" + latitude + ","
					+ longitude + "&language=" + lang + "&key=" + RootApplication.APIGOOGLE);
			JSONArray results = json.getJSONArray("results");
			Address address = new Address(new Locale(lang));
			// All results are scanned in order, and the null checks keep the first locality and
			// the first country found. Types are matched as JSON text with quotes, so
			// ["sublocality"] does not match "locality".
			for (int i = 0; i < results.length(); i++) {
				JSONArray components = results.getJSONObject(i).getJSONArray("address_components");
				for (int j = 0; j < components.length(); j++) {
					JSONObject component = components.getJSONObject(j);
					String types = component.getJSONArray("types").toString();
					if (types.contains("\"locality\"") && address.getLocality() == null) {
						address.setLocality(component.getString("long_name"));
					} else if (types.contains("\"country\"") && address.getCountryName() == null) {
						address.setCountryName(component.getString("long_name"));
					}
				}
			}
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			// Without a locality the result is null, even when a country name was found.
			return address.getLocality() == null ? null : address;
		} catch (Exception e) {
			logd("getAdressMap: " + e);
			return null;
		}
	}

	/** The elevation of a point in metres through the web service, or -99999 */
	public static double getAltitudeMap(double latitude, double longitude) {
		try {
			JSONObject json = getJson(getWebServices() + "/maps/api/elevation/json?locations=" + latitude + ","
					+ longitude + "&key=" + RootApplication.APIGOOGLE);
			// Only the first result is read. An empty results array throws here, which the catch
			// turns into the -99999 sentinel.
			return json.getJSONArray("results").getJSONObject(0).getDouble("elevation");
		} catch (Exception e) {
			logd("getAltitudeMap: " + e);
			return -99999;
		}
	}

	public static Address getAdressGeoCoder(Context context, double latitude, double longitude, String lang) {
		try {
			List<Address> addresses = new Geocoder(context, new Locale(lang)).getFromLocation(latitude, longitude, 1);
			// A first address with no locality counts as no result, the same rule getAdressMap
			// applies.
			if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
				return addresses.get(0);
			}
		} catch (Exception e) {
			logd("getAdressGeoCoder: " + e);
		}
		return null;
	}

	/** The vibration patterns of R.array.vibrate_type_alert_name */
	public static long[] vibateType(int type) {
		// Each pattern is an initial delay followed by alternating on and off times in
		// milliseconds. Type 1 and any unknown type get the default pattern, two 700 ms pulses 400
		// ms apart.
		switch (type) {
		case 0:
			return new long[] { 0, 300 };
		case 2:
			return new long[] { 0, 1500, 500, 1500 };
		case 3:
			return new long[] { 0, 150, 100, 150, 600, 150, 100, 150 };
		default:
			return new long[] { 0, 700, 400, 700 };
		}
	}

	public static void vibrate(Context context, long[] pattern) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// A repeat index of -1 plays the pattern once.
			vibrator.vibrate(pattern, -1);
		}
	}

	public static String getLatitudeInDMS(double latitude) {
		return toDMS(latitude) + (latitude < 0 ? " S" : " N");
	}

	public static String getLongitudeInDMS(double longitude) {
		return toDMS(longitude) + (longitude < 0 ? " W" : " E");
	}

	private static String toDMS(double value) {
		// Rounding to whole seconds before splitting makes the carry correct. 12.99999 gives 46800
		// s and 13°00'00" rather than 12°59'60". The sign is dropped here, and callers add the
		// hemisphere letter, with 0 counted as N or E.
		long seconds = Math.round(Math.abs(value) * 3600);
		return String.format(Locale.US, "%d°%02d'%02d\"", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
