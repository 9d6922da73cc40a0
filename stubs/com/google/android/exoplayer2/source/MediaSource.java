/* Stand-in for ExoPlayer 2's MediaSource (not served by any reachable registry). */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
