/* Stand-in for ExoPlayer 2's SimpleExoPlayer (not served by any reachable registry): plays the source's Uri through
   android.media.MediaPlayer and reports its states to the listeners (READY when prepared, ENDED on completion,
   IDLE after stop or an error, which also goes to onPlayerError); release frees the player and drops the listeners. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A seek from ENDED goes straight to READY in this stub, without the BUFFERING state that
 * ExoPlayer reports first.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer player;
    private boolean prepared, playWhenReady;
    private int state = STATE_IDLE, bufferedPercent;
    private long pendingSeek;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource source) {
        releasePlayer();
        pendingSeek = 0;
        final MediaPlayer mp = player = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) return;
                prepared = true;
                if (pendingSeek > 0) p.seekTo((int) pendingSeek);
                if (playWhenReady) p.start();
                setState(STATE_READY);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player) setState(STATE_ENDED);
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                bufferedPercent = percent;
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
                return true;
            }
        });
        setState(STATE_BUFFERING);
        try {
            // Only an ExtractorMediaSource is accepted here: any other MediaSource throws
            // ClassCastException, which is caught and posted as a player error, whereas ExoPlayer
            // plays any MediaSource.
            mp.setDataSource(context, ((ExtractorMediaSource) source).getUri());
            mp.prepareAsync();
        } catch (final IOException | RuntimeException e) {
            // reported later, as a real load error is, so that listeners added after prepare hear it
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mp == player) fail(new ExoPlaybackException(e.getMessage(), e));
                }
            });
        }
    }

    public void setPlayWhenReady(boolean play) {
        if (prepared) {
            if (play) player.start();
            else if (player.isPlaying()) player.pause();
        }
        if (play != playWhenReady) {
            playWhenReady = play;
            for (EventListener l : listeners) l.onPlayerStateChanged(play, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        pendingSeek = positionMs;
        if (prepared) {
            player.seekTo((int) positionMs);
            if (state == STATE_ENDED) setState(STATE_READY);
        }
    }

    public long getDuration() {
        // Before preparation this stub gives 0, where ExoPlayer gives C.TIME_UNSET for an unknown
        // duration.
        return prepared ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : pendingSeek;
    }

    public long getBufferedPosition() {
        return prepared ? Math.max(getCurrentPosition(), getDuration() * bufferedPercent / 100) : 0;
    }

    public void stop() {
        releasePlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        releasePlayer();
        listeners.clear();
    }

    private void fail(ExoPlaybackException error) {
        releasePlayer();
        setState(STATE_IDLE);
        for (EventListener l : listeners) l.onPlayerError(error);
    }

    private void releasePlayer() {
        if (player != null) player.release();
        player = null;
        prepared = false;
        bufferedPercent = 0;
    }

    private void setState(int newState) {
        if (newState == state) return;
        state = newState;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, newState);
    }
}
