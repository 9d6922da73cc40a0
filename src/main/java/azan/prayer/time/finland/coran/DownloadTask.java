/*
 * Downloads an MP3 from a URL into the QuranAdhanMuslim folder of external storage on a background
 * thread, and shows an ongoing progress notification keyed by the id given to the constructor.
 * onPreExecute sets the preference flag downloadfile_<id> to true. doInBackground rereads that
 * flag after every chunk and stops, deleting the file, once it has become false. onPostExecute
 * removes the flag and cancels the notification. The same id serves as notification id,
 * PendingIntent request code and preference key suffix, so tasks with different ids keep separate
 * state.
 */
package azan.prayer.time.finland.coran;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import azan.prayer.time.finland.utils.Prefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    String file_name, url;
    int progress = 0;

    int ID_NOTI;
    String titre;

    public DownloadTask(Context context, int id, String titre) {
        this.ID_NOTI = id;
        this.context = context;
        this.titre = titre;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("Adan", "onPreExecute");
        Notification(ID_NOTI, 0, titre);
        // The flag must be true before doInBackground starts, because any chunk read while it is
        // false ends the loop and the file is then deleted.
        Prefs.setPrefBoolean("downloadfile_" + ID_NOTI, true);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        int count;

        byte data[] = new byte[1024];
        //from the arguments passed we take the first as URL, second as file name to save
        url = params[0];
        file_name = params[1];
        // params[0] is the URL and params[1] the base name; ".mp3" is appended, so a name of "12"
        // is saved as QuranAdhanMuslim/12.mp3.
        File file = new File(Environment.getExternalStorageDirectory(), "/QuranAdhanMuslim/" + file_name + ".mp3");

        try {

            // An existing file of the same name is removed first, so its old content is never
            // kept.
            if (file.exists()) file.delete();
            URL url_ = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
            int filesize = conn.getContentLength();

            InputStream input = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file.getPath());
            BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fos);
            int total = 0;

            // Notification
            Notification(ID_NOTI, 0, titre);

            int tempProgression = 0;
            // Number of chunk reads to skip between notification updates, roughly one update per
            // 100 KB received; for a 2,048,000-byte file, 2000/100 gives 20, so the notification
            // refreshes on every 21st read, while files under 102,400 bytes give 0 and refresh on
            // every read.
            int length = (filesize/1024)/100;

            while ((count = input.read(data)) != -1) {
                /** Writing data to file */
                bufferOutputStream.write(data, 0, count);
                total += count;
                // getContentLength returns -1 when the server sends no length, so progress then
                // stays 0 and the guarded update below never posts an intermediate notification.
                progress = filesize > 0 ? (int) (((float) total / filesize) * 100) : 0;

                // Cancelling
                if (Prefs.getPrefBoolean("downloadfile_" + ID_NOTI)) {

                    if (filesize > 0 && ++tempProgression > length) {
                        Log.d("Adan", progress + "% " + length);
                        tempProgression = 0;
                        Notification(ID_NOTI, progress, titre);
                    }
                } else {
                    // Download cancelled
                    break;
                }

            }

            Notification(ID_NOTI, progress, titre);

            /** closing connection */
            bufferOutputStream.flush();
            fos.getFD().sync();
            bufferOutputStream.close();
            input.close();

            conn.disconnect();

            // A flag turned false during the download means a cancel, so the partial or complete
            // file is removed and the method falls through to return false.
            if (!Prefs.getPrefBoolean("downloadfile_" + ID_NOTI)) file.delete();// Delete the file
            else return true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Adan", "" + e.getMessage());
            file.delete(); // no partial file is left
        }

        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d("Adan", "" + values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.d("Adan", "onPostExecute");
        Prefs.setPrefBoolean("downloadfile_" + ID_NOTI, false);
        // Removing the key after setting it false leaves no stale flag for a later task that
        // reuses this id.
        Prefs.removeKey("downloadfile_" + ID_NOTI);

        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(ID_NOTI);

    }

    // Shows or updates the ongoing progress notification; tapping it opens the cancel screen
    private void Notification(int ID_NOTI, int progress, String chapitre) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setOngoing(true);
        // The id travels as a string extra; using it as the request code keeps one PendingIntent
        // per download, and FLAG_UPDATE_CURRENT refreshes its extras on each update.
        Intent intent = new Intent(context, CancelDownloader.class);
        intent.putExtra("id_noti", "" + ID_NOTI);

        mBuilder.setContentTitle(chapitre).setContentText(progress + " %").setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(PendingIntent.getActivity(context, ID_NOTI, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        mBuilder.setProgress(100, progress, false);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(ID_NOTI, mBuilder.build());
    }
}
