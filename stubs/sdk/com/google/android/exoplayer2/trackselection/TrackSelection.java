/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): track selection.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
