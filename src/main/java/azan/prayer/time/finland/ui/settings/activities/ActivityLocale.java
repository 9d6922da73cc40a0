/*
 * Base activity that attaches the context returned by LocaleManager.setLocale. Android attaches
 * this context before onCreate, so every subclass screen inherits it.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.app.Activity;
import android.content.Context;

import azan.prayer.time.finland.utils.LocaleManager;

public class ActivityLocale extends Activity {


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

}
