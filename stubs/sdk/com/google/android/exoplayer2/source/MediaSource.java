/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): a source of media bytes.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * load() has no ExoPlayer counterpart.
 */
public interface MediaSource {

    /**
     * @return the whole media file
     */
    byte[] load() throws IOException;
}
