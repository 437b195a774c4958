/*
 * Gives a stable per-device id. The system ANDROID_ID is preferred; when it is null or empty, a
 * random id is generated once, stored in the default preferences and returned on every later call.
 * The stored value survives restarts but not clearing the app's data.
 */
package tv.telvador.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    private static final String DEVICE_ID_KEY = "deviceId";

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备ID: ANDROID_ID, or, where the system has none, a random id made once and kept.
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidID(context);
        // TextUtils.isEmpty treats both null and "" as missing.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = prefs.getString(DEVICE_ID_KEY, null);
        // Only on the first call without ANDROID_ID; later calls read back the same 32-hex value.
        // apply writes in the background, but the value is returned at once.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }
}
