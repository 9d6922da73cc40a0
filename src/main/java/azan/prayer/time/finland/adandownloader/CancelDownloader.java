/*
 * Shows a confirmation dialog over a locale-aware activity. Confirming clears the "downloadfile_"
 * preference keyed by the notification id from the launching intent, and either button then closes
 * the activity.
 */
package azan.prayer.time.finland.adandownloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

public class CancelDownloader extends ActivityLocale
{
	/**
	 * Stays null when the intent has no extras, so the preference key becomes "downloadfile_null".
	 */
	String id_noti;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RootApplication.refreshLang();
		if (getIntent().getExtras() != null)
			id_noti = getIntent().getExtras().getString("id_noti");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Add the buttons
		builder.setMessage(ArabicUtilities.reshapeSentence(getResources().getString(R.string.stop_download)));
		builder.setPositiveButton(ArabicUtilities.reshapeSentence(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				// Writes false under the key built from the id; for example, id "7" gives
				// "downloadfile_7".
				Prefs.setPrefBoolean("downloadfile_" + id_noti, false);
				finish();
			}
		});

		builder.setNegativeButton(ArabicUtilities.reshapeSentence(getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});

		builder.show();
	}
}
