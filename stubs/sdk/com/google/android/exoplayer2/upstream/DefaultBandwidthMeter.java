/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): bandwidth meter, which
 * measures nothing here.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
