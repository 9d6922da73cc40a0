/*
 * Settings screen for adhan alerts, laid out like the adhan screen. onResume calls refresh, which
 * reads six on/off preferences and writes each one into its row summary. Each prayer handler opens
 * an AlertAdhanDialog with the prayer's title plus its on/off, type, volume and time preference
 * keys. Two further handlers open the alert sound and vibration dialogs.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.os.Bundle;
import android.view.View;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.dialogs.AlertAdhanDialog;
import azan.prayer.time.finland.ui.dialogs.SoundAlertDialog;
import azan.prayer.time.finland.ui.dialogs.VibrateAlertDialog;
import azan.prayer.time.finland.ui.views.SettingExpandable;
import azan.prayer.time.finland.utils.Prefs;

@SuppressWarnings("ALL")
public class ActivateAlertAdhanActivity extends ActivityLocale {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(R.layout.activity_activate_alert_adhan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running refresh on each resume keeps the summaries matching preferences saved while the
        // screen was away.
        refresh();
    }

    public void onFajr(View view) {
        // There are five ids, in this order: title, on/off key, type key, volume key, time key.
        // Unlike the adhan dialog, no sound keys are passed. All are ints, so a swapped pair
        // compiles but reads the wrong preference.
        new AlertAdhanDialog(this, R.string.dialog_title_alert_adhan_fajr, R.string.activate_alert_adhan_fajr_key, R.string.activate_alert_type_adhan_fajr_key, R.string.activate_alert_volume_adhan_fajr_key, R.string.activate_alert_time_adhan_fajr_key);
    }

    public void onDuhr(View view) {
        new AlertAdhanDialog(this, R.string.dialog_title_alert_adhan_dohr, R.string.activate_alert_adhan_dohr_key, R.string.activate_alert_type_adhan_dohr_key, R.string.activate_alert_volume_adhan_dohr_key, R.string.activate_alert_time_adhan_dohr_key);
    }

    public void onAsr(View view) {
        new AlertAdhanDialog(this, R.string.dialog_title_alert_adhan_asr, R.string.activate_alert_adhan_asr_key, R.string.activate_alert_type_adhan_asr_key, R.string.activate_alert_volume_adhan_asr_key, R.string.activate_alert_time_adhan_asr_key);
    }

    public void onMaghrib(View view) {
        new AlertAdhanDialog(this, R.string.dialog_title_alert_adhan_maghrib, R.string.activate_alert_adhan_maghrib_key, R.string.activate_alert_type_adhan_maghrib_key, R.string.activate_alert_volume_adhan_maghrib_key, R.string.activate_alert_time_adhan_maghrib_key);
    }

    public void onIchaa(View view) {
        new AlertAdhanDialog(this, R.string.dialog_title_alert_adhan_ichaa, R.string.activate_alert_adhan_ishaa_key, R.string.activate_alert_type_adhan_ishaa_key, R.string.activate_alert_volume_adhan_ishaa_key, R.string.activate_alert_time_adhan_ishaa_key);
    }

    public void onJumoua(View view) {
        new AlertAdhanDialog(this, R.string.dialog_title_alert_adhan_jumoua, R.string.activate_alert_adhan_jumoua_key, R.string.activate_alert_type_adhan_jumoua_key, R.string.activate_alert_volume_adhan_jumoua_key, R.string.activate_alert_time_adhan_jumoua_key);
    }

    /**
     * Uses the same key-to-view pairing as the adhan screen, but with alert_ ids: the dohr key
     * feeds alert_duhr and the ishaa key feeds alert_ichaa. A wrong cast or a missing view id
     * fails only at runtime.
     */
    public void refresh() {
        boolean fajr = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_fajr_key);
        SettingExpandable expand = (SettingExpandable) findViewById(R.id.alert_fajr);
        expand.setActivateSummary(fajr);

        boolean dohr = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_dohr_key);
        expand = (SettingExpandable) findViewById(R.id.alert_duhr);
        expand.setActivateSummary(dohr);

        boolean asr = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_asr_key);
        expand = (SettingExpandable) findViewById(R.id.alert_asr);
        expand.setActivateSummary(asr);

        boolean maghrib = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_maghrib_key);
        expand = (SettingExpandable) findViewById(R.id.alert_maghrib);
        expand.setActivateSummary(maghrib);

        boolean ichaa = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_ishaa_key);
        expand = (SettingExpandable) findViewById(R.id.alert_ichaa);
        expand.setActivateSummary(ichaa);

        boolean jumoua = Prefs.getPrefBooleanId(R.string.activate_alert_adhan_jumoua_key);
        expand = (SettingExpandable) findViewById(R.id.alert_jumoua);
        expand.setActivateSummary(jumoua);
    }

    /**
     * Both this dialog and the vibration dialog below are only constructed; the activity keeps no
     * reference to them.
     */
    public void onSoundAlert(View view) {
        new SoundAlertDialog(this);
    }

    public void onVibrateType(View view) {
        new VibrateAlertDialog(this);
    }
}
