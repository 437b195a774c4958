/*
 * Reads per-install configuration: the version name from the package manager, the channel id from
 * resources, and the Wi-Fi MAC address. The version and MAC lookups return an empty string instead
 * of failing, so callers can join them into requests without null checks.
 */
package tv.telvador.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.gcssloop.logger.Logger;

import tv.telvador.R;

public class ConfigUtils {

    /**
     * 当前版本名称(versionName)
     */
    public static String provideAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("provideAppVersion: " + e);
            // An empty string rather than null, so that string concatenation in callers never
            // produces "null".
            return "";
        }
    }

    /**
     * 渠道号
     */
    public static String provideChannelId(Context context) {
        return context.getString(R.string.channel_id);
    }

    /**
     * MAC地址
     */
    public static String getMacAddress(Context context) {
        // Taken from the application context, so the Wi-Fi service lookup does not depend on the
        // caller's Activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // Empty when there is no Wi-Fi service or no connection info.
        return info == null ? "" : info.getMacAddress();
    }
}
