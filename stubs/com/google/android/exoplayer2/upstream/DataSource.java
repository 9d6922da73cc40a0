/* Stand-in for ExoPlayer 2's DataSource (not served by any reachable registry): only its Factory type; MediaPlayer reads the data. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
