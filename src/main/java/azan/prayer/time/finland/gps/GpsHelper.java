/*
 * Wraps the platform location manager to track one best fix from the GPS and network providers,
 * and turns a fix into a place name. A caller registers a LocationChangedListener and then calls
 * start(), which subscribes an internal listener to both providers and immediately pushes the last
 * known fix. Every incoming fix is filtered through isBetterLocation before it replaces
 * currentBestLocation and reaches the callback. stop() unsubscribes and drops the manager, but the
 * best fix stays available through getCurrentBestLocation. The provider-status methods read the
 * allowed-providers system setting by substring, and two separate helpers resolve a locality name,
 * one through the platform Geocoder and one through an HTTP geocoding request parsed as JSON.
 */
package azan.prayer.time.finland.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import azan.prayer.time.finland.utils.Utils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GpsHelper
{
    /**
     * 120,000 ms; fixes further apart in time than this are judged on age alone, before accuracy
     * is compared.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Receives enable, disable and accepted-fix callbacks; every call site checks it for null, so
     * it may stay unset.
     */
    LocationChangedListener mLocationChangedListener;
    private Context context;
    private LocationManager mLocationManager = null;
    private LocationListener mLocationListener = null;
    /**
     * Kept across stop() and start(), so a later session compares new fixes against the best fix
     * from an earlier one.
     */
    private Location currentBestLocation = null;
    /**
     * Minimum interval in milliseconds and minimum distance in metres passed to
     * requestLocationUpdates; a zero distance means movement never filters updates out.
     */
    private long minTime = 500;
    private float minDistance = 0.0f;

    public GpsHelper (Context context)
    {
        this.context = context;
    }

    public void setmLocationListener(LocationChangedListener listener)
    {
        this.mLocationChangedListener = listener;
    }

    /**
     * Reports true when the allowed-providers setting contains the GPS provider name; a null
     * setting is treated as empty and so reports false.
     */
    public boolean getGPSStatus()
    {
        String locStr = "";

        locStr = Settings.System.getString (context.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);

        if (locStr == null)
        {
            locStr = "";
        }

        if (locStr.contains (LocationManager.GPS_PROVIDER))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isGpsEnable()
    {
        String locStr = "";

        locStr = Settings.System.getString (context.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);

        if (locStr == null)
        {
            locStr = "";
        }

        if (locStr.contains (LocationManager.GPS_PROVIDER))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same substring test as isGpsEnable, but for the network provider name.
     */
    public boolean isNetworkEnable()
    {
        String locStr = "";

        locStr = Settings.System.getString (context.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);

        if (locStr == null)
        {
            locStr = "";
        }

        if (locStr.contains (LocationManager.NETWORK_PROVIDER))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * True when at least one of the two provider names appears in the allowed-providers setting.
     */
    public boolean isEnable()
    {
        if (isGpsEnable() || isNetworkEnable())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Writes a new allowed-providers value, then asks the manager to reread it through an
     * updateProviders method looked up by reflection.
     */
    public void setGPSStatus (final boolean status)
    {
        String locStr = Settings.System.getString (context.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);

        if (locStr == null)
        {
            locStr = "";
        }

        // Rebuild the allowed providers list, keeping network if it was enabled
        String newStr = "";

        // The network entry is carried over only when it was already present, so this method never
        // turns network on by itself; for example, "network,gps" with status false becomes
        // "network".
        if (locStr.contains (LocationManager.NETWORK_PROVIDER))
        {
            newStr += LocationManager.NETWORK_PROVIDER;
        }

        if (status)
        {
            newStr += "," + LocationManager.GPS_PROVIDER;
        }

        Settings.System.putString (context.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, newStr);

        // Any failure here is swallowed, including a null mLocationManager when this is called
        // before start(), so the setting written above stands even if the refresh fails.
        try
        {
            Method m = mLocationManager.getClass().getMethod ("updateProviders");
            m.setAccessible (true);
            m.invoke (mLocationManager);
        }
        catch (Exception e) {}
    }

    /**
     * Only formats the fix as a map query link, with accuracy, altitude, speed and provider
     * appended in parentheses; nothing is sent.
     */
    public String sendLocationUpdate (final Location mLocation)
    {
        String locStr = "";
        locStr = "http://maps.google.com/maps?q=" + mLocation.getLatitude() + "," + mLocation.getLongitude() + " (";
        locStr += "accuracy: " + mLocation.getAccuracy() + "m ";
        locStr += "altitude: " + mLocation.getAltitude() + " ";
        locStr += "speed: " + mLocation.getSpeed() + "m/s ";
        locStr += "provider: " + mLocation.getProvider() + ")";
        return locStr;
    }

    /**
     * The manager is fetched lazily because stop() clears it.
     */
    public void start()
    {
        if (mLocationManager == null)
        {
            mLocationManager = (LocationManager) context.getSystemService (Context.LOCATION_SERVICE);
        }

        // Enabling the provider can throw when the app may not write system settings; the
        // exception is ignored and start continues with whatever providers are already on.
        try
        {
            if (!getGPSStatus())
            {
                setGPSStatus (true);
            }
        }
        catch (Exception e)
        {}

        // Unsubscribing the previous listener first keeps a repeated start() from leaving two
        // listeners registered.
        if (mLocationListener != null)
        {
            mLocationManager.removeUpdates (mLocationListener);
        }

        mLocationListener = new LocationListener()
        {
            public void onStatusChanged (String provider, int status, Bundle extras) { }

            public void onProviderEnabled (String provider)
            {
                if (mLocationChangedListener != null)
                {
                    mLocationChangedListener.onEnable();
                }
            }

            public void onProviderDisabled (String provider)
            {
                if (mLocationChangedListener != null)
                {
                    mLocationChangedListener.onDisable();
                }
            }

            // Only fixes that beat the stored best fix are kept and forwarded; rejected fixes are
            // dropped silently.
            public void onLocationChanged (Location location)
            {
                if (isBetterLocation (location, currentBestLocation))
                {
                    currentBestLocation = location;

                    if (mLocationChangedListener != null)
                    {
                        mLocationChangedListener.onLocationChanged (currentBestLocation);
                    }
                }
            }
        };

        // When neither fine nor coarse permission is held, this returns with no subscription and
        // no pushed fix; the listener above is created but never registered.
        if (ActivityCompat.checkSelfPermission (context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission (context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        //demmarage du lecteur gps si possible//s'abonner a une écoute
        if (mLocationManager.getAllProviders().contains (LocationManager.GPS_PROVIDER))
        {
            // Each provider is subscribed only if the device has it at all, whether or not it is
            // currently enabled.
            mLocationManager.requestLocationUpdates (LocationManager.GPS_PROVIDER, minTime, minDistance, mLocationListener);
        }

        if (mLocationManager.getAllProviders().contains (LocationManager.NETWORK_PROVIDER))
        {
            mLocationManager.requestLocationUpdates (LocationManager.NETWORK_PROVIDER, minTime, minDistance, mLocationListener);
        }

        //après s'être abonné à l'écoute on push la dernière localisation connue gps
        Location location = mLocationManager.getLastKnownLocation (LocationManager.GPS_PROVIDER);

        // The GPS last-known fix is preferred, and the network one is consulted only when GPS has
        // none; either must still pass isBetterLocation.
        if (location == null)
        {
            Location locationNetwork = mLocationManager.getLastKnownLocation (LocationManager.NETWORK_PROVIDER);
            Utils.logd ("mLocationManager.getLastKnownLocation Network");

            if (locationNetwork != null)
            {
                if (isBetterLocation (locationNetwork, currentBestLocation))
                {
                    currentBestLocation = locationNetwork;

                    if (mLocationChangedListener != null)
                    {
                        mLocationChangedListener.onLocationChanged (currentBestLocation);
                    }
                }
            }
        }
        else
        {
            Utils.logd ("location:" + location.getLatitude());

            if (isBetterLocation (location, currentBestLocation))
            {
                currentBestLocation = location;
                Utils.logd ("location:" + currentBestLocation.getLatitude());

                if (mLocationChangedListener != null)
                {
                    mLocationChangedListener.onLocationChanged (currentBestLocation);
                }
            }
        }
    }

    public Location getCurrentBestLocation()
    {
        return currentBestLocation;
    }

    /**
     * Does nothing unless start() created both the manager and the listener; currentBestLocation
     * is left in place.
     */
    public void stop()
    {
        if (mLocationManager != null && mLocationListener != null)
        {
            mLocationManager.removeUpdates (mLocationListener);
            mLocationManager = null;
            mLocationListener = null;
        }
    }

    /**
     * Decides whether a new fix should replace the current best one, by age first, then accuracy,
     * then provider; when there is no current best, the new fix always wins.
     */
    protected boolean isBetterLocation (Location location, Location currentBestLocation)
    {
        if (currentBestLocation == null)
        {
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // With timeDelta in ms, a fix 3 minutes newer (180,000 > 120,000) wins outright, and one 3
        // minutes older loses outright, whatever their accuracy.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location,
        // use the new location
        // because the user has likely moved
        if (isSignificantlyNewer)
        {
            return true;
            // If the new location is more than two minutes older,
            // it must be worse
        }
        else if (isSignificantlyOlder)
        {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is a radius in metres, so a positive delta means the new fix is less accurate;
        // the int cast truncates, so a gap under one metre counts as equal.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider (location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness
        // and accuracy
        if (isMoreAccurate)
        {
            // An older fix that is more accurate still wins here. Within the window, a fix 30 s
            // newer at 50 m against 30 m gives a delta of 20 and wins only if both come from the
            // same provider; a gap over 200 m loses even then.
            return true;
        }
        else if (isNewer && !isLessAccurate)
        {
            return true;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
        {
            return true;
        }

        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider (String provider1, String provider2)
    {
        // Two null providers count as the same.
        if (provider1 == null)
        {
            return provider2 == null;
        }

        return provider1.equals (provider2);
    }

    /**
     * Returns the first geocoder match only when it has a locality; no match, a match without a
     * locality, or any geocoder exception yields null.
     */
    public Address getAdressGeoCoder (Location mLocation, String lang)
    {
        double dLatitude = mLocation.getLatitude();
        double dLongitude = mLocation.getLongitude();

        Geocoder geocoder;
        List<Address> addresses = null;
        // lang is used as a locale language code that selects the language of the returned address
        // fields.
        geocoder = new Geocoder (context, new Locale (lang));

        try
        {
            addresses = geocoder.getFromLocation (dLatitude, dLongitude, 1);
        }
        catch (Exception e)
        {}

        if (addresses != null && addresses.size() > 0)
        {
            if (addresses.get (0).getLocality() != null)
            {
                return addresses.get (0);
            }
        }

        return null;
    }

    /**
     * Makes a blocking HTTP request, then walks the results and each result's address components,
     * returning the first component typed as locality; its long name is preferred, with the short
     * name as fallback.
     */
    public String getAdressMap (final Location mLocation, final String lang)
    {
        String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + mLocation.getLatitude() + "," + mLocation.getLongitude() + "&sensor=false&language=" + lang;

        HttpClient client = new DefaultHttpClient();

        try
        {
            HttpRequestBase request = new HttpGet (url);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String response = client.execute (request, responseHandler);
            JSONObject jsonObject = new JSONObject (response);
            JSONArray results = (JSONArray) jsonObject.get ("results");

            // Results are scanned in response order, so the first result holding a locality
            // component decides the answer.
            for (int i = 0; i < results.length(); i++)
            {
                JSONObject result = results.getJSONObject (i);

                if (result.has ("address_components"))
                {
                    JSONArray addressComponents = result.getJSONArray ("address_components");

                    for (int j = 0; j < addressComponents.length(); j++)
                    {
                        JSONObject addressComponent = addressComponents.getJSONObject (j);

                        if (result.has ("types"))
                        {
                            String retCurrent = null;
                            JSONArray types = addressComponent.getJSONArray ("types");

                            for (int k = 0; k < types.length(); k++)
                            {
                                if ("locality".equals (types.getString (k))
                                        && null == retCurrent)
                                {
                                    if (addressComponent.has ("long_name"))
                                    {
                                        retCurrent = addressComponent.getString ("long_name");
                                    }
                                    else if (addressComponent.has ("short_name")
                                             && null == retCurrent)
                                    {
                                        retCurrent = addressComponent.getString ("short_name");
                                    }
                                }
                            }

                            // Returning here ends the whole scan at the first locality found.
                            if (null != retCurrent)
                            {
                                return retCurrent;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Network, HTTP status and JSON errors all end up here, and the method then returns
            // null.
            ex.printStackTrace();
        }
        finally
        {
            // Runs on both return paths and releases the client's connections.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Callbacks raised by start() and by the internal listener; only accepted fixes reach
     * onLocationChanged.
     */
    public interface LocationChangedListener
    {
        void onLocationChanged (final Location location);

        void onEnable();

        void onDisable();
    }
}
