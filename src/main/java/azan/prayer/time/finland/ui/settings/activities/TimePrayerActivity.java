/*
 * Shows the calculation settings and opens their dialogs: method, madhab, high latitude rule and
 * per-prayer minute adjustments. Each display starts with Prefs.setAutoMethod. While
 * activate_key_method_auto is on, the method and madhab rows are dimmed and disabled. refresh
 * redraws the screen and then reschedules every alarm. The adjustment dialog calls it on dismissal
 * and the auto-method row calls it on tap. The method, madhab and angle dialogs receive only this
 * activity.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.ui.dialogs.AdjustTimeDialog;
import azan.prayer.time.finland.ui.dialogs.AngleDialog;
import azan.prayer.time.finland.ui.dialogs.PrayerMadhabDialog;
import azan.prayer.time.finland.ui.dialogs.PrayerMehodDialog;
import azan.prayer.time.finland.utils.Prefs;

import java.util.Locale;

/** How the prayer times are calculated: method, madhab, high latitude rule and the minutes added to each prayer */
public class TimePrayerActivity extends ActivityLocale {

    /**
     * Parallel to ADJUST_KEYS: entry i names the prayer whose minute offset is stored under
     * ADJUST_KEYS[i]. Both arrays must keep the same order and length (six, with no sunset entry).
     */
    private static final int[] ADJUST_NAMES = {R.string.fajr, R.string.sunrise_n, R.string.dhuhr, R.string.asr,
            R.string.maghrib, R.string.ichaa};
    private static final int[] ADJUST_KEYS = {R.string.time_adjust_prayer_fajr, R.string.time_adjust_prayer_shorok,
            R.string.time_adjust_prayer_duhr, R.string.time_adjust_prayer_asr, R.string.time_adjust_prayer_maghrib,
            R.string.time_adjust_prayer_ichaa};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(R.layout.activity_time_prayer);
        setTitle(R.string.settings_prayer_time);
        show();
    }

    /**
     * refresh re-reads the auto switch, which enables or dims the method and madhab rows and
     * reschedules the alarms.
     */
    public void onMethodAuto(View view) {
        refresh();
    }

    public void onMethod(View view) {
        new PrayerMehodDialog(this);
    }

    public void onMadhab(View view) {
        new PrayerMadhabDialog(this);
    }

    public void onAngle(View view) {
        new AngleDialog(this).show();
    }

    public void onAdjustTime(View view) {
        new AdjustTimeDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refresh();
            }
        });
    }

    /** After a change: what the screen shows, and the alarms at the new times */
    public void refresh() {
        show();
        // Every refresh rebuilds all alarms, even when the dialog closed without a change.
        Alarm.updateAll(this);
    }

    private void show() {
        // While the method of the country is on, it is the one the times are calculated with
        Prefs.setAutoMethod();
        // manual is false while the automatic method is on. The angle and adjustment rows pass
        // true, so they always stay enabled.
        boolean manual = !Prefs.getPrefBooleanId(R.string.activate_key_method_auto);
        // The method and madhab keys are passed as literal names, while the angle key is passed as
        // a string resource id.
        setRow(R.id.ly_method, R.id.tv_method, manual,
                Prefs.getArrayItem(R.array.prayer_method, Prefs.getArrayId(R.array.id_prayer_method, "pref_prayer_setting_method")));
        setRow(R.id.ly_madhab, R.id.tv_madhab, manual,
                Prefs.getArrayItem(R.array.prayer_madhab, Prefs.getArrayId(R.array.id_prayer_madhab, "pref_prayer_setting_madhab")));
        setRow(R.id.ly_angle, R.id.tv_angle, true,
                Prefs.getArrayItem(R.array.angle_title, Prefs.getArrayId(R.array.angle_id, R.string.angle_ajust_prayer_key)));

        // With adjustments off, the row shows only the off label. With them on, it lists the six
        // entries joined by ", ", each built from the settings_minutes pattern, the prayer name
        // and its stored minutes.
        String adjust = getString(R.string.setting_off);
        if (Prefs.getPrefBooleanId(R.string.time_adjust_prayer_activate)) {
            adjust = "";
            for (int i = 0; i < ADJUST_KEYS.length; i++) {
                // Formatted in the locale named by local_number_key, so the minute counts use that
                // language's digits; "en" gives Latin digits.
                adjust += (i > 0 ? ", " : "") + String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)),
                        getString(R.string.settings_minutes), getString(ADJUST_NAMES[i]), Prefs.getPrefIntId(ADJUST_KEYS[i]));
            }
        }
        setRow(R.id.ly_adjust_time, R.id.tv_adjust_time, true, adjust);
    }

    /**
     * A disabled row also drops to half opacity so its locked state is visible. The text is set
     * either way.
     */
    private void setRow(int rowId, int textId, boolean enabled, String text) {
        View row = findViewById(rowId);
        row.setEnabled(enabled);
        row.setAlpha(enabled ? 1f : 0.5f);
        ((TextView) findViewById(textId)).setText(text);
    }
}
