/* Stand-in for ExoPlayer 2's ExoPlaybackException (not served by any reachable registry): a playback failure of the MediaPlayer. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
