/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): constants.
 */
package com.google.android.exoplayer2;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Both channels as recorded. */
    public static final int CHANNEL_MAP_DEFAULT = 0;
    /** The left channel on both sides. */
    public static final int CHANNEL_MAP_LEFT = 1;
    /** The right channel on both sides. */
    public static final int CHANNEL_MAP_RIGHT = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CHANNEL_MAP_DEFAULT, CHANNEL_MAP_LEFT, CHANNEL_MAP_RIGHT})
    public @interface ChannelMap {
    }

    private C() {
    }
}
