/*
 * Plays one audio file whose path comes from the "path" intent extra, with play/pause, 5-second
 * rewind and fast-forward buttons, a percentage seek bar and elapsed/total time labels. The
 * MediaPlayer is prepared asynchronously, and only onPrepared enables the controls, shows the
 * duration and starts playback. From then on, updateSeekProgress reposts itself through the
 * handler every second while the player is playing, keeping the bar and the elapsed label in step.
 * Leaving the screen stops and releases the player and finishes the activity, so it is never
 * resumed.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class AudioPlayerDialog_NoUsed extends ActivityLocale {

	private TextView tv_current_position, tv_duration;
	private SeekBar seekBar;
	private MediaPlayer mediaPlayer;
	ImageButton btn_play, btn_rew, btn_ff;
	private File path_file;
	private String path = "", url = "";
	/**
	 * Highest seekable percentage; it is fixed at 100 in onCreate, so every position inside the
	 * duration passes the seek checks.
	 */
	int buffer_pourcentage = 0;
    private final Handler handler = new Handler();
    /**
     * One tick of the progress loop; updateSeekProgress decides whether to schedule the next one.
     */
    private final Runnable r = new Runnable() {
        public void run() {
            updateSeekProgress();
        }
    };
    private String search_type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player_dialog);

		tv_current_position = (TextView) findViewById(R.id.tv_player_current);
		tv_duration = (TextView) findViewById(R.id.tv_player_duration);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setEnabled(false);
        seekBar.setSecondaryProgress(100);
		buffer_pourcentage = 100;
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SeekBar sb = (SeekBar)v;
				// The bar runs 0..100, so progress maps to milliseconds by whole percent steps,
				// e.g. duration 200000 gives 2000 ms per step and progress 30 seeks to 60000.
				// Returning false lets the SeekBar still handle the touch itself.
				int playPositionInMillisecconds = (mediaPlayer.getDuration() / 100) * sb.getProgress();
				if(playPositionInMillisecconds < (mediaPlayer.getDuration() / 100) * buffer_pourcentage)
					mediaPlayer.seekTo(playPositionInMillisecconds);
				return false;
			}
		});
		if(getIntent().getExtras() != null)
			path =  getIntent().getExtras().getString("path");

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				btn_play.setImageResource(R.drawable.player_start);
			}
		});

        // If the file is missing, url stays "" and the data source is an empty Uri.
        path_file = new File(path);
		if(path_file.exists()) {
            url = path_file.getAbsolutePath();
        }

		try {
			Uri myUri = Uri.parse(url);
            mediaPlayer.setDataSource(this, myUri);
			// Preparation is asynchronous: playback waits for the prepared listener below, and the
			// buttons stay disabled until then.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				btn_play.setEnabled(true);
				btn_rew.setEnabled(true);
				btn_ff.setEnabled(true);
				seekBar.setEnabled(true);
				tv_duration.setText(getMillToMS(mp.getDuration()));
				playAudio();
			}
		});

		btn_play = (ImageButton) findViewById(R.id.btn_player_start);
		btn_play.setEnabled(false);
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mediaPlayer != null) {
					if(!mediaPlayer.isPlaying())
						playAudio();
					else {
						pauseAudio();
					}
				}
			}
		});

		btn_rew = (ImageButton) findViewById(R.id.btn_player_rew);
		btn_rew.setEnabled(false);
		btn_rew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rewAudio();
			}
		});


		btn_ff = (ImageButton) findViewById(R.id.btn_player_ff);
		btn_ff.setEnabled(false);
		btn_ff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ffAudio();
			}
		});

        Button button = (Button) findViewById(R.id.no_audio_player);
        button.setText(ArabicUtilities.reshapeSentence(getString(R.string.cancel)));
        button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
                finish();
            }
        });

        button = (Button) findViewById(R.id.ok_audio_player);
        button.setText(ArabicUtilities.reshapeSentence(getString(R.string.ok)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

	}

    /**
     * Formats milliseconds as minutes and zero-padded seconds, e.g. 125000 gives 2 min and 5 s, so
     * "2:05". Minutes wrap at 60, so 3725000 ms also prints "2:05".
     */
    public String getMillToMS(int ms) {
        int seconds = (ms / 1000 ) % 60;
        int minutes = (ms /(1000 * 60)) % 60;
        DecimalFormat mFormat= new DecimalFormat("00");
        return minutes + ":" + mFormat.format(seconds);
    }

	private void ffAudio() {
		if(mediaPlayer != null) {
			int seekForwardTime = 5 * 1000; // 5 seconds
			// new position and its percentage of the duration
			int playPositionInMillisecconds = mediaPlayer.getCurrentPosition() + seekForwardTime;
			// Percentage of the whole duration, e.g. 15000 ms of 200000 gives 15000*100/200000 =
			// 7.
			int newPercentage = playPositionInMillisecconds * 100 / mediaPlayer.getDuration();

			if(playPositionInMillisecconds < (mediaPlayer.getDuration() / 100) * buffer_pourcentage) {
				// seeking to the new position
				mediaPlayer.seekTo(playPositionInMillisecconds);
				// our progress bar needs to know where to draw the location flag at
				seekBar.setProgress(newPercentage);
			}
			updateSeekProgress(); 
		}
	}

	private void playAudio() {
		if(mediaPlayer != null)
            mediaPlayer.start();
		updateSeekProgress();
		btn_play.setImageResource(R.drawable.player_pause);
	}

	/**
	 * Steps back 5 s, or only 1 s when fewer than 5 s have played; e.g. at 3000 ms it seeks to
	 * 2000, while at 800 ms the target is -200, so no seek happens.
	 */
	private void rewAudio() {
		if(mediaPlayer != null) {
			int backwardTime = 5 * 1000;
			int playPositionInMillisecconds = mediaPlayer.getCurrentPosition() - backwardTime;
			if(mediaPlayer.getCurrentPosition() < backwardTime)
				playPositionInMillisecconds = mediaPlayer.getCurrentPosition() - 1000;
			int newPercentage = playPositionInMillisecconds * 100 / mediaPlayer.getDuration();

			if(playPositionInMillisecconds >= 0) {
				mediaPlayer.seekTo(playPositionInMillisecconds);
				seekBar.setProgress(newPercentage);
			}
			updateSeekProgress();
		}
	}

	/**
	 * Sets the label and the bar from the player's current position, using a float ratio so short
	 * files do not round to 0. It reschedules itself only while playing, so the loop ends on pause
	 * or completion and playAudio restarts it.
	 */
	private void updateSeekProgress() {
		if(mediaPlayer != null) {
            tv_current_position.setText(getMillToMS(mediaPlayer.getCurrentPosition()));
            seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()) * 100));
			if (mediaPlayer.isPlaying()) {
				handler.postDelayed(r, 1000);
			}
		}
	}

	private void pauseAudio() {
		if(mediaPlayer != null)
            mediaPlayer.pause();
		btn_play.setImageResource(R.drawable.player_start);
	}

	@Override
	protected void onPause() {
		// Pending ticks are removed first so none runs against the released player.
		handler.removeCallbacks(r);
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		}
		finish();
		super.onPause();
	}
}
