package com.gcssloop.mcplayer;

import com.google.android.exoplayer2.LoadControl;

/**
 * Starts playback as soon as any media is buffered.
 */
public class TvLoadControl implements LoadControl {

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, boolean rebuffering) {
        // Playback starts once any media is buffered, even 1 µs, whether or not it is rebuffering.
        return bufferedDurationUs > 0;
    }
}
