/*
 * Wraps one ExoPlayer instance that streams numbered MP3 tracks from a base URL, tracking the
 * current index in the range 0 to 113. Navigation calls go through prepare, which stores the index
 * only when it is in range. prepareURL then builds the track URL and gives the player a new media
 * source. play starts playback only once a valid index is set, and the time getters turn negative
 * player values into zero. destroy stops and releases the player.
 */
package azan.prayer.time.finland.coran;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

public class ExoPlayerManger {

    private Context ctx;
    private SimpleExoPlayer exoPlayer;
    /**
     * -1 means no track has been chosen yet; play and prepareURL do nothing until an index from 0
     * to 113 is set.
     */
    private int currentSong = -1;// 0,1,2,3

    private ExoPlayer.EventListener eventListener = null;
    DefaultDataSourceFactory dataSourceFactory;
    ExtractorsFactory extractorsFactory;
    String link = "";

    public ExoPlayerManger(Context ctx, String link) {
        this.ctx = ctx;
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this.ctx, trackSelector, loadControl);
        dataSourceFactory = new DefaultDataSourceFactory(this.ctx, Util.getUserAgent(this.ctx, "exoplayer2example"), null);
        extractorsFactory = new DefaultExtractorsFactory();
        this.link = link;
    }

    public String getUrl(int pos) {
        // The number is appended directly to link: index 0 gives link + "001.mp3" and index 113
        // gives link + "114.mp3".
        return link + String.format(new Locale("fr"), "%03d.mp3", pos + 1);
    }

    public void prepareURL() {
        if (currentSong >= 0 && currentSong < 114) {
            Uri uri = Uri.parse(getUrl(currentSong));
            MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
            exoPlayer.prepare(mediaSource);
        }
    }

    /**
     * An out-of-range index is ignored and the current track is prepared again, so goNext at index
     * 113 reloads track 113 and goPrev at 0 reloads track 0.
     */
    public void prepare(int currentSong) {
        if (currentSong >= 0 && currentSong < 114) {
            this.currentSong = currentSong;
        }
        prepareURL();
    }

    public void addListener(ExoPlayer.EventListener eventListener) {
        this.eventListener = eventListener;
        exoPlayer.addListener(this.eventListener);
    }

    public long getBufferedPosition() {
        long time = exoPlayer == null ? 0 : exoPlayer.getBufferedPosition();
        return time >= 0 ? time : 0;
    }

    public void play() {
        if (currentSong >= 0 && currentSong < 114)
            exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public void stop() {
        pause();
        seekTo(0);
    }

    public void seekTo(long time) {
        exoPlayer.seekTo(time);
    }

    public void goNext() {
        exoPlayer.stop();
        prepare(currentSong + 1);
    }

    public void goPrev() {
        exoPlayer.stop();
        prepare(currentSong - 1);
    }

    public void goTo(int indexSurah) {
        // The index is stored before prepare checks it, so an index outside 0..113 stays in
        // currentSong, nothing is prepared, and play then does nothing.
        currentSong = indexSurah;
        exoPlayer.stop();
        prepare(currentSong);
    }

    public void repeat() {
        // Stopping first makes prepare reload the same source from its start before playback is
        // requested again.
        exoPlayer.stop();
        prepare(currentSong);
        play();
    }

    public boolean canNext() {
        // 113 is the last valid index, matching the upper bound of 114 checked in prepare and
        // play.
        return currentSong < 113;
    }

    public boolean canPrev() {
        return currentSong > 0;
    }

    public int getCurrentSong() {
        return currentSong;
    }

    public long getDuration() {
        long time = exoPlayer == null ? 0 : exoPlayer.getDuration();
        return time >= 0 ? time : 0;
    }

    public long getCurrentPosition() {
        long time = exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
        return time >= 0 ? time : 0;
    }

    public boolean isPlaying() {
        // playWhenReady stays true while the player is buffering or has reached the end, so this
        // reports the requested state rather than audible output.
        return exoPlayer.getPlayWhenReady();
    }

    public void destroy() {
        exoPlayer.stop();
        exoPlayer.release();
    }

}
