package azan.prayer.time.finland.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language chosen under "perf_lang" to a context. It reads the
 * preferences of the given context: it runs before the application is created.
 */
public class LocaleManager {

	public static Context setLocale(Context context) {
		String lang = PreferenceManager.getDefaultSharedPreferences(context).getString(Settings.PERF_LANG, "");
		if (lang.isEmpty()) {
			return context;
		}
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		configuration.setLayoutDirection(locale);
		context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
		return context.createConfigurationContext(configuration);
	}
}
