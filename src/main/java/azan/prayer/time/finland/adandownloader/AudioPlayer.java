/*
 * Plays one audio clip, either streamed from a URL or read from a copy already saved under
 * AdhanMuslim on external storage, and lets the user download or delete that copy. onCreate reads
 * the title, URL, file name and position from the intent extras, builds the ExoPlayerManger, and
 * wires up the buttons and the seek bar. onStart then begins playback through onPlay. While audio
 * plays, updateSeekProgress reposts itself through the handler each second to refresh the seek
 * bar, the buffer bar and the time labels, and the loop stops once the player is paused. onPause
 * releases everything and finishes the activity, so this screen never returns to the foreground.
 */
package azan.prayer.time.finland.adandownloader;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.File;
import java.util.Locale;

public class AudioPlayer extends ActivityLocale
{
	// to pause or play the audio
	ImageButton btn_play;
	// to rewind 5 secondes
	ImageButton btn_rew;
	// to fast forward 5 secondes
	ImageButton btn_ff;
	// the title of this audio
	String titre;
	// the url of this audio
	String url;
	/**
	 * Index passed in by the caller; on devices older than API 9 it becomes the notification id of
	 * the DownloadTask.
	 */
	int position;
	// whether the progress runnable updates the seek bar
	boolean on_thread = true;
	// the buffer
	int buffer_pourcentage = 0;
	/**
	 * Shows the elapsed time as m:ss, set both during playback and while the seek bar is dragged.
	 */
	TextView tv_current_position;
	TextView tv_duration;
	// for the download of the audio
	private ImageButton btn_player_download;
	// for the dialog before the download
	private AlertDialog.Builder builder;
	// to controll the SeekBar
	private SeekBar seekBar;
	// to controll the thread
	private final Handler handler = new Handler();
	// the name of the file
	String file_name;
	// local path of the audio file
	private File path_file;
	/**
	 * Wraps the player; it is created in onCreate and destroyed in onPause.
	 */
	ExoPlayerManger exoPlayerManger;
	// For download
	private DownloadManager downloadManager;
	// refreshes the seek bar and the time labels
	private final Runnable progressRunnable = new Runnable()
	{
		@Override public void run()
		{
			// The flag is checked on each tick; while it is true, each tick refreshes the UI and
			// may schedule the next tick.
			if (on_thread)
				updateSeekProgress();
		}
	};

	// Spinner
	private ProgressDialog Dialog;

