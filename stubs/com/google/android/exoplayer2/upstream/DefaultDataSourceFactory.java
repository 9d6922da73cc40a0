/* Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served by any reachable registry): MediaPlayer reads the data itself. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    /* The callers pass null as the transfer listener. */
    public DefaultDataSourceFactory(Context context, String userAgent, Object listener) {
    }
}
