/*
 * Plays one reciter's suras through ExoPlayerManger and keeps the list, the buttons and the seek
 * bar in step with the player. A row tap or a next/previous button moves the manager's current
 * index, and play() marks that row before starting playback. The activity listens to the player: a
 * state change swaps the play icon, shows the buffering spinner, restarts the progress loop when
 * ready and applies the repeat mode at the end of a track. While the player is playing, a Handler
 * re-runs updateSeekProgress every second.
 */
package azan.prayer.time.finland.coran;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.ParceJson;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

// A reciter's 114 suras, streamed from the extra "link"; the current one can be downloaded to QuranAdhanMuslim/
public class ListPlayerActivity extends ActivityLocale
        implements AdapterView.OnItemClickListener, ExoPlayer.EventListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Repeat modes are cycled by onRepeat in the order 0 → 1 → 2 → 0.
     */
    private static final int NOREPEAT = 0;
    private static final int REPEAT = 1;
    private static final int PLAYNEXT = 2;

    private int repeat_audio = PLAYNEXT;
    private String id, name_eng;
    private ArrayList<Map<String, String>> listitem;
    private ExoPlayerManger exoPlayerManger;
    private ListView lv_player;
    private ImageButton btn_play, btn_repeat;
    private ProgressBar progBar;
    private SeekBar seekBar;
    private TextView tv_current_position, tv_duration;

    /**
     * The Handler is created with the activity, so it posts to the activity's thread, where the
     * views may be touched.
     */
    private final Handler handler = new Handler();

    /**
     * A single Runnable instance lets removeCallbacks find and drop any pending tick.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_player);

        Bundle bundle = getIntent().getExtras();
        // id must hold an integer string, because onDownload parses it.
        id = bundle.getString("id");
        name_eng = bundle.getString("name_eng");
        setTitle(ArabicUtilities.reshape(name_eng + " - " + bundle.getString("name_ar")));
        exoPlayerManger = new ExoPlayerManger(this, bundle.getString("link"));
        exoPlayerManger.addListener(this);

        // titre_ar is reshaped in place before the adapter binds the rows, so the list shows the
        // reshaped text.
        listitem = new ParceJson(this).getArrayList();
        for (Map<String, String> map : listitem)
            map.put("titre_ar", ArabicUtilities.reshape(map.get("titre_ar")));
        lv_player = (ListView) findViewById(R.id.list_player);
        lv_player.setAdapter(new SimpleAdapter(this, listitem, R.layout.item_surat_list,
                new String[]{"titre_en", "titre_ar"}, new int[]{R.id.tv_surat, R.id.tv_qari}));
        lv_player.setOnItemClickListener(this);

        btn_play = (ImageButton) findViewById(R.id.btn_play);
        btn_repeat = (ImageButton) findViewById(R.id.btn_player_repeat);
        progBar = (ProgressBar) findViewById(R.id.progressBar2);
        tv_current_position = (TextView) findViewById(R.id.tv_player_current);
        tv_duration = (TextView) findViewById(R.id.tv_player_duration);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // A maximum of 100 makes the bar a percentage of the duration.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // The list position is used directly as the manager's index, so the list order must match
        // the manager's track order.
        exoPlayerManger.goTo(position);
        play();
    }

    // Plays the current sura and marks it in the list
    private void play() {
        int position = exoPlayerManger.getCurrentSong();
        lv_player.setItemChecked(position, true);
        lv_player.smoothScrollToPosition(position);
        exoPlayerManger.play();
    }

    /**
     * A negative current index means no sura has been chosen yet, so play goes through onAudioNext
     * instead of play().
     */
    public void onAudioPlay(View v) {
        if (exoPlayerManger.getCurrentSong() < 0)
            onAudioNext(v);
        else if (exoPlayerManger.isPlaying())
            exoPlayerManger.pause();
        else
            play();
    }

    public void onAudioNext(View v) {
        if (exoPlayerManger.canNext()) {
            exoPlayerManger.goNext();
            play();
        }
    }

    public void onAudioPrev(View v) {
        if (exoPlayerManger.canPrev()) {
            exoPlayerManger.goPrev();
            play();
        }
    }

    public void onRepeat(View v) {
        // The default is PLAYNEXT, so the first tap gives NOREPEAT, then REPEAT, then PLAYNEXT
        // again.
        repeat_audio = (repeat_audio + 1) % 3;
        btn_repeat.setImageResource(repeat_audio == REPEAT ? R.drawable.player_repeat
                : repeat_audio == PLAYNEXT ? R.drawable.player_repeat_next : R.drawable.player_no_repeat);
    }

    public void onDownload(View v) {
        int position = exoPlayerManger.getCurrentSong();
        // Nothing is downloaded until a sura has been chosen.
        if (position < 0)
            return;
        // Without the permission this call only asks for it and returns, so the download starts on
        // a later tap once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
            return;
        }
        // mkdirs leaves an existing folder as it is.
        new File(Environment.getExternalStorageDirectory(), "/QuranAdhanMuslim").mkdirs();
        Map<String, String> map = listitem.get(position);
        // notification id unique per reciter and sura; file name x.y.<reciter id>.<sura index> as DownloadListActivity reads it
        new DownloadTask(getApplicationContext(), Integer.parseInt(id) * 10000 + position,
                ArabicUtilities.reshapeSentence(name_eng + " - " + map.get("titre_en")))
                .execute(exoPlayerManger.getUrl(position), "quran." + map.get("file") + "." + id + "." + position);
    }

    private void updateSeekProgress() {
        // Removing any pending tick first keeps the loop single, even when this is also called
        // from a state change or a seek.
        handler.removeCallbacks(progressRunnable);
        long duration = exoPlayerManger.getDuration();
        tv_current_position.setText(getMillToMS(exoPlayerManger.getCurrentPosition()));
        tv_duration.setText(getMillToMS(duration));
        // The guard skips the division when the duration is zero or an unknown negative value.
        // Example: a position of 90,000 ms in a 360,000 ms track gives 25.
        if (duration > 0) {
            seekBar.setProgress((int) (exoPlayerManger.getCurrentPosition() * 100 / duration));
            seekBar.setSecondaryProgress((int) (exoPlayerManger.getBufferedPosition() * 100 / duration));
        }
        // The loop ends when playback stops and restarts at the next STATE_READY.
        if (exoPlayerManger.isPlaying())
            handler.postDelayed(progressRunnable, 1000);
    }

    public String getMillToMS(long mills) {
        // Example: 125,000 ms gives "2:05". Minutes are not wrapped, so 75 minutes shows as
        // "75:00".
        return String.format(new Locale("fr"), "%d:%02d", mills / 60000, (mills / 1000) % 60);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The icon follows playWhenReady, not whether sound is actually playing, so it shows pause
        // while buffering.
        btn_play.setImageResource(playWhenReady ? R.drawable.player_pause : R.drawable.player_start);
        progBar.setVisibility(playbackState == ExoPlayer.STATE_BUFFERING ? View.VISIBLE : View.INVISIBLE);
        if (playbackState == ExoPlayer.STATE_READY)
            updateSeekProgress();
        else if (playbackState == ExoPlayer.STATE_ENDED && playWhenReady) {
            // The end-of-track actions run only if playback was meant to go on. PLAYNEXT on the
            // last sura falls through to stop.
            if (repeat_audio == REPEAT)
                exoPlayerManger.repeat();
            else if (repeat_audio == PLAYNEXT && exoPlayerManger.canNext())
                onAudioNext(null);
            else
                exoPlayerManger.stop();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // On an error the player is paused, so the icon returns to play and the user can retry.
        exoPlayerManger.pause();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The progress is a percentage: 50 of a 360,000 ms track seeks to 180,000 ms.
        exoPlayerManger.seekTo(exoPlayerManger.getDuration() * seekBar.getProgress() / 100);
        updateSeekProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending tick is dropped before the player is destroyed, so it cannot run against a
        // released player.
        handler.removeCallbacks(progressRunnable);
        exoPlayerManger.destroy();
    }

}
