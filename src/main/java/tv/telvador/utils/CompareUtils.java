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
        int result = version.compareTo(ConfigUtils.provideAppVersion(context));
        return result > 0 ? true : false;
    }

}
