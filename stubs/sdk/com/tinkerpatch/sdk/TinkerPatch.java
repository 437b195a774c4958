/*
 * Stand-in for the TinkerPatch hot-patch SDK (a patch service, not rebuilt). There is no patch
 * server here, so every fetch finds no patch. init installs SampleUncaughtExHandler over the
 * previous default handler.
 */
package com.tinkerpatch.sdk;

import android.util.Log;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tinkerpatch.sdk.tinker.a.SampleUncaughtExHandler;

/**
 * Unlike the real SDK, nothing is fetched, patched or rolled back: reflectPatchLibrary and the
 * screen-off setters only return this, and the condition, interval and fetch calls only log.
 */
public class TinkerPatch {

    private static final String TAG = "TinkerPatch";
    private static TinkerPatch sInstance;

    private final ApplicationLike applicationLike;
    private int fetchIntervalHours;

    private TinkerPatch(ApplicationLike applicationLike) {
        this.applicationLike = applicationLike;
    }

    public static TinkerPatch init(ApplicationLike applicationLike) {
        sInstance = new TinkerPatch(applicationLike);
        Thread.setDefaultUncaughtExceptionHandler(
                new SampleUncaughtExHandler(applicationLike, Thread.getDefaultUncaughtExceptionHandler()));
        return sInstance;
    }

    public static TinkerPatch with() {
        return sInstance;
    }

    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean rollback) {
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restart) {
        return this;
    }

    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        fetchIntervalHours = hours;
        return this;
    }

    public TinkerPatch setPatchCondition(String key, String value) {
        Log.i(TAG, "patch condition " + key + "=" + value);
        return this;
    }

    /**
     * @return the loaded patch's version, or null when no patch is loaded
     */
    public String getPatchVersion() {
        if (applicationLike == null || applicationLike.getApplication() == null) {
            return null;
        }
        return TinkerApplicationHelper.getCurrentVersion(applicationLike);
    }

    public TinkerPatch fetchPatchUpdateAndPollWithInterval() {
        Log.i(TAG, "poll every " + fetchIntervalHours + " h: no patch server, no patch");
        return this;
    }

    public TinkerPatch fetchPatchUpdate(boolean immediately) {
        Log.i(TAG, "fetch (immediately " + immediately + "): no patch server, no patch");
        return this;
    }
}
