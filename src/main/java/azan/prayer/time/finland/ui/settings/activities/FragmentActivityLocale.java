/*
 * Support-library FragmentActivity counterpart of ActivityLocale: it wraps the base context with
 * LocaleManager.setLocale when Android attaches it, before onCreate.
 */
package azan.prayer.time.finland.ui.settings.activities;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import azan.prayer.time.finland.utils.LocaleManager;

public class FragmentActivityLocale extends FragmentActivity{

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
