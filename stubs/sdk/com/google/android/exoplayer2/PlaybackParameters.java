/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): playback parameters, which
 * this engine never changes.
 */
package com.google.android.exoplayer2;

/**
 * Holds no speed or pitch, unlike ExoPlayer's.
 */
public final class PlaybackParameters {
}
