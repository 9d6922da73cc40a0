/*
 * Builds a nearby-search request for places of worship around a point, fetches it over HTTPS and
 * turns the JSON reply into a PlacesList of Place entries. GetPlaceJson drives the flow: getUrl
 * assembles the query, GetHTTP reads the whole response body into one string, and each result's
 * name, vicinity and coordinates are copied out. Errors are printed or logged instead of thrown,
 * so callers get a list back, possibly empty.
 */
package azan.prayer.time.finland.nearbymosque;

import android.util.Log;
import android.widget.Button;

import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaces {
    //ce string reprend les termes utilisés dans différentes langues pour désigner une mosquée
    private static final String TYPE_MOSQUEE2 = "mosque|mosquée|xhami|Moschee|մզկիթ|məscid|meskita|džamija|mesquita|mosqué|mezquita|moskeo|mošee|moskeija|mosquee|τζαμί|Masjida|mesjid|mosku|moschea|モスク|џамијата|moskea|moskee|mosqué|ਮਸਜਿਦ|meczet|moschee|мечеть|џамија|mešita|masaajidka|มัสยิด|cami|مسجد|جامع";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TYPE_MOSQUEE = "mosque|mosquee|xhami";
    private String httpData;
    @SuppressWarnings("unused")
    private Button btn;

    /**
     * The type is URL-encoded so the pipe separators become %7C. Latitude 60.17, longitude 24.94
     * and radius 2000 give "location=60.17,24.94&radius=2000.0", because a double concatenates
     * with its decimal part.
     */
    private String getUrl(double latitude, double longitude, double radius, String type) {
        try {
            type = URLEncoder.encode(type, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            type = TYPE_MOSQUEE;
        }

        StringBuilder googlePlaceUrl = new StringBuilder(Utils.getWebServices() + "/maps/api/place/nearbysearch/json?");
        googlePlaceUrl.append("location=" + latitude + "," + longitude);
        googlePlaceUrl.append("&radius=" + radius);
        googlePlaceUrl.append("&language=" + Prefs.getPrefString("perf_lang"));
        googlePlaceUrl.append("&type=" + type);
        googlePlaceUrl.append("&sensor=true");
        googlePlaceUrl.append("&key=" + RootApplication.APIGOOGLE);
        return googlePlaceUrl.toString();
    }

    /**
     * The URL must be https, since the connection is cast to HttpsURLConnection. Lines are joined
     * without separators, and a read failure is only printed, so the text read up to that point,
     * possibly empty, is returned.
     */
    public String GetHTTP(String url) throws IOException {
        httpData = "";

        URL u = new URL(url);
        HttpsURLConnection connection = (HttpsURLConnection) u.openConnection();

        StringBuilder writeBuffer = new StringBuilder(); //we create a buffer to your output

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                writeBuffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return writeBuffer.toString();
    }

    public PlacesList GetPlaceJson(double currentLatitude, double currentLongitude, int radius) {
        // The int radius is widened to double, which is why the query carries a trailing ".0".
        String googlePlacesUrl = getUrl(currentLatitude, currentLongitude, (double) radius, TYPE_MOSQUEE2);
        String result;
        PlacesList placeList = new PlacesList();

        try {
            result = GetHTTP(googlePlacesUrl);

            // An empty or non-JSON body throws here, and the outer catch returns the empty list
            // with status never set.
            JSONObject object = new JSONObject(result);
            JSONArray jsonArray = object.getJSONArray("results");
            placeList.status = object.getString("status");

            for (int i = 0; i < jsonArray.length(); i++) {
                Place place = new Place();
                // Each result is parsed in its own try, so an entry missing a field is skipped
                // while the rest are kept.
                try {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject geometry = jsonObject.getJSONObject("geometry");
                    JSONObject loc = geometry.getJSONObject("location");

                    place.vicinity = jsonObject.getString("vicinity");
                    place.name = jsonObject.getString("name");
                    // The coordinates are read as text and parsed back into doubles.
                    place.lat = Double.valueOf(loc.getString("lat"));
                    place.lng = Double.valueOf(loc.getString("lng"));

                    placeList.results.add(place);
                } catch (JSONException e) {
                    Log.v("PLACES", "missing value");
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return placeList;
    }


}
