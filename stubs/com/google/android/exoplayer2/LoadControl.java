/* Stand-in for ExoPlayer 2's LoadControl (not served by any reachable registry): MediaPlayer buffers by itself. */
package com.google.android.exoplayer2;

public interface LoadControl {
}
