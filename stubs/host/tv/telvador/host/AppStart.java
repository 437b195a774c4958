/*
 * The start of the app under its host stand-in, Robolectric (README: the start command). It starts
 * the API server stand-in and points the proxy settings at it; Robolectric then creates MctvApp
 * from the manifest, and this drives SplashActivity to resumed, prints the page, its bridges, the
 * device registered and the upgrade apk handed to the installer, then destroys it. The page's own
 * calls (toOrder, weChatLogin, datac, the key log) are the tests' part.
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

import tv.telvador.SplashActivity;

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
