/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): one period of known length.
 */
package com.google.android.exoplayer2;

/**
 * Concrete, one period and no windows.
 */
public class Timeline {

    private final long durationMs;

    public Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    public int getPeriodCount() {
        return 1;
    }

    public Period getPeriod(int periodIndex, Period period) {
        period.durationMs = durationMs;
        return period;
    }

    public static final class Period {
        private long durationMs = C.TIME_UNSET;

        public long getDurationMs() {
            return durationMs;
        }
    }
}
