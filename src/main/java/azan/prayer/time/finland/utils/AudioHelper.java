/*
 * Plays one sound through a single MediaPlayer held in a static field, so every instance shares
 * it, and building a new instance releases the player an earlier one was using. Each constructor
 * sets the stream and the source, then init records the stream's maximum and current volume,
 * applies the requested volume, creates a fresh player and registers a call-state listener. play
 * loads the current uri and starts it. A ringing or active call pauses playback and the end of the
 * call resumes it. cancel undoes init's side effects by restoring the recorded volume, abandoning
 * audio focus and unregistering the call listener.
 */
package azan.prayer.time.finland.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

public class AudioHelper implements AudioManager.OnAudioFocusChangeListener
{
	private AudioManager audioManager;
	private TelephonyManager telephonyManager;

	Context context;

	private static MediaPlayer mediaPlayer;
	private Uri uri;
	private int audioVolume = 0;
	private int maxVolume;
	/**
	 * Stream volume read in init before setVolume changes it; cancel puts it back.
	 */
	private int originalVolume;
	private int streamType = AudioManager.STREAM_MUSIC;
	private PhoneStateListener phoneStateListener;
	/**
	 * Time of the last effective pause, or of init; start refuses to resume once more than three
	 * minutes have passed since it.
	 */
	private long pauseTime = 0;
	/**
	 * Set only when pause actually stops a playing player and cleared when a call ends, so the
	 * call listener resumes only playback that was really paused.
	 */
	private boolean paused = false;
	// ----------------------------------------------------

	public AudioHelper(Context context)
	{
		this.context = context;
		init(3);
	}

	public AudioHelper(Context context, int volume)
	{
		this.context = context;
		init(volume);
	}

	public AudioHelper(Context context, Uri uri)
	{
		this.context = context;
		this.uri = uri;
		init(3);
	}

	public AudioHelper(Context context, Uri uri, int volume)
	{
		this.context = context;
		this.uri = uri;
		init(volume);
	}

	/**
	 * The sound names a raw resource, and playback defaults to the alarm stream.
	 */
	public AudioHelper(Context context, String sound, int volume)
	{
		this(context, AudioManager.STREAM_ALARM, sound, volume);
	}

	public AudioHelper(Context context, int audioStream, String sound,
			int volume)
	{
		this.context = context;
		this.streamType = audioStream;
		this.setRawUri(sound);
		init(volume);
	}

	public void init(int volume)
	{
		// Stops whatever the shared player is playing, which may be another instance's sound,
		// before it is replaced below.
		stop();
		audioManager = ((AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE));

		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		// Both reads must come before setVolume: it clamps against maxVolume, and originalVolume
		// has to hold the level from before this change so cancel can restore it.
		maxVolume = audioManager.getStreamMaxVolume(this.streamType);
		originalVolume = audioManager.getStreamVolume(this.streamType);
		setVolume(volume);
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(this.streamType);
		// Opens the three-minute window that start checks, so a play() more than three minutes
		// after init calls cancel instead of playing.
		pauseTime = System.currentTimeMillis();
		phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				if (state == TelephonyManager.CALL_STATE_RINGING)
				{
					// Incoming call: Pause music
					pause();
				}
				else if (state == TelephonyManager.CALL_STATE_IDLE && paused)
				{
					// Call ended: resume only what the call paused
					paused = false;
					// start still applies the three-minute rule, so a call longer than that ends
					// in cancel rather than in resumed playback.
					start();
				}
				else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
				{
					// A call is dialing, active or on hold
					pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));