	// dismisses the loading dialog once the player is ready
	private ExoPlayer.EventListener eventListener = new ExoPlayer.EventListener()
	{
		@Override public void onLoadingChanged(boolean isLoading)
		{

		}

		// Only the change to STATE_READY matters here: once the media is ready, the loading
		// spinner shown in onCreate is closed.
		@Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
		{
			if (Dialog != null && playbackState == ExoPlayer.STATE_READY && Dialog.isShowing())
			{
				Dialog.dismiss();
			}
		}

		@Override public void onTimelineChanged(Timeline timeline, Object manifest)
		{

		}

		@Override public void onPlayerError(ExoPlaybackException error)
		{

		}

		@Override public void onPositionDiscontinuity()
		{

		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
		{

		}
	};

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RootApplication.refreshLang();
		setContentView(R.layout.activity_audio_player);
		btn_player_download = (ImageButton) findViewById(R.id.btn_player_download);
		// Without extras, titre, url and file_name stay null, and the local file checked below is
		// named null.mp3.
		if (getIntent().getExtras() != null)
		{
			titre = getIntent().getExtras().getString("titre");
			url = getIntent().getExtras().getString("url");
			file_name = getIntent().getExtras().getString("file_name");
			position = getIntent().getExtras().getInt("position");
		}
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		tv_current_position = (TextView) findViewById(R.id.tv_player_current);
		tv_duration = (TextView) findViewById(R.id.tv_player_duration);
		ArabicUtilities.setTextArabicCenter(this, (TextView) findViewById(R.id.tv_player_titre), titre);
		TextView txt_tahmil = (TextView) findViewById(R.id.tv_player_tahmil);
		ArabicUtilities.setTextArabicCenterID(this, txt_tahmil, R.string.download);
		// the loading dialog is not cancelled by touching outside; cancelling it closes the player
		Dialog = new ProgressDialog(this);
		Dialog.setCanceledOnTouchOutside(false);
		Dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override public void onCancel(DialogInterface dialog)
			{
				finish();
			}
		});
		Dialog.setMessage("loading...");
		// The spinner stays up until onPlayerStateChanged sees STATE_READY, or until onPause
		// dismisses it.
		Dialog.show();
		// if the audio exist locally change url with file path
		path_file = new File(Environment.getExternalStorageDirectory(), "/AdhanMuslim/" + file_name + ".mp3");
		// This must run before the player is built at the next step, because the player reads url
		// only once.
		if (path_file.exists())
		{
			url = path_file.getAbsolutePath();
			Uri.parse(url);
		}
		exoPlayerManger = new ExoPlayerManger(this, url);
		exoPlayerManger.addListener(eventListener);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Change the download button and the seekBar of buffer to delete if the file exist locally
		if (path_file.exists())
		{
			// The seek bar works in percent from 0 to 100, so 100 marks the whole clip as
			// buffered.
			seekBar.setSecondaryProgress(100);
			buffer_pourcentage = 100;
			btn_player_download.setImageResource(R.drawable.supprimer_icon);
			ArabicUtilities.setTextArabicCenterID(this, txt_tahmil, R.string.detete_this_file);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override public void onProgressChanged(SeekBar seek, int progress, boolean fromUser)
			{
				// Turns percent into milliseconds by dividing the duration by 100 first and then
				// multiplying by the progress. For a 180000 ms clip at progress 50, that is 1800 *
				// 50 = 90000 ms, shown as 1:30. The label only previews the position.
				int seekPosition = (int) (exoPlayerManger.getDuration() / 100) * seek.getProgress();
				tv_current_position.setText(getMillToMS(seekPosition));
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override public void onStopTrackingTouch(SeekBar seek)
			{
				// The seek happens only when the finger is lifted, so dragging does not issue a
				// seek at every step.
				int seekPosition = (int) (exoPlayerManger.getDuration() / 100) * seek.getProgress();
				exoPlayerManger.seekTo(seekPosition);
				tv_current_position.setText(getMillToMS(exoPlayerManger.getCurrentPosition()));
			}
		});

		btn_play = (ImageButton) findViewById(R.id.btn_player_start);
		btn_play.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				onPlay();
			}
		});
		btn_rew = (ImageButton) findViewById(R.id.btn_player_rew);
		btn_rew.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				rewAudio();
			}
		});
		btn_ff = (ImageButton) findViewById(R.id.btn_player_ff);
		btn_ff.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				ffAudio();
			}
		});
		btn_player_download.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The same button downloads when no local copy exists and deletes the copy
				// otherwise, matching the icon chosen above.
				if (!path_file.exists())
				{
					File rep = Environment.getExternalStorageDirectory();
					File f = new File(rep, "/AdhanMuslim");
					// Creates the AdhanMuslim folder so the destination exists before either
					// download path writes into it.
					if (!f.exists())
					{
						f.mkdirs();
					}
					// When neither mobile data nor Wi-Fi is connected or connecting, the click
					// does nothing.
					if (isOnline())
					{
						try
						{
							// API 9 and later hand the transfer to the system DownloadManager.
							// Older versions run DownloadTask with position as its notification id
							// and pass url and file_name as its two parameters.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
								downloadFileAPI9();
							else
								new DownloadTask(AudioPlayer.this, position, ArabicUtilities.reshapeSentence(titre + getResources().getString(R.string.download_adhan))).execute(url, file_name);
							// Disabled once a download has started, so repeated clicks cannot
							// start it again; if starting throws, the empty catch leaves the
							// button enabled.
							btn_player_download.setEnabled(false);
						} catch (Exception e)
						{
						}
					}
				} else
				{
					builder = new AlertDialog.Builder(AudioPlayer.this);
					builder.setMessage(ArabicUtilities.reshapeSentence(getResources().getString(R.string.ask_delete_file))).setPositiveButton(ArabicUtilities.reshapeSentence(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int id)
						{
							// After deleting, the activity closes, because the player was built on
							// the path of the file that is now gone.
							path_file.delete();
							finish();
						}
					}).setNegativeButton(ArabicUtilities.reshapeSentence(getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int id)
						{
						}
					});
					builder.create().show();
				}
			}
		});
	}

	@Override protected void onResume()
	{
		super.onResume();
	}

	@Override protected void onStart()
	{
		super.onStart();
		// onPlay toggles, so this starts playback only because the newly built player is not
		// playing yet.
		onPlay();
	}

	/**
	 * For android 2.3 or up
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) public void downloadFileAPI9()
	{
		// This path is reached only when no local copy exists, so url still holds the remote
		// address here.
		Uri request_uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(request_uri);
		request.setDescription(ArabicUtilities.reshapeSentence(titre));
		request.setTitle(ArabicUtilities.reshapeSentence(getResources().getString(R.string.download_adhan)));
		request.setDestinationUri(Uri.fromFile(path_file));
		// enqueue returns the download id, which is stored under the Download_ID preference; each
		// call overwrites the id from the previous one.
		Prefs.setPrefLong("Download_ID", downloadManager.enqueue(request));
	}

	public boolean isOnline()
	{
		// A network that is only connecting also counts as online.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo internet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((internet != null && internet.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))
			return true;
		else
			return false;
	}

	/**
	 * Free bytes are the available blocks times the block size, divided by 1048576 in long
	 * arithmetic before the float is returned, so any fraction is dropped. For example, 2,000,000
	 * blocks of 4096 bytes give 8,192,000,000 bytes and 7812 MB, not 7812.5.
	 */
	private float getAvailableSpaceInMB()
	{
		final long SIZE_KB = 1024L;
		final long SIZE_MB = SIZE_KB * SIZE_KB;
		long availableSpace = -1L;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		return availableSpace / SIZE_MB;
	}

	public String getMillToMS(long mills)
	{
		// Hours are dropped because minutes wrap at 60: 125000 ms gives 2:05, and 3725000 ms also
		// gives 2:05. The fixed locale keeps Western digits whatever the device language is.
		int seconds = (int) (mills / 1000) % 60;
		int minutes = (int) ((mills / (1000 * 60)) % 60);
		return String.format(new Locale("fr"), "%d:%02d", minutes, seconds);
	}

	private void updateSeekProgress()
	{
		if (exoPlayerManger != null)
		{
			tv_current_position.setText(getMillToMS(exoPlayerManger.getCurrentPosition()));
			// Position and buffered position become percentages through float division; with 45000
			// of 180000 ms played, the bar moves to 25.
			seekBar.setProgress((int) (((float) exoPlayerManger.getCurrentPosition() / exoPlayerManger.getDuration()) * 100));
			seekBar.setSecondaryProgress((int) (((float) exoPlayerManger.getBufferedPosition() / exoPlayerManger.getDuration()) * 100));
			tv_duration.setText(getMillToMS(exoPlayerManger.getDuration()));
			// The next refresh is scheduled only while audio plays, so pausing ends the one-second
			// loop and playAudio starts it again.
			if (exoPlayerManger.isPlaying())
			{
				handler.postDelayed(progressRunnable, 1000);
			}
		}
	}

	private void playAudio()
	{
		if (exoPlayerManger != null)
		{
			exoPlayerManger.play();
		}
		// Refreshing right after play starts the one-second loop, but only if isPlaying already
		// reports true at this point.
		updateSeekProgress();
		btn_play.setImageResource(R.drawable.player_pause);
	}

	public void onPlay()
	{
		if (exoPlayerManger != null)
		{
			if (!exoPlayerManger.isPlaying())
			{
				playAudio();
			} else
			{
				pauseAudio();
			}
		}
	}

	private void ffAudio()
	{
		if (exoPlayerManger != null)
		{
			// Jumps 5000 ms ahead and sets the bar to the new percent: at 10000 ms of a 60000 ms
			// clip, the target is 15000 ms and the bar is 15000 * 100 / 60000 = 25.
			int position_ff = (int) (exoPlayerManger.getCurrentPosition()) + 5000;
			int audioPosition_ff = position_ff * 100 / (int) (exoPlayerManger.getDuration());
			double bufferPoision_ff = (exoPlayerManger.getDuration()) / 100;
			int v_ff = (int) (bufferPoision_ff * (buffer_pourcentage));
			exoPlayerManger.seekTo(position_ff);
			seekBar.setProgress(audioPosition_ff);
			updateSeekProgress();
		}
	}

	private void rewAudio()
	{
		if (exoPlayerManger != null)
		{
			int position_rew = (int) (exoPlayerManger.getCurrentPosition()) - 5000;
			// Near the start, a 1000 ms step is used instead: from 3000 ms the target is 2000 ms,
			// while from 500 ms it is -500 and no seek happens.
			if (exoPlayerManger.getCurrentPosition() < 5000)
				position_rew = (int) (exoPlayerManger.getCurrentPosition()) - 1000;
			int audioPosition_rew = position_rew * 100 / (int) (exoPlayerManger.getDuration());
			double bufferPoision_rew = (exoPlayerManger.getDuration()) / 100;
			int v_rew = (int) (bufferPoision_rew * (buffer_pourcentage));
			if (position_rew >= 0)
			{
				exoPlayerManger.seekTo(position_rew);
				seekBar.setProgress(audioPosition_rew);
			}
			updateSeekProgress();
		}
	}

	private void pauseAudio()
	{
		if (exoPlayerManger != null)
			exoPlayerManger.pause();
		// Only the icon changes here; the update loop stops by itself at its next tick because
		// isPlaying then returns false.
		btn_play.setImageResource(R.drawable.player_start);
	}

	@Override protected void onPause()
	{
		// Pending ticks are removed before the player is destroyed, so no refresh reads a released
		// player. Because finish runs on every pause, the activity never comes back to the
		// foreground.
		handler.removeCallbacks(progressRunnable);
		if (Dialog != null && Dialog.isShowing())
			Dialog.dismiss();
		if (exoPlayerManger != null)
			exoPlayerManger.destroy();
		finish();
		super.onPause();
	}
}
