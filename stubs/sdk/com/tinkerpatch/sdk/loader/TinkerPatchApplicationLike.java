/*
 * Stand-in for the TinkerPatch hot-patch SDK's ApplicationLike (a patch service, not rebuilt): the
 * running application's ApplicationLike, with no patch loaded.
 */
package com.tinkerpatch.sdk.loader;

import android.app.ActivityThread;
import android.app.Application;
import android.os.SystemClock;

import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class TinkerPatchApplicationLike extends DefaultApplicationLike {

    private static TinkerPatchApplicationLike sApplicationLike;

    private TinkerPatchApplicationLike(Application application) {
        super(application, ShareConstants.TINKER_DISABLE, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(), null);
    }

    public static synchronized TinkerPatchApplicationLike getTinkerPatchApplicationLike() {
        Application application = ActivityThread.currentApplication();
        if (sApplicationLike == null || sApplicationLike.getApplication() != application) {
            sApplicationLike = new TinkerPatchApplicationLike(application);
        }
        return sApplicationLike;
    }
}
