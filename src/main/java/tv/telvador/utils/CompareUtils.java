/*
 * Decides whether a dotted version string is newer than the app's own version by comparing the two
 * segment by segment.
 */
package tv.telvador.utils;

import android.content.Context;

import com.gcssloop.logger.Logger;

public class CompareUtils {

    /**
     * 比较版本号
     *
     */
    public static boolean compareVersion (Context context, String version) {
        Logger.i("version:" + version);
        // 按点分隔逐段比较，数字段按数值比较（1.10 比 1.9 新），其他段按字符串比较
        String[] server = version.split("\\.");
        String[] local = ConfigUtils.provideAppVersion(context).split("\\.");
        int result = 0;
        for (int i = 0; result == 0 && i < Math.max(server.length, local.length); i++) {
            String a = i < server.length ? server[i] : "0";
            String b = i < local.length ? local[i] : "0";
            result = a.matches("\\d+") && b.matches("\\d+")
                    ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
        }
        // Only a strictly newer version gives true: "2.1" against a local "2.1.0" pads the missing
        // segment with "0", every segment compares equal, and the result is false.
        return result > 0;
    }

}
