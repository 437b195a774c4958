/*
 * Robolectric tests of the splash screen and of the JavaScript bridges it gives its web page, run
 * against the local ApiServer. The fields and helpers used here (activity, web, webView, api,
 * idle, bridge) come from AppTestBase. Each test calls the "android" bridge as the page would,
 * then checks the WebView, the activities started or the requests the server recorded. Work that
 * passes through the network or the main looper is awaited with AppStart.waitFor, which idles the
 * looper and polls for up to 10 s.
 */
package tv.telvador;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tinkerpatch.sdk.tinker.a.SampleUncaughtExHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;

import tv.telvador.api.AccountAPI;
import tv.telvador.host.ApiServer;
import tv.telvador.host.AppStart;
import tv.telvador.manager.H5AndroidBridge;
import tv.telvador.manager.H5MediaPlayer;
import tv.telvador.player.BasePlaybackManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    private H5AndroidBridge android() {
        return bridge("android");
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-mdpi")
    public void appStartRunsThroughTheMainProcessPart() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MctvApp.DENSITY_1080P, app.getResources().getDisplayMetrics().density, 0f);
        assertEquals(MctvApp.DENSITY_1080P, app.getResources().getDisplayMetrics().scaledDensity, 0f);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof SampleUncaughtExHandler);
    }

    /**
     * Checks the state after setup: home_url loaded with JavaScript on and both player bridges
     * present. The device id is registered with channelId=ynyd. Because the server's latest
     * version is 1.0.1, the downloaded apk is offered through an ACTION_VIEW intent whose file
     * holds exactly apk("1.0.1").
     */
    @Test
    public void splashLoadsThePageWithBridgesRegistersDeviceAndInstallsUpgrade() throws Exception {
        assertEquals(activity.getString(R.string.home_url), web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("mediaPlayer") instanceof H5MediaPlayer);
        assertTrue(web.getJavascriptInterface("exoPlayer") instanceof BasePlaybackManager);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        String deviceId = android().getDeviceId();
        // Registration runs asynchronously, so the test waits until the server has recorded a body
        // containing this device id.
        AppStart.waitFor(() -> String.valueOf(api.lastBody("/fmusic/account/deviceid")).contains(deviceId));
        assertTrue(api.lastBody("/fmusic/account/deviceid").contains("channelId=ynyd"));

        Intent install = AppStart.waitForStarted(activity, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(ApiServer.apk("1.0.1"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void androidBridgeAnswersDeviceQuestions() {
        // Gives the Wi-Fi shadow a fixed MAC, which getConfigValue("mac") must return. No IP is
        // set, so "ip" is expected to be empty. Unset user and area ids answer unknown.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("aa:bb:cc:dd:ee:ff", android().getConfigValue("mac"));
        assertEquals("", android().getConfigValue("ip"));
        assertEquals(Build.MODEL, android().getDeviceModel());
        assertEquals("ynyd", android().getChannelId());
        assertEquals("1.0.0.ynyd", android().getVersion());
        assertEquals(32, android().getDeviceId().length());
        assertEquals("unknown", android().getUserId());
        assertEquals("unknown", android().getAreaCode());
    }

    @Test
    public void keyValueStoreKeepsValuesAndAnswersUnknown() {
        android().saveKey("song", "42");
        // The value must be readable at once, with no idle in between.
        assertEquals("read right after the save", "42", android().getValue("song"));
        assertEquals("unknown", android().getValue("nothing"));
    }

    @Test
    public void windowSetsBackgroundClearsCacheAndFinishes() {
        // #102030 is read as rgb(16, 32, 48). idle runs what these calls posted to the main looper
        // before the checks.
        android().setBgView("#102030");
        android().clearCache();
        idle();
        assertEquals(Color.rgb(0x10, 0x20, 0x30), web.getBackgroundColor());
        assertTrue(web.wasClearCacheCalled());
        android().finish();
        idle();
        assertTrue(activity.isFinishing());
        // finish also uploads the key log. Its userId is unknown because no userId was saved in
        // this test.
        AppStart.waitFor(() -> String.valueOf(api.lastBody("/userkeypress")).contains("\"userId\":\"unknown\""));
    }

    /**
     * With the server answering 503, both the key log upload from finish and postDeviceId fail.
     * The test waits until both requests arrive, then allows 300 ms for a late error and expects
     * none to reach RxJavaPlugins. The finally block restores the server and the default handler
     * so later tests are unaffected.
     */
    @Test
    public void failedUploadsReachNoGlobalErrorHandler() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        api.setDown(true);
        try {
            int logs = api.count("/userkeypress");
            int devices = api.count("/fmusic/account/deviceid");
            android().finish();
            new AccountAPI(activity, "device1", "ynyd", "9").postDeviceId();
            AppStart.waitFor(() -> api.count("/userkeypress") == logs + 1
                    && api.count("/fmusic/account/deviceid") == devices + 1);
            Thread.sleep(300);
            assertEquals(List.of(), errors);
        } finally {
            api.setDown(false);
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void datacPostRepliesToThePageCallbackAndGetIsSent() {
        // With a callback, the reply reaches the page as javascript:callback('<json>'). Here that
        // is result 1 with the posted JSON echoed back as content.
        android().datac("http://music.example/api/datac", "post", "{\"k\":\"v\"}", true, "page.onData");
        AppStart.waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:page.onData"));
        assertEquals("javascript:page.onData('{\"result\":1,\"content\":{\"k\":\"v\"}}')", web.getLastLoadedUrl());
        int gets = api.count("/datac");
        // A GET without a callback is only checked to reach the server once.
        android().datac("http://music.example/api/datac?p=1", "GET", null, false, null);
        AppStart.waitFor(() -> api.count("/datac") == gets + 1);
    }

    @Test
    public void keyLogOfThePageGoesToTheServerWhenThePageEndsTheApp() throws Exception {
        // idle lets the saved userId take effect before the key events are logged.
        android().saveKey("userId", "user9");
        idle();
        android().saveKeyEvent("KEY_UP");
        Thread.sleep(30);
        android().saveKeyEvent("KEY_OK");
        int logs = api.count("/userkeypress");
        android().finish();
        // Each key name follows a number. With 30 ms slept between the events, the number before
        // KEY_OK must be at least 30, the gap in milliseconds since the previous key.
        Pattern keys = Pattern.compile("\"pressKeys\":\"(\\d+)KEY_UP(\\d+)KEY_OK\"");
        String[] log = new String[1];
        // The one-element array lets the lambda keep the body it matched.
        AppStart.waitFor(() -> (log[0] = api.lastBody("/userkeypress")) != null && keys.matcher(log[0]).find());
        Matcher intervals = keys.matcher(log[0]);
        assertTrue(intervals.find());
        assertTrue(Integer.parseInt(intervals.group(2)) >= 30);
        assertTrue(log[0].contains("\"userId\":\"user9\""));
        assertEquals(logs + 1, api.count("/userkeypress"));
    }

    @Test
    public void toOrderOpensThePayScreenWithTheServersOrder() {
        // The server's order answer is expected to become the pay activity's extras: PID set7-3,
        // price 3.00, an order id starting with XM, the channel, and the member id as extra.
        android().toOrder("member1", "set7", "3");
        Intent pay = AppStart.waitForStarted(activity, "com.dangbei.dangbeipaysdknew.DangBeiPayActivity");
        assertEquals("set7-3", pay.getStringExtra("PID"));
        assertEquals("3.00", pay.getStringExtra("Pprice"));
        assertEquals("ynyd", pay.getStringExtra("Pchannel"));
        assertEquals("member1", pay.getStringExtra("extra"));
        assertTrue(pay.getStringExtra("order").startsWith("XM"));
    }

    @Test
    public void weChatLoginKeepsTheUserIdForThePage() {
        // Expected to end with the server's userId (starting with wx) saved for the page and the
        // QR view removed, leaving the WebView alone in its parent.
        android().weChatLogin();
        AppStart.waitFor(() -> !"unknown".equals(android().getValue("userId")));
        assertTrue(android().getValue("userId").startsWith("wx"));
        assertEquals("the QR view is gone", 1, ((android.view.ViewGroup) webView.getParent()).getChildCount());
    }
}
