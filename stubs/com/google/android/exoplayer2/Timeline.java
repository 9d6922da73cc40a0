/* Stand-in for ExoPlayer 2's Timeline (not served by any reachable registry): only a listener parameter type. */
package com.google.android.exoplayer2;

public final class Timeline {
}
