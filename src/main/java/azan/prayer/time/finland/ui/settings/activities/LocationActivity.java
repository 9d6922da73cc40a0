/*
 * Shows the saved city, country, coordinates in degrees-minutes-seconds, and time zone offset and
 * name. It also shows whether daylight saving and periodic location update are on. Layout onClick
 * handlers open one dialog per setting. The manual, automatic and time zone dialogs are handed
 * this activity as their RefreshInterface, whose onRefresh reschedules every alarm through
 * Alarm.updateAll and then redraws. The daylight dialog reaches onRefresh through its dismiss
 * listener, while the update dialog only redraws. The GPS dialog opens only once location
 * permission is held.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.ui.dialogs.AutomaticLocationDialog;
import azan.prayer.time.finland.ui.dialogs.DayLightDialog;
import azan.prayer.time.finland.ui.dialogs.LocationUpdateDialog;
import azan.prayer.time.finland.ui.dialogs.ManualLocationDialog;
import azan.prayer.time.finland.ui.dialogs.TimeZoneDialog;
import azan.prayer.time.finland.ui.interfaces.RefreshInterface;
import azan.prayer.time.finland.ui.views.SettingExpandable;
import azan.prayer.time.finland.utils.MyLocation;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

/** The stored location, and the dialogs that change it: by hand, by GPS, time zone, daylight saving, periodic refresh */
public class LocationActivity extends ActivityLocale implements RefreshInterface {

    /**
     * Request code that onRequestPermissionsResult matches to pick out this request from others
     * routed to the activity.
     */
    private static final int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(R.layout.activity_location);
        setTitle(R.string.location_title);
        refresh();
    }

    public void onManualLocation(View view) {
        new ManualLocationDialog(this).setLocationInterface(this);
    }

    public void onAutomaticLocation(View view) {
        // Only fine location is checked. If it is missing, fine and coarse are both requested, and
        // the dialog opens from the permission result instead of here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        } else {
            new AutomaticLocationDialog(this).setLocationInterface(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of any other request code are ignored.
        if (requestCode != REQUEST_LOCATION) return;
        // An empty grantResults, as when the request is interrupted, counts as a refusal. Only the
        // first entry, fine location, decides.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new AutomaticLocationDialog(this).setLocationInterface(this);
        } else {
            Toast.makeText(this, R.string.location_permission_denied, Toast.LENGTH_LONG).show();
        }
    }

    public void onTimeZone(View view) {
        new TimeZoneDialog(this).setLocationInterface(this);
    }

    public void onDayLight(View view) {
        // Any dismissal, with or without a change, goes through onRefresh, so the alarms are
        // rescheduled every time this dialog closes.
        new DayLightDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onRefresh();
            }
        });
    }

    public void onLocationUpdate(View view) {
        // Unlike the daylight dialog, closing this one only redraws the summaries and leaves the
        // alarms as they are.
        new LocationUpdateDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refresh();
            }
        });
    }

    /** After a choice: the alarms follow the new location */
    @Override
    public void onRefresh() {
        Utils.logd("LocationActivity: onRefresh");
        // Runs on every call, even when the chosen value did not change, so all alarms are rebuilt
        // each time.
        Alarm.updateAll(this);
        refresh();
    }

    public void refresh() {
        MyLocation location = Prefs.getPrefLocation();
        // The location rows are filled only when both a stored location and a city id exist;
        // otherwise they keep their inflated text. The two switch summaries below are refreshed in
        // every case.
        if (location != null && Prefs.isExistId(R.string.location_key_city_id)) {
            ((TextView) findViewById(R.id.tv_city)).setText(location.getCityName());
            ((TextView) findViewById(R.id.tv_country)).setText(location.getCountryName());
            ((TextView) findViewById(R.id.tv_coordinates)).setText(getString(R.string.location_coordinates) + ": "
                    + Utils.getLatitudeInDMS(location.getLatitude()) + ", " + Utils.getLongitudeInDMS(location.getLongitude()));
            ((TextView) findViewById(R.id.tv_timezone)).setText(getString(R.string.zonetime) + ": "
                    + Utils.getGTM(location.getTimezone()) + " " + location.getTimezone_name());
        }
        ((SettingExpandable) findViewById(R.id.exp_daylight)).setActivateSummary(Prefs.getPrefBooleanId(R.string.activate_key_daylight));
        ((SettingExpandable) findViewById(R.id.exp_update)).setActivateSummary(Prefs.getPrefBooleanId(R.string.location_key_active_update));
    }
}
