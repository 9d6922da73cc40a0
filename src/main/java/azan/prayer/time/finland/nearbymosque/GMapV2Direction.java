package azan.prayer.time.finland.nearbymosque;

import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.utils.Utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A route between two points from the directions web service: its points, distance and duration.
 * */
public class GMapV2Direction {
	/** tabDistance: {distance text, distance in metres, duration text, duration in seconds} */
	public interface DirecitonReceivedListener {
		void OnDirectionListReceived(List<LatLng> routePoints, String[] tabDistance);
	}

	private String[] tabDistance;

	/** The points of the route for mode 1 (driving) or 2 (walking), null if there is none; getTabDistance() then
	 * gives its distance and duration */
	public List<LatLng> getDirection(LatLng start, LatLng end, int mode) {
		String url = Utils.getWebServices() + "/maps/api/directions/json?origin=" + start.latitude + ","
				+ start.longitude + "&destination=" + end.latitude + "," + end.longitude + "&mode="
				+ (mode == 2 ? "walking" : "driving") + "&key=" + RootApplication.APIGOOGLE;
		try {
			// Any missing route, leg or field throws and is caught. null is returned and
			// tabDistance keeps its last value.
			JSONObject route = Utils.getJson(url).getJSONArray("routes").getJSONObject(0);
			JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
			JSONObject distance = leg.getJSONObject("distance"), duration = leg.getJSONObject("duration");
			tabDistance = new String[] { distance.getString("text"), "" + distance.getInt("value"),
					duration.getString("text"), "" + duration.getInt("value") };
			return decodePoly(route.getJSONObject("overview_polyline").getString("points"));
		} catch (Exception e) {
			Utils.logd("GMapV2Direction: " + e);
			return null;
		}
	}

	public String[] getTabDistance() {
		return tabDistance;
	}

	/** Google's encoded polyline: per point, the deltas of latitude and longitude x 1e5, zigzag, 5-bit groups + 63 */
	private List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					// Each character is offset by 63, and a 5-bit group with 0x20 set means
					// another group follows.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zigzag: an odd result is negative, so 3 gives -2 and 4 gives 2.
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// Deltas add up to the absolute position, so 6016990 / 1e5 is 60.1699.
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
