/*
 * Asks the user to confirm cancelling the ongoing Quran download, with no layout of its own.
 * onCreate reads the saved download id and the "id_noti" intent extra, then opens the dialog at
 * once. Confirming cancels that download and clears its saved state. Either button ends the
 * activity.
 */
package azan.prayer.time.finland.coran;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

public class CancelDownloader extends ActivityLocale {

	private DownloadManager down_m;
	long id;

	Context ctx;
	String id_noti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		RootApplication.refreshLang();		
		ctx = this;
		down_m = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// The id saved under "Download_ID" when the download began. The confirm path below sets it
		// back to -1.
		id = Prefs.getPrefLong("Download_ID");
		id_noti = getIntent().getStringExtra("id_noti");
		removedownload(id);
	}

	public void removedownload(final long id){

		AlertDialog.Builder builder = new AlertDialog.Builder(CancelDownloader.this);
		builder.setMessage(ArabicUtilities.reshape(getResources().getString(R.string.coran_stop_downloading)));  
		builder.setNegativeButton(ArabicUtilities.reshape(getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining leaves the download and every preference untouched and only closes the
				// activity.
				finish();
			}
		});
		builder.setPositiveButton(ArabicUtilities.reshape(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The per-download flag is keyed by the notification id from the intent. It is
				// cleared before removal so the stored state stops marking this download as
				// active.
				Prefs.setPrefBoolean("downloadfile_" + id_noti, false);
				// DownloadManager.remove cancels the download and deletes any partial file. The id
				// used is the one captured in onCreate, not read again.
				down_m.remove(id);
				// Resetting to -1 leaves no saved download id, so a later launch of this screen
				// will not point at the removed download.
				Prefs.setPrefLong("Download_ID", -1);
				finish();
			}
		});
		builder.create().show();
	}


}
