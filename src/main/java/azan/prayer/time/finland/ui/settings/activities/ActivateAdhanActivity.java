/*
 * Settings screen for the adhan options of each prayer. onCreate inflates the layout and hides the
 * alarm clock option on older Android, and onResume calls refresh so each of the six prayer rows
 * shows a summary built from its stored on/off preference. Tapping a prayer row opens an
 * ActivateAdhanDialog with that prayer's title and preference-key resource ids, while the sound
 * and vibration rows open their own dialogs. The handlers take a View, the signature Android
 * requires for methods named in a layout's onClick attribute.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.alarm.Alarm;
import azan.prayer.time.finland.ui.dialogs.ActivateAdhanDialog;
import azan.prayer.time.finland.ui.dialogs.SoundAthanDialog;
import azan.prayer.time.finland.ui.dialogs.VibrateAthanDialog;
import azan.prayer.time.finland.ui.views.PrefCheckable;
import azan.prayer.time.finland.ui.views.SettingExpandable;
import azan.prayer.time.finland.utils.Prefs;

@SuppressWarnings("ALL")
public class ActivateAdhanActivity extends ActivityLocale {

    SettingExpandable exp_vibration_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any language change it applies is in place before the
        // layout is inflated.
        RootApplication.refreshLang();
        setContentView(R.layout.activity_activate_adhan);
        exp_vibration_type = (SettingExpandable) findViewById(R.id.exp_vibration_type);
        PrefCheckable alarm = (PrefCheckable) findViewById(R.id.alarm_clock);
        // the alarm clock option is hidden below API 21
        if (Build.VERSION.SDK_INT < 21) alarm.setVisibility(View.GONE);
    }

    /**
     * Passes this activity to Alarm.updateAll each time the alarm clock option is tapped; the
     * tapped view itself is ignored.
     */
    public void onAlarmClock(View view) {
        Alarm.updateAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading on every resume keeps the row summaries in step with preferences that changed
        // while the screen was away.
        refresh();
    }


    /**
     * Only constructs the dialog and keeps no reference to it.
     */
    public void onSoundAlhan(View view) {
        new SoundAthanDialog(this);
    }

    public void onVibrateType(View view) {
        new VibrateAthanDialog(this);
    }

    /**
     * Each step pairs a preference key with a view id, and the names differ: the dohr key feeds
     * athan_duhr and the ishaa key feeds athan_ichaa. If only one half of a pair is edited, a row
     * summarizes the wrong prayer. If a view id is missing from the layout, findViewById returns
     * null and the call throws.
     */
    public void refresh() {
        boolean fajr = Prefs.getPrefBooleanId(R.string.activate_adhan_fajr_key);
        SettingExpandable expand = (SettingExpandable) findViewById(R.id.athan_fajr);
        expand.setActivateSummary(fajr);

        boolean dohr = Prefs.getPrefBooleanId(R.string.activate_adhan_dohr_key);
        expand = (SettingExpandable) findViewById(R.id.athan_duhr);
        expand.setActivateSummary(dohr);

        boolean asr = Prefs.getPrefBooleanId(R.string.activate_adhan_asr_key);
        expand = (SettingExpandable) findViewById(R.id.athan_asr);
        expand.setActivateSummary(asr);

        boolean maghrib = Prefs.getPrefBooleanId(R.string.activate_adhan_maghrib_key);
        expand = (SettingExpandable) findViewById(R.id.athan_maghrib);
        expand.setActivateSummary(maghrib);

        boolean ichaa = Prefs.getPrefBooleanId(R.string.activate_adhan_ishaa_key);
        expand = (SettingExpandable) findViewById(R.id.athan_ichaa);
        expand.setActivateSummary(ichaa);

        boolean jumoua = Prefs.getPrefBooleanId(R.string.activate_adhan_jumoua_key);
        expand = (SettingExpandable) findViewById(R.id.athan_jumoua);
        expand.setActivateSummary(jumoua);
    }

    /**
     * Arguments go in this order: title, then the on/off, type and volume keys, then the sound
     * position, path and source keys. Every argument is an int, so a swapped pair still compiles
     * but reads the wrong preference.
     */
    public void onFajr(View view) {
        new ActivateAdhanDialog(this, R.string.dialog_title_adhan_fajr, R.string.activate_adhan_fajr_key, R.string.activate_type_adhan_fajr_key, R.string.activate_volume_adhan_fajr_key,
                R.string.athan_sound_position_key_fajr, R.string.athan_sound_path_key_fajr, R.string.athan_sound_source_key_fajr);
    }

    public void onDuhr(View view) {
        new ActivateAdhanDialog(this, R.string.dialog_title_adhan_dohr, R.string.activate_adhan_dohr_key, R.string.activate_type_adhan_dohr_key, R.string.activate_volume_adhan_dohr_key,
                R.string.athan_sound_position_key_dohr, R.string.athan_sound_path_key_dohr, R.string.athan_sound_source_key_dohr);
    }

    public void onAsr(View view) {
        // The sound keys use their suffixes as they stand (_Asr here, then _Maghrib, _Isha and
        // _Jomooa below), unlike the lower-case fajr and dohr suffixes.
        new ActivateAdhanDialog(this, R.string.dialog_title_adhan_asr, R.string.activate_adhan_asr_key, R.string.activate_type_adhan_asr_key, R.string.activate_volume_adhan_asr_key,
                R.string.athan_sound_position_key_Asr, R.string.athan_sound_path_key_Asr, R.string.athan_sound_source_key_Asr);
    }

    public void onMaghrib(View view) {
        new ActivateAdhanDialog(this, R.string.dialog_title_adhan_maghrib, R.string.activate_adhan_maghrib_key, R.string.activate_type_adhan_maghrib_key, R.string.activate_volume_adhan_maghrib_key,
                R.string.athan_sound_position_key_Maghrib, R.string.athan_sound_path_key_Maghrib, R.string.athan_sound_source_key_Maghrib);
    }

    public void onIchaa(View view) {
        new ActivateAdhanDialog(this, R.string.dialog_title_adhan_ichaa, R.string.activate_adhan_ishaa_key, R.string.activate_type_adhan_ishaa_key, R.string.activate_volume_adhan_ishaa_key,
                R.string.athan_sound_position_key_Isha, R.string.athan_sound_path_key_Isha, R.string.athan_sound_source_key_Isha);
    }

    public void onJumoua(View view) {
        new ActivateAdhanDialog(this, R.string.dialog_title_adhan_jumoua, R.string.activate_adhan_jumoua_key, R.string.activate_type_adhan_jumoua_key, R.string.activate_volume_adhan_jumoua_key,
                R.string.athan_sound_position_key_Jomooa, R.string.athan_sound_path_key_Jomooa, R.string.athan_sound_source_key_Jomooa);
    }


}
