/*
 * Lists six silent-mode rows, one per daily prayer plus Jumoua, each showing whether its switch is
 * on. Each handler opens a SilentModeDialog with the prayer's title and three preference keys
 * (on/off, time, period), and registers this activity as its dismiss listener. Every dismissal,
 * and every return to the screen through onResume, re-reads the six switches and reschedules the
 * silent alarm with Alarm.setAlarmSilent.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.ui.dialogs.SilentModeDialog;
import azan.prayer.time.finland.ui.views.SettingExpandable;
import azan.prayer.time.finland.utils.Prefs;

/** Silent mode after each prayer: a row per prayer opens its SilentModeDialog */
public class SilentModeActivity extends ActivityLocale implements DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(R.layout.activity_silent_mode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here instead of in onCreate also picks up changes made while the screen was
        // hidden. It runs after onCreate, so the first display is covered too.
        refresh();
    }

    public void onFajr(View view) {
        // The three keys must belong to the same prayer as the title. The activate key is also the
        // one refresh reads for this row's summary.
        new SilentModeDialog(this, R.string.dialog_title_silent_fajr, R.string.silent_mode_key_activate_fajr, R.string.silent_mode_key_time_fajr, R.string.silent_mode_key_period_fajr).setOnDismissListener(this);
    }

    public void onDuhr(View view) {
        // The keys are spelled "dohr" while the view id is silent_duhr; both refer to this same
        // row.
        new SilentModeDialog(this, R.string.dialog_title_silent_dohr, R.string.silent_mode_key_activate_dohr, R.string.silent_mode_key_time_dohr, R.string.silent_mode_key_period_dohr).setOnDismissListener(this);
    }

    public void onAsr(View view) {
        new SilentModeDialog(this, R.string.dialog_title_silent_asr, R.string.silent_mode_key_activate_asr, R.string.silent_mode_key_time_asr, R.string.silent_mode_key_period_asr).setOnDismissListener(this);
    }

    public void onMaghrib(View view) {
        new SilentModeDialog(this, R.string.dialog_title_silent_maghrib, R.string.silent_mode_key_activate_maghrib, R.string.silent_mode_key_time_maghrib, R.string.silent_mode_key_period_maghrib).setOnDismissListener(this);
    }

    public void onIchaa(View view) {
        new SilentModeDialog(this, R.string.dialog_title_silent_ichaa, R.string.silent_mode_key_activate_ichaa, R.string.silent_mode_key_time_ichaa, R.string.silent_mode_key_period_ichaa).setOnDismissListener(this);
    }

    public void onJumoua(View view) {
        // Jumoua has its own keys, separate from Dhuhr's, so its silent period is set
        // independently.
        new SilentModeDialog(this, R.string.dialog_title_silent_jumoua, R.string.silent_mode_key_activate_jumoua, R.string.silent_mode_key_time_jumoua, R.string.silent_mode_key_period_jumoua).setOnDismissListener(this);
    }

    /** The switch is stored as soon as it is tapped, even when the dialog is cancelled */
    @Override
    public void onDismiss(DialogInterface dialog) {
        refresh();
    }

    /**
     * Redraws the six summaries from the stored switches and then reschedules silent mode from
     * them.
     */
    public void refresh() {
        ((SettingExpandable) findViewById(R.id.silent_fajr)).setActivateSummary(Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_fajr));
        ((SettingExpandable) findViewById(R.id.silent_duhr)).setActivateSummary(Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_dohr));
        ((SettingExpandable) findViewById(R.id.silent_asr)).setActivateSummary(Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_asr));
        ((SettingExpandable) findViewById(R.id.silent_maghrib)).setActivateSummary(Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_maghrib));
        ((SettingExpandable) findViewById(R.id.silent_ichaa)).setActivateSummary(Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_ichaa));
        ((SettingExpandable) findViewById(R.id.silent_jumoua)).setActivateSummary(Prefs.getPrefBooleanId(R.string.silent_mode_key_activate_jumoua));
        // Called on every refresh, so the silent alarm is rescheduled on each resume and each
        // dismissal even when nothing changed.
        Alarm.setAlarmSilent(this);
    }
}
