/*
 * Stand-in for the TinkerPatch hot-patch SDK's config (a patch service, not rebuilt): the
 * fast-crash count of the current patch version, kept in SharedPreferences so that it outlives
 * the crash.
 */
package com.tinkerpatch.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;

public class g {

    private static final String PREFS = "tinkerpatch_config";
    private static final String VERSION = "fast_crash_version";
    private static final String COUNT = "fast_crash_count";

    private final SharedPreferences prefs;

    private g(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static g a() {
        return new g(TinkerPatchApplicationLike.getTinkerPatchApplicationLike().getApplication());
    }

    /**
     * @return the fast crashes stored for the patch version last counted
     */
    public int i() {
        return prefs.getInt(COUNT, 0);
    }

    /**
     * Counts one more fast crash for the patch version; another version starts again at one.
     */
    public void b(String version) {
        int count = version.equals(prefs.getString(VERSION, null)) ? i() + 1 : 1;
        prefs.edit().putString(VERSION, version).putInt(COUNT, count).commit();
    }
}
