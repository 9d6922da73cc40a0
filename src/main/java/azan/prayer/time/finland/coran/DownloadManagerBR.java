/*
 * Reacts to system download-manager broadcasts: when a download finishes it stores -1 under
 * "Download_ID", and a tap on the download notification opens the CancelDownloader activity.
 */
package azan.prayer.time.finland.coran;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;

public class DownloadManagerBR extends BroadcastReceiver {
    DownloadManager downloadManager;
    Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = context;
        String action = intent.getAction();

        Utils.logd("==>DownloadManagerBR:");

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

            Prefs.getPrefString("Download_file");
            // This runs for any finished download, because the intent's download id is never
            // checked.
            Prefs.setPrefLong("Download_ID", -1L);


        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {

            Intent i = new Intent(ctx, CancelDownloader.class);
            // The receiver's context is not an Activity, so Android requires this flag to start
            // one from here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        }

    }

}
