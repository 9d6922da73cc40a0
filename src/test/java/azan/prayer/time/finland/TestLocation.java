package azan.prayer.time.finland;

import azan.prayer.time.finland.utils.Prefs;

/** Stores Helsinki as the location, as the location dialogs do (the preference keys are their names) */
public class TestLocation {

    public static void helsinki() {
        String[][] prefs = {{"city_id", "7001"}, {"city_name", "Helsinki"}, {"city_lat", "60.1699"},
                {"city_lon", "24.9384"}, {"city_alt", "26"}, {"city_timezone", "2"}, {"country_id", "70"},
                {"country_name", "Finland"}, {"country_p", "4"}};
        for (String[] p : prefs)
            Prefs.setPrefString("location_key_" + p[0], p[1]);
    }
}
