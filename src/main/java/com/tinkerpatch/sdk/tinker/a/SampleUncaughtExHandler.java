/*
 * Handles an uncaught exception by logging it, running two checks that can remove the loaded
 * Tinker patch, and then passing the exception to the handler given to the constructor. Both
 * checks use the stored ApplicationLike and do nothing if it or its application is null or Tinker
 * did not load. One check cleans the patch after repeated crashes soon after start. The other
 * cleans the patch and disables Tinker when the cause chain holds a specific IllegalAccessError.
 */
package com.tinkerpatch.sdk.tinker.a;

import android.os.SystemClock;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tinkerpatch.sdk.util.f;
import com.tinkerpatch.sdk.util.g;

/**
 * Cleans the Tinker patch on repeated fast crashes or Xposed conflicts, then delegates to the original handler.
 */
public class SampleUncaughtExHandler implements Thread.UncaughtExceptionHandler {
    private final static String TAG = "Tinker.SampleUncaughtExHandler";
    private final Thread.UncaughtExceptionHandler ueh;
    private final ApplicationLike applicationLike;

    /**
     * A crash counts as fast only within 5000 ms of application start, and the patch is cleaned
     * once the incremented count reaches 3.
     */
    public final static int MAX_FAST_CRASH_COUNT = 3;
    private final static long FAST_CRASH_WINDOW_MS = 5 * 1000L;

    public SampleUncaughtExHandler(ApplicationLike applicationLike, Thread.UncaughtExceptionHandler ueh) {
        this.ueh = ueh;
        this.applicationLike = applicationLike;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TinkerLog.e(TAG, "uncaughtException: %s", ex.getMessage());
        // Both checks run before delegating, so their cleanup finishes before the previous handler
        // receives the exception.
        checkFastCrash();
        cleanPatchIfXposedConflict(ex);
        // you can send the crash exception info to your crash or bug system here.
        ueh.uncaughtException(thread, ex);
    }

    private static final String XPOSED_ERROR_MESSAGE = "Class ref in pre-verified class resolved to unexpected implementation";

    private void cleanPatchIfXposedConflict(Throwable ex) {
        if (applicationLike == null || applicationLike.getApplication() == null) {
            TinkerLog.w(TAG, "applicationLike or application is null, just return");
            return;
        }
        if (!TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
            TinkerLog.w(TAG, "tinker is not loaded, just return");
            return;
        }
        boolean isXposedException = false;
        boolean inspectXposed = false;
        Throwable throwable = ex;
        // Walks the cause chain from ex and stops at the first IllegalAccessError whose message
        // contains XPOSED_ERROR_MESSAGE, but only after f.a(ex) has returned true, and f.a is
        // called again at each step until then.
        while (throwable != null) {
            if (!inspectXposed) {
                inspectXposed = f.a(ex);
            }
            if (inspectXposed && throwable instanceof IllegalAccessError
                    && throwable.getMessage().contains(XPOSED_ERROR_MESSAGE)) {
                isXposedException = true;
                break;
            }
            throwable = throwable.getCause();
        }
        // On a match, other processes are killed and the patch is cleaned. Tinker is also disabled
        // through shared preferences, which the fast-crash path does not do.
        if (isXposedException) {
            TinkerLog.e(TAG, "Xposed had been installed, just clean tinker");
            ShareTinkerInternals.killAllOtherProcess(applicationLike.getApplication());
            TinkerApplicationHelper.cleanPatch(applicationLike);
            ShareTinkerInternals.setTinkerDisableWithSharedPreferences(applicationLike.getApplication());
        }
    }

    // 检测是否快速崩溃
    private boolean checkFastCrash() {
        // Example: an app started at 10,000 ms elapsed that crashes at 13,000 ms is 3,000 ms in,
        // under the window, so counting goes on; a crash at 15,000 ms returns false.
        if (applicationLike == null || applicationLike.getApplication() == null
                || !TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)
                || SystemClock.elapsedRealtime() - applicationLike.getApplicationStartElapsedTime() >= FAST_CRASH_WINDOW_MS) {
            return false;
        }
        String currentVersion = TinkerApplicationHelper.getCurrentVersion(applicationLike);
        if (ShareTinkerInternals.isNullOrNil(currentVersion)) {
            return false;
        }
        g config = g.a();
        // If config.i() returns 2, the count is 3 and reaches the limit, so the patch is cleaned
        // and true is returned; if it returns 1, the count is 2 and config.b gets the current
        // version instead.
        int fastCrashCount = config.i() + 1;
        if (fastCrashCount >= MAX_FAST_CRASH_COUNT) {
            ShareTinkerInternals.killAllOtherProcess(applicationLike.getApplication());
            TinkerApplicationHelper.cleanPatch(applicationLike);
            TinkerLog.e(TAG, "tinker has fast crash more than %d, we just clean patch!", fastCrashCount);
            return true;
        }
        config.b(currentVersion);
        TinkerLog.e(TAG, "tinker has fast crash %d times", fastCrashCount);
        return false;
    }
}
