/* Stand-in for ExoPlayer 2's ExtractorsFactory (not served by any reachable registry): MediaPlayer picks the format by itself. */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
