// Stand-in for ExoPlayer 2.9 (not served): nothing is fetched, so it holds nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    /**
     * Both arguments are ignored here; ExoPlayer's factory keeps them to build data sources.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
