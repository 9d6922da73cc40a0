/* Stand-in for ExoPlayer 2's DefaultTrackSelector (not served by any reachable registry). */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector implements TrackSelector {
}
