/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): creates the player.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    /**
     * Ignores the renderers factory and track selector.
     */
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer(loadControl);
    }

    private ExoPlayerFactory() {
    }
}
