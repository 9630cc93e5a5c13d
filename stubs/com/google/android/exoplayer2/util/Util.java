// Stand-in for ExoPlayer 2.9 (not served): the user agent helper.
package com.google.android.exoplayer2.util;

import android.content.Context;

public final class Util {
    private Util() {
    }

    /** Nothing is fetched, so the agent is the application name alone. */
    public static String getUserAgent(Context context, String applicationName) {
        // ExoPlayer adds the app version, Android release and library version.
        return applicationName;
    }
}
