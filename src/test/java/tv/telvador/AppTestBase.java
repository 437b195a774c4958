/*
 * Base class for the Robolectric tests. Before each test it builds and sets up a SplashActivity,
 * finds its WebView and keeps the WebView's shadow. Subclasses can then fetch the injected
 * JavaScript objects by name and drive the main looper with idle and idleFor. The ApiServer starts
 * once per class.
 */
package tv.telvador;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import tv.telvador.host.ApiServer;
import tv.telvador.host.AppStart;

import static org.robolectric.Shadows.shadowOf;

/** SplashActivity started by Robolectric, its calls going to the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer api;
    protected ActivityController<SplashActivity> controller;
    protected SplashActivity activity;
    protected WebView webView;
    protected ShadowWebView web;

    @BeforeClass
    public static void startApiServer() throws Exception {
        // Static and run under @BeforeClass, so one server is shared by every test in the class.
        api = ApiServer.startAsProxy();
    }

    /** Runs before SplashActivity is built. */
    protected void beforeStart() {
    }

    @Before
    public void startSplash() {
        // Runs first so that subclasses can install hooks that take effect while the activity is
        // being built.
        beforeStart();
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        activity = controller.get();
        webView = AppStart.findWebView(activity.getWindow().getDecorView());
        web = shadowOf(webView);
    }

    @SuppressWarnings("unchecked")
    protected <T> T bridge(String name) {
        return (T) web.getJavascriptInterface(name);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
