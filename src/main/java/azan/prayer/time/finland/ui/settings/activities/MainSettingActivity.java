/*
 * Entry screen of the settings. Each onClick handler named in the layout either starts one of the
 * settings activities or opens a dialog for language or Hijri adjustment. It also keeps
 * local_number_key in step with is_local_number_key and the current locale, both on creation and
 * whenever the local-digits row is tapped.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.dialogs.AdjustHijriDialog;
import azan.prayer.time.finland.ui.dialogs.LanguageDialog;
import azan.prayer.time.finland.utils.Prefs;

/** The settings: language, location, calculation, adhan, alert, silent mode, adkar, Hijri date, clock and digits */
public class MainSettingActivity extends ActivityLocale {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(R.layout.activity_main_setting);
        setTitle(R.string.settings_title);
        // LanguageDialog restarts this screen: the digits follow the new language
        setLocalNumber();
    }

    public void onLanguage(View view) {
        // LanguageDialog is shown explicitly here. AdjustHijriDialog in onAdjustHijri is only
        // constructed, with no show call in this class.
        new LanguageDialog(this).show();
    }

    public void onLocation(View view) {
        startActivity(new Intent(this, LocationActivity.class));
    }

    public void onPrayerTime(View view) {
        startActivity(new Intent(this, TimePrayerActivity.class));
    }

    public void onAdhan(View view) {
        startActivity(new Intent(this, ActivateAdhanActivity.class));
    }

    public void onAlertAdhan(View view) {
        startActivity(new Intent(this, ActivateAlertAdhanActivity.class));
    }

    public void onSilentMode(View view) {
        startActivity(new Intent(this, SilentModeActivity.class));
    }

    public void onAdkars(View view) {
        startActivity(new Intent(this, AdkarsSettingActivity.class));
    }

    public void onAdjustHijri(View view) {
        new AdjustHijriDialog(this);
    }

    public void onLocalNumber(View view) {
        // Recomputes from the stored switch, so it relies on the switch having been saved before
        // this handler runs.
        setLocalNumber();
    }

    /** Digits of the screen's language when is_local_number_key is on, Latin digits when it is off */
    private void setLocalNumber() {
        // Only the language code is kept, for example "ar" from an ar_SA locale. With the switch
        // on that code is stored; with it off, "en" is stored.
        String lang = getResources().getConfiguration().locale.getLanguage();
        Prefs.setPrefStringId(R.string.local_number_key, Prefs.getPrefBooleanId(R.string.is_local_number_key) ? lang : "en");
    }
}
