/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): the user agent.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    public static String getUserAgent(Context context, String applicationName) {
        // Ends with the package name, not ExoPlayer's version parts.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") " + context.getPackageName();
    }

    private Util() {
    }
}
