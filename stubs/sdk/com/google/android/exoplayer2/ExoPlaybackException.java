/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): a playback failure.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    /**
     * Takes any cause; ExoPlayer's records a failure type.
     */
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
