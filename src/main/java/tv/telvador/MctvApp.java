/*
 * Application entry point. onCreate starts Bugly crash reporting in every process, then returns
 * early unless this is the main process. In the main process it forces display density for known
 * screen heights, sets up TinkerPatch with interval polling, starts the Dangbei ad SDK and
 * installs a global RxJava error handler. attachBaseContext installs MultiDex before onCreate
 * runs.
 */
package tv.telvador;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.gcssloop.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.entry.ApplicationLike;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;

import io.reactivex.plugins.RxJavaPlugins;

import tv.telvador.utils.DeviceUtils;
import tv.telvador.utils.ProcessUtils;

public class MctvApp extends MultiDexApplication {

    /**
     * Each density maps its screen height to 720 dp: 1080 / 1.5, 720 / 1.0 and 540 / 0.75 all give
     * 720.
     */
    public static final float DENSITY_1080P = 1.5f;
    public static final float DENSITY_720P = 1.0f;
    public static final float DENSITY_540P = 0.75f;

    private static final String TAG = MctvApp.class.getSimpleName();
    public static final String DBAD_APPKEY = "YOUR_DBAD_APPKEY";
    public static final String DBAD_APP_SECRET = "YOUR_DBAD_APP_SECRET";

    /**
     * Set by initTinkerPatch and passed to TinkerPatch.init, so it is assigned only in the main
     * process.
     */
    private ApplicationLike tinkerApplicationLike;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting and the user id are set before the process check, so every process
        // reports crashes tagged with the Android ID.
        initCrashReport();
        CrashReport.setUserId(DeviceUtils.getAndroidID(getApplicationContext()));

        Logger.init().setLevel(1);   // 初始化日志打印
        // Everything below runs only in the main process; other processes stop here.
        if (!ProcessUtils.isMainProcess(this)) {     // 判断当前是否是主进程
            Log.i(TAG, "有其他进程启动了");
            return;
        }
        Log.i(TAG, "是主进程");
        resetDensity();
        initTinkerPatch();
        DangbeiAdManager.init(this, DBAD_APPKEY, DBAD_APP_SECRET, "fMusic");
        // RxJava errors that reach the global handler are only logged here rather than rethrown.
        RxJavaPlugins.setErrorHandler(throwable -> {
            Log.e(TAG, throwable.toString());
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);     // 安装Multidex
    }

    /**
     * 根据不同分辨率调整各控件尺寸
     */
    private void resetDensity() {
        // Only exact heights of 1080, 720 and 540 match; any other height, such as 768, leaves the
        // system density as it is. The DisplayMetrics from getResources is changed in place, so
        // later dp conversions use the new value.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (screenHeight == 1080) {  // 1080
            if (getResources().getDisplayMetrics().density != DENSITY_1080P) {
                getResources().getDisplayMetrics().density = DENSITY_1080P;
            }
        } else if (screenHeight == 720) { // 720
            if (getResources().getDisplayMetrics().density != DENSITY_720P) {
                getResources().getDisplayMetrics().density = DENSITY_720P;
            }
        } else if (screenHeight == 540) {   //540
            if (getResources().getDisplayMetrics().density != DENSITY_540P) {
                getResources().getDisplayMetrics().density = DENSITY_540P;
            }
        }

        // scaledDensity gets the same value so sp sizes scale like dp; on a 1080 screen, 20sp
        // becomes 30px whatever the earlier font scale.
        if (screenHeight == 1080) {  // 1080
            if (getResources().getDisplayMetrics().scaledDensity != DENSITY_1080P) {
                getResources().getDisplayMetrics().scaledDensity = DENSITY_1080P;
            }
        } else if (screenHeight == 720) { // 720
            if (getResources().getDisplayMetrics().scaledDensity != DENSITY_720P) {
                getResources().getDisplayMetrics().scaledDensity = DENSITY_720P;
            }
        } else if (screenHeight == 540) {   //540
            if (getResources().getDisplayMetrics().scaledDensity != DENSITY_540P) {
                getResources().getDisplayMetrics().scaledDensity = DENSITY_540P;
            }
        }
    }

    /**
     * 腾讯Bugly SDK:异常上报
     */
    private void initCrashReport() {
        CrashReport.initCrashReport(getApplicationContext());
    }

    /**
     * Tinker热更新
     */
    private void initTinkerPatch() {
        // 我们可以从这里获得Tinker加载过程的信息
        tinkerApplicationLike = TinkerPatchApplicationLike.getTinkerPatchApplicationLike();
        // 初始化TinkerPatch SDK
        TinkerPatch.init(tinkerApplicationLike)
                .reflectPatchLibrary()
                .setPatchRollbackOnScreenOff(true)
                .setPatchRestartOnSrceenOff(true)
                .setFetchPatchIntervalByHours(3)
                .setPatchCondition("channelId", getString(R.string.channel_id));

        // 获取当前的补丁版本
        Log.d(TAG, "Current patch version is " + TinkerPatch.with().getPatchVersion());

        // 定时轮询补丁更新
        TinkerPatch.with().fetchPatchUpdateAndPollWithInterval();
        TinkerPatch.with().fetchPatchUpdate(true);
    }
}
