/*
 * Checks whether the calling process is the app's main one by finding the current pid in the
 * running-process list and comparing its name with the package name.
 */
package tv.telvador.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /**
     * 当前进程名与包名相同即为主进程
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // When the service or the list is unavailable, the answer is false.
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                // Only an exact match counts; any other process name, such as one with a suffix
                // after the package, gives false.
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
