/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): track selections, never listed.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * Holds no selections, unlike ExoPlayer's.
 */
public final class TrackSelectionArray {
}
