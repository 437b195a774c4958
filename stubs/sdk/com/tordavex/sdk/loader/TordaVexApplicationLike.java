/*
 * Stand-in for the TordaVex hot-patch SDK's ApplicationLike (a patch service, not rebuilt): the
 * running application's ApplicationLike, with no patch loaded.
 */
package com.tordavex.sdk.loader;

import android.app.ActivityThread;
import android.app.Application;
import android.os.SystemClock;

import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class TordaVexApplicationLike extends DefaultApplicationLike {

    private static TordaVexApplicationLike sApplicationLike;

    private TordaVexApplicationLike(Application application) {
        super(application, ShareConstants.TINKER_DISABLE, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(), null);
    }

    public static synchronized TordaVexApplicationLike getTordaVexApplicationLike() {
        Application application = ActivityThread.currentApplication();
        if (sApplicationLike == null || sApplicationLike.getApplication() != application) {
            sApplicationLike = new TordaVexApplicationLike(application);
        }
        return sApplicationLike;
    }
}
