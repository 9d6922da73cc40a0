/* Stand-in for ExoPlayer 2's TrackSelector (not served by any reachable registry): MediaPlayer picks the track by itself. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelector {
}
