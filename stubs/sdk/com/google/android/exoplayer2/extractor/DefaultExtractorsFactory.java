/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): the default extractors
 * (this engine reads WAV itself).
 */
package com.google.android.exoplayer2.extractor;

/**
 * Creates no extractors, unlike ExoPlayer's.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
