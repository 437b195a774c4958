/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): decides when buffered media
 * may start playing.
 */
package com.google.android.exoplayer2;

/**
 * ExoPlayer's LoadControl has more callbacks than this.
 */
public interface LoadControl {

    boolean shouldStartPlayback(long bufferedDurationUs, boolean rebuffering);
}
