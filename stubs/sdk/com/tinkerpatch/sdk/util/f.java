/*
 * Stand-in for the TinkerPatch hot-patch SDK's Xposed check (a patch service, not rebuilt).
 */
package com.tinkerpatch.sdk.util;

public class f {

    /**
     * @return whether the throwable or one of its causes passed through Xposed's classes
     */
    public static boolean a(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                if (element.getClassName().startsWith("de.robv.android.xposed.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
