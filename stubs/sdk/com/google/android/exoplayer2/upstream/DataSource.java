/*
 * Stand-in for the forked ExoPlayer media engine (not served; a media engine, not rebuilt): opens the bytes that a Uri names.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    /**
     * ExoPlayer's open takes a DataSpec.
     */
    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
