/*
 * Runs a short-lived service that obtains a fix through GpsHelper and maps it to a stored city.
 * onStartCommand goes foreground on Android 8 and later, starts location tracking and schedules
 * its own stop after five minutes. Each accepted fix is matched to the nearest city in the
 * database. The city's fields are written to preferences, the alarms are rescheduled, and a local
 * broadcast tells listeners to refresh. onDestroy unsubscribes the helper, so tracking ends either
 * on the timer or after a fix that is accurate and recent enough.
 */
package azan.prayer.time.finland.gps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

public class GpsServiceRefresh extends Service implements GpsHelper.LocationChangedListener
{
    public static final String ACTION_UPDATE_LOCATION = "action_update_locationx";
    public final static String BROADCAST_GPS = "azan.prayer.time.finland.alarm.BROADCAST_GPS";
    /**
     * Created with the service as its context at construction; the constructor then registers the
     * service as its listener.
     */
    GpsHelper gps = new GpsHelper (this);
    private LocalBroadcastManager broadcaster;

    public GpsServiceRefresh()
    {
        gps.setmLocationListener (this);
    }

    /**
     * Needs broadcaster, which is assigned only in onStartCommand, so it must not run before the
     * service has been started.
     */
    public void refreshMoslim()
    {
        Intent intent = new Intent (BROADCAST_GPS);
        broadcaster.sendBroadcast (intent);
    }

    @Override
    public IBinder onBind (final Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand (final Intent intent, final int flags, final int startId)
    {
        // Runs before any other work so the service enters foreground state as early as possible.
        startForground();
        broadcaster = LocalBroadcastManager.getInstance (this);
        Utils.logd ("GpsServiceRefresh:onStartCommand");

        gps.start();
        // 1000 * 60 * 5 = 300,000 ms; the service stops itself after five minutes even if no fix
        // arrives.
        new Handler().postDelayed (new Runnable()
        {
            @Override public void run()
            {
                stopSelf();
            }
        }, 1000 * 60 * 5);
        // If the process is killed, the system does not recreate the service until another start
        // request arrives.
        return Service.START_NOT_STICKY;
    }

    public void startForground()
    {
        // Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            NotificationChannel chan = null;
            // A low-importance channel without vibration is created, and an otherwise empty
            // notification with ID 3 holds foreground state; below API 26 this method does
            // nothing.
            NotificationManager manager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
            chan = new NotificationChannel (NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            chan.enableVibration (false);
            manager.createNotificationChannel (chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder (this, NOTIFICATION_CHANNEL_ID);
            int myNotificationID = 3;
            startForeground (myNotificationID, notificationBuilder.build());
        }
    }

    public boolean isGpsEnable()// On vérifie si le gps est déjà activé
    {
        String locStr = "";

        locStr = Settings.System.getString (getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);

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

    public boolean isNetworkEnable()
    {
        String locStr = "";

        locStr = Settings.System.getString (getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);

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
     * True when either provider name appears in the allowed-providers setting.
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

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unsubscribes from location updates, then clears the helper reference.
        gps.stop();
        gps = null;
        Utils.logd ("GpsServiceRefresh:onDestroy");
    }

    @Override
    public void onDisable() {}

    @Override
    public void onEnable() {}

    /**
     * stopSelf only requests destruction, so this call still runs to the end and updates the city
     * and alarms for the current fix either way.
     */
    @Override public void onLocationChanged (final Location location)
    {
        log ("onLocationChanged");

        if (location != null)
        {
            // When active updating is switched off in preferences, one fix is enough and the
            // service asks to stop.
            if (!Prefs.getPrefBooleanId (R.string.location_key_active_update))
            {
                log ("onLocationChanged => stopSelf() 1");
                stopSelf();
            }

            final long diff = Math.abs (location.getTime() - System.currentTimeMillis());

            // Stops once a fix is accurate to under 12,000 m and lies within 3 hours (10,800,000
            // ms) of the device clock in either direction; for example, a 50 m fix from 2 hours
            // ago qualifies.
            if (location.getAccuracy() < 12000 && diff < 3L * 60L * 60L * 1000L)
            {
                log ("onLocationChanged => stopSelf() 2");
                stopSelf();
            }

            if (location != null)
            {
                // The stored coordinates, including the _gps keys written last, are those of the
                // matched city rather than of the raw fix.
                MyLocation myCity = RootApplication.DB.getNearestCity (location);
                Prefs.setPrefStringId (R.string.location_key_country_id, myCity.getCountryID());
                Prefs.setPrefStringId (R.string.location_key_country_name, myCity.getCountryName());
                Prefs.setPrefStringId (R.string.location_key_country_p, String.valueOf (myCity.getP()));
                Prefs.setPrefStringId (R.string.location_key_city_id, myCity.getCityID());
                Prefs.setPrefStringId (R.string.location_key_city_name, myCity.getCityName());
                Prefs.setPrefStringId (R.string.location_key_city_lat, Double.toString (myCity.getLatitude()));
                Prefs.setPrefStringId (R.string.location_key_city_lon, Double.toString (myCity.getLongitude()));
                Prefs.setPrefStringId (R.string.location_key_city_alt, Double.toString (myCity.getAltitude()));
                Prefs.setPrefStringId (R.string.location_key_city_timezone, Double.toString (myCity.getTimezone()));
                Prefs.setPrefStringId (R.string.location_key_city_timezone_name, myCity.getTimezone_name());
                Prefs.setPrefStringId (R.string.location_key_city_lat_gps, Double.toString (myCity.getLatitude()));
                Prefs.setPrefStringId (R.string.location_key_city_lon_gps, Double.toString (myCity.getLongitude()));
            }

            // Alarms are rescheduled only after the preferences are written, so they use the new
            // city; the broadcast goes out last.
            Alarm.setAlarmAdhan (this);
            Alarm.setAlarmAlert (this);
            Alarm.setAlarmSilent (this);
            Alarm.setRepeatAlarmUpdateNotification (this);
            refreshMoslim();
        }
    }

    public void log (String msg)
    {
    }
}
