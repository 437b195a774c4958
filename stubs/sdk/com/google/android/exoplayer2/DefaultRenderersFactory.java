/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): the renderers factory, which
 * this engine only keeps.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    /**
     * Builds no renderers, unlike ExoPlayer's factory.
     */
    public DefaultRenderersFactory(Context context) {
    }
}