		if (telephonyManager != null)
		{
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	// ----------------------------------------------------
	public void setUri(Uri uri)
	{
		this.uri = uri;
	}

	// ----------------------------------------------------
	public void setRawUri(String sound)
	{
		this.uri = Uri.parse("android.resource://" + context.getPackageName()
				+ "/raw/" + sound);
	}

	// ----------------------------------------------------
	public void setUriString(String uri)
	{
		File file = new File(uri);

		// A path that does not exist leaves the current uri unchanged.
		if (file.exists())
		{
			this.uri = Uri.parse(uri);
		}
	}

	public void setUriString(String uri, String from)
	{
		Utils.logd(uri + " " + from);
		// Values from the app are taken without the file check; any other source must name an
		// existing file.
		if (from.equals(Settings.FROMAPP))
		{
			this.uri = Uri.parse(uri);
		}
		else
		{
			File file = new File(uri);

			if (file.exists())
			{
				this.uri = Uri.parse(uri);
			}
		}
	}

	// ----------------------------------------------------
	public void play()
	{

		if (mediaPlayer != null)
		{
			stop();
			try
			{
				// reset returns the player to idle, which setDataSource needs even after an
				// earlier play. prepare is synchronous, so the sound is loaded before start. Any
				// failure is only printed and nothing plays.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(context, uri);
				mediaPlayer.prepare();
				start();
			}
			catch (IllegalArgumentException e1)
			{
				e1.printStackTrace();
			}
			catch (SecurityException e1)
			{
				e1.printStackTrace();
			}
			catch (IllegalStateException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
	}

	// ----------------------------------------------------
	public void stop()
	{
		if (mediaPlayer != null)
		{
			try
			{
				// isPlaying throws IllegalStateException on a player in an error state; the
				// exception is swallowed so stop never fails.
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}
			}
			catch (IllegalStateException stateException)
			{
			}
		}
	}

	// ----------------------------------------------------
	public void pause()
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			// Reached only while playing, so pausing a stopped player leaves pauseTime and paused
			// untouched.
			pauseTime = System.currentTimeMillis();
			paused = true;
		}
	}

	// ----------------------------------------------------
	public void start()
	{
		if (mediaPlayer != null)
		{

			long current = System.currentTimeMillis();

			// abs treats a clock moved backwards like elapsed time. Example: paused at 0 and
			// resumed at 200000 ms exceeds 180000 ms, so cancel runs and the player stays paused.
			long pausedFor = Math.abs(current - pauseTime);

			if (pausedFor < 1000 * 60 * 3)
			{
				mediaPlayer.start();
			}
			else
			{
				cancel();
			}

		}
	}

	// ----------------------------------------------------
	public void setVolume(int volume)
	{
		// Clamps into 0..maxVolume, so 9 with a maximum of 7 becomes 7. Flag 0 changes the stream
		// without showing the system volume UI.
		if (volume > maxVolume)
		{
			volume = maxVolume;
		}

		if (volume < 0)
		{
			volume = 0;
		}
		this.audioVolume = volume;
		if (audioManager != null)
		{
			audioManager.setStreamVolume(this.streamType, volume, 0);
		}
	}

	// ----------------------------------------------------
	public int getVolume()
	{
		return audioVolume;
	}

	// ----------------------------------------------------
	public void upVolume()
	{

		// Goes through setVolume's clamp, so at the maximum the volume stays there.
		setVolume(audioVolume + 1);
	}

	// ----------------------------------------------------
	public void downVolume()
	{
		setVolume(audioVolume - 1);
	}

	// ----------------------------------------------------
	public void cancel()
	{
		// The player is stopped but not released, so a later play can reuse it.
		stop();
		if (audioManager != null)
		{

			audioManager.setStreamVolume(this.streamType, originalVolume, 0);
			audioManager.abandonAudioFocus(this);
		}

		if (telephonyManager != null)
		{
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}

	}

	// ----------------------------------------------------
	public MediaPlayer getMediaPlayer()
	{
		return mediaPlayer;
	}

	// ----------------------------------------------------
	public boolean isPlaying()
	{
		if (mediaPlayer != null)
		{
			return mediaPlayer.isPlaying();
		}
		else
		{
			return false;
		}
	}

	// ----------------------------------------------------
	@Override
	public void onAudioFocusChange(int focusChange)
	{

	}

	public int getMaxVolume()
	{
		return maxVolume;
	}
}
