/*
 * Stand-in for the TordaVex hot-patch SDK (a patch service, not rebuilt). There is no patch server
 * here, so every fetch finds no patch. init installs SampleUncaughtExHandler over the previous
 * default handler.
 */
package com.tordavex.sdk;

import android.util.Log;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tordavex.sdk.tinker.a.SampleUncaughtExHandler;

public class TordaVex {

    private static final String TAG = "TordaVex";
    private static TordaVex sInstance;

    private final ApplicationLike applicationLike;
    private int fetchIntervalHours;

    private TordaVex(ApplicationLike applicationLike) {
        this.applicationLike = applicationLike;
    }

    public static TordaVex init(ApplicationLike applicationLike) {
        sInstance = new TordaVex(applicationLike);
        Thread.setDefaultUncaughtExceptionHandler(
                new SampleUncaughtExHandler(applicationLike, Thread.getDefaultUncaughtExceptionHandler()));
        return sInstance;
    }

    public static TordaVex with() {
        return sInstance;
    }

    public TordaVex reflectPatchLibrary() {
        return this;
    }

    public TordaVex setPatchRollbackOnScreenOff(boolean rollback) {
        return this;
    }

    public TordaVex setPatchRestartOnSrceenOff(boolean restart) {
        return this;
    }

    public TordaVex setFetchPatchIntervalByHours(int hours) {
        fetchIntervalHours = hours;
        return this;
    }

    public TordaVex setPatchCondition(String key, String value) {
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

    public TordaVex fetchPatchUpdateAndPollWithInterval() {
        Log.i(TAG, "poll every " + fetchIntervalHours + " h: no patch server, no patch");
        return this;
    }

    public TordaVex fetchPatchUpdate(boolean immediately) {
        Log.i(TAG, "fetch (immediately " + immediately + "): no patch server, no patch");
        return this;
    }
}
