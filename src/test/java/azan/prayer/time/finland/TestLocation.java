package azan.prayer.time.finland;

import android.location.Location;
import android.location.LocationManager;

import azan.prayer.time.finland.utils.Prefs;

/** Stores Helsinki as the location, as the location dialogs do (the preference keys are their names); a GPS fix */
public class TestLocation {

    public static void helsinki() {
        // Every value is a string, stored under "location_key_" plus its name; for example
        // "location_key_city_lat" holds "60.1699".
        String[][] prefs = {{"city_id", "7001"}, {"city_name", "Helsinki"}, {"city_lat", "60.1699"},
                {"city_lon", "24.9384"}, {"city_alt", "26"}, {"city_timezone", "2"}, {"country_id", "70"},
                {"country_name", "Finland"}, {"country_p", "4"}};
        for (String[] p : prefs)
            Prefs.setPrefString("location_key_" + p[0], p[1]);
    }

    /** A fresh GPS fix, accurate to 10 m */
    public static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        // Stamped with the current time, so the fix is as fresh as the test.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
