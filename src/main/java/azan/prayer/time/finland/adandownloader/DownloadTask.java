/*
 * Downloads one mp3 over HTTP in the background into AdhanMuslim on external storage. onPreExecute
 * posts an ongoing progress notification and sets the preference downloadfile_<id> to true.
 * doInBackground copies the stream while that flag stays true and updates the notification at
 * intervals, and onPostExecute clears the flag and removes the notification. The notification
 * opens CancelDownloader with the same id; a false flag stops the loop and the partial file is
 * deleted. execute must receive the URL first and the file name second.
 */
package azan.prayer.time.finland.adandownloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import azan.prayer.time.finland.utils.Prefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Boolean>
{
	/**
	 * Serves as both the notification id and the suffix of the preference key, so downloads with
	 * different ids use separate flags.
	 */
	int ID_NOTI;
	String titre;
	int progress = 0;
	private Context context;
	String url;
	String file_name;

	public DownloadTask( Context context, int id_noti, String titre )
	{
		ID_NOTI = id_noti;
		this.context = context;
		this.titre = titre;
	}

	@Override protected void onPreExecute()
	{
		super.onPreExecute();
		Notification( ID_NOTI, 0, titre );
		Prefs.setPrefBoolean( "downloadfile_" + ID_NOTI, true );
	}

	@Override protected Boolean doInBackground( String... params )
	{
		byte[] buffer = new byte[1024];
		url = params[0];
		file_name = params[1];
		File path_file = new File( Environment.getExternalStorageDirectory(), "/AdhanMuslim/" + file_name + ".mp3" );
		try
		{
			// Any earlier copy is removed first, so a failed download leaves no file behind.
			if( path_file.exists() )
				path_file.delete();
			URL connection_url = new URL( url );
			HttpURLConnection connection = (HttpURLConnection) connection_url.openConnection();
			int fileLength = connection.getContentLength();
			InputStream inputStream = connection.getInputStream();
			FileOutputStream fos = new FileOutputStream( path_file.getPath() );
			BufferedOutputStream output = new BufferedOutputStream( fos );
			Notification( ID_NOTI, 0, titre );
			// Limits notification updates to roughly one per hundredth of the file, counted in
			// reads of up to 1024 bytes. A 2,048,000-byte file gives 2000 / 100 = 20, so the
			// notification is rebuilt every 21 reads; reads shorter than 1024 bytes make the real
			// interval smaller in bytes.
			int value_division = ((fileLength / 1024) / 100);
			int i_value_division = 0;
			long total = 0;
			int count = 0;
			while( (count = inputStream.read( buffer )) != -1 )
			{
				output.write( buffer, 0, count );
				total += count;
				// Float division avoids truncation: 512000 of 2,048,000 bytes gives 25.
				progress = (int) ((total / (float) fileLength) * 100);
				// stop when the download was cancelled from the notification
				if( !Prefs.getPrefBoolean( "downloadfile_" + ID_NOTI ) )
					break;
				i_value_division++;
				if( i_value_division > value_division )
				{
					i_value_division = 0;
					Notification( ID_NOTI, progress, titre );
				}
			}
			// Posts the final percent, which the limited loop may have skipped.
			Notification( ID_NOTI, progress, titre );
			output.flush();
			// sync forces the written bytes to the storage device before the stream is closed.
			fos.getFD().sync();
			output.close();
			connection.disconnect();
			// A cancelled transfer leaves a partial file, so that file is deleted.
			if( !Prefs.getPrefBoolean( "downloadfile_" + ID_NOTI ) )
			{
				path_file.delete();
			}
		} catch( Exception e )
		{
			e.printStackTrace();
			path_file.delete();
		}
		// Returns true only if the file still exists, since both an exception and a cancel delete
		// it.
		return path_file.exists();
	}

	@Override protected void onProgressUpdate( Integer... values )
	{
		super.onProgressUpdate( values );

	}

	@Override protected void onPostExecute( Boolean result )
	{
		super.onPostExecute( result );
		// The flag is set to false and then removed, so no key for this id remains once the task
		// ends, whatever the result.
		Prefs.setPrefBoolean( "downloadfile_" + ID_NOTI, false );
		Prefs.removeKey( "downloadfile_" + ID_NOTI );
		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		notificationManager.cancel( ID_NOTI );
	}

	private void Notification( int id, int progress, String titre )
	{
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( context );
		mBuilder.setOngoing( true );
		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		Intent resultIntent = new Intent( context, CancelDownloader.class );
		resultIntent.putExtra( "id_noti", id + "" );
		// clicking the notification asks whether to stop the download
		PendingIntent resultPendingIntent = PendingIntent.getActivity( context, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		mBuilder.setContentTitle( titre ).setContentText( progress + " %" ).setSmallIcon( android.R.drawable.stat_sys_download ).setContentIntent( resultPendingIntent );
		// A determinate bar out of 100, matching the percent shown in the text.
		mBuilder.setProgress( 100, progress, false );
		notificationManager.notify( id, mBuilder.build() );
	}
}
