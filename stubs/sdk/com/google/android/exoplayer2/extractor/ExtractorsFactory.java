/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): extractors factory.
 */
package com.google.android.exoplayer2.extractor;

/**
 * Declares no createExtractors, unlike ExoPlayer's.
 */
public interface ExtractorsFactory {
}
