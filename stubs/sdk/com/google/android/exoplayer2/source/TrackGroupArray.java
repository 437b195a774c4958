/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): track groups, never listed.
 */
package com.google.android.exoplayer2.source;

/**
 * Holds no track groups, unlike ExoPlayer's.
 */
public final class TrackGroupArray {
}
