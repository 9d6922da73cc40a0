/* Stand-in for ExoPlayer 2's DefaultLoadControl (not served by any reachable registry). */
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
