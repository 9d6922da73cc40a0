/*
 * Plays audio from the single URI string given to the constructor through one ExoPlayer instance.
 * The constructor builds the player, a data source factory and an extractor factory, then prepares
 * the media at once, so play, pause, stop, seekTo and the position getters all act on that one
 * source. The getters clamp missing or negative values to 0. destroy stops and releases the player
 * as the last step of its use.
 */
package azan.prayer.time.finland.adandownloader;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerManger {

    private Context ctx;
    private SimpleExoPlayer exoPlayer;

    DefaultDataSourceFactory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    private ExoPlayer.EventListener eventListener = null;
    String link ="";
    public ExoPlayerManger(Context ctx, String link) {
        this.ctx = ctx;
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this.ctx, new DefaultTrackSelector(), new DefaultLoadControl());
        dataSourceFactory = new DefaultDataSourceFactory(this.ctx, Util.getUserAgent(this.ctx, "exoplayer2example"), null);
        extractorsFactory = new DefaultExtractorsFactory();

        this.link=link;
        // Runs last because prepareURL reads link and both factories, which must already be set.
        prepareURL();
    }
    /**
     * Parses link into a Uri and wraps it in an ExtractorMediaSource with no event handler or
     * listener. Calling this again prepares the same link afresh.
     */
    public void prepareURL() {
        Uri mp3uri = Uri.parse(link);
        ExtractorMediaSource audioSource = new ExtractorMediaSource(mp3uri, dataSourceFactory, extractorsFactory, null, null);
        exoPlayer.prepare(audioSource);
    }

    /**
     * The field keeps only the latest listener, but each call registers one more with the player.
     */
    public void addListener(ExoPlayer.EventListener eventListener) {
        this.eventListener = eventListener;
        exoPlayer.addListener(this.eventListener);
    }

    public long getBufferedPosition() {
        long bufferedPosition = exoPlayer == null ? 0 : exoPlayer.getBufferedPosition();
        // A negative value from the player is reported as 0.
        return bufferedPosition < 0 ? 0 : bufferedPosition;
    }

    public void play() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Pauses and rewinds to 0 rather than stopping the player, so the prepared source stays loaded
     * and a later play starts from the beginning.
     */
    public void stop() {
        pause();
        seekTo(0);
    }

    public void seekTo(long duration) {
        exoPlayer.seekTo(duration);
    }

    /**
     * ExoPlayer reports a negative value while the duration is unknown, so callers get 0 until the
     * media is loaded.
     */
    public long getDuration() {
        long duration = exoPlayer == null ? 0 : exoPlayer.getDuration();
        return duration < 0 ? 0 : duration;
    }

    public long getCurrentPosition() {
        long currentPosition = exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
        return currentPosition < 0 ? 0 : currentPosition;
    }

    /**
     * Reports the play-when-ready flag, which stays true while buffering or after the media has
     * ended.
     */
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    public void destroy() {
        exoPlayer.stop();
        exoPlayer.release();
    }
}
