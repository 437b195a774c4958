/*
 * The start of the app under its host stand-in, Robolectric (README: the start command). It starts
 * the API server stand-in and points the proxy settings at it; Robolectric then creates MctvApp
 * from the manifest, and this drives SplashActivity to resumed and calls the bridges as the page
 * does, printing what each did.
 */
package tv.telvador.host;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;

import tv.telvador.SplashActivity;
import tv.telvador.manager.H5AndroidBridge;
import tv.telvador.manager.KeyDownManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static ApiServer api;

    @BeforeClass
    public static void startApiServer() throws Exception {
        api = ApiServer.startAsProxy();
        say("API server stand-in on 127.0.0.1:" + System.getProperty("http.proxyPort") + " (http.proxyHost/Port)");
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        say("Application " + app.getClass().getName() + " created; default crash handler "
                + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        ShadowWebView web = shadowOf(webView);
        say("SplashActivity resumed; page " + web.getLastLoadedUrl());
        for (String name : new String[]{"android", "mediaPlayer", "exoPlayer"}) {
            say("bridge \"" + name + "\": " + web.getJavascriptInterface(name).getClass().getName());
        }

        waitFor(() -> api.lastBody("/fmusic/account/deviceid") != null);
        say("postDeviceId reached the server: " + api.lastBody("/fmusic/account/deviceid"));

        Intent install = waitForStarted(activity, Intent.ACTION_VIEW);
        say("upgrade: apk handed to the package installer: " + install.getData());

        H5AndroidBridge android = (H5AndroidBridge) web.getJavascriptInterface("android");
        say("page: getDeviceId=" + android.getDeviceId() + " getVersion=" + android.getVersion()
                + " getDeviceModel=" + android.getDeviceModel());

        android.toOrder("member1", "set7", "3");
        Intent pay = waitForStarted(activity, DangBeiPayActivity.class.getName());
        say("toOrder opened " + pay.getComponent().getClassName() + " with PID=" + pay.getStringExtra("PID")
                + " Pname=" + pay.getStringExtra("Pname") + " Pprice=" + pay.getStringExtra("Pprice")
                + " order=" + pay.getStringExtra("order"));

        android.weChatLogin();
        waitFor(() -> !"unknown".equals(android.getValue("userId")));
        say("weChatLogin kept userId=" + android.getValue("userId"));

        android.datac("http://music.example/mcjy-future-music-api/datac", "POST", "{\"page\":\"home\"}", true,
                "page.onData");
        waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:page.onData("));
        say("datac reply handed to the page: " + web.getLastLoadedUrl());

        KeyDownManager keys = new KeyDownManager();
        keys.recordKey("KEY_OK");
        keys.upload(android.getValue("userId"));
        waitFor(() -> api.lastBody("/userkeypress") != null);
        say("key log on the server: " + api.lastBody("/userkeypress"));

        controller.pause().stop().destroy();
        say("SplashActivity destroyed, players released");
    }

    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the activity starts with the given action or class name. */
    public static Intent waitForStarted(android.app.Activity activity, String actionOrClass) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (actionOrClass.equals(next.getAction()) || next.getComponent() != null
                        && actionOrClass.equals(next.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
