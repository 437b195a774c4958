/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): track selector.
 */
package com.google.android.exoplayer2.trackselection;

/**
 * No selectTracks, unlike ExoPlayer's.
 */
public abstract class TrackSelector {
}
