/*
 * Checks the splash advert image. It stays visible at 4,900 ms of computation-scheduler time and
 * is gone at 5,000 ms. On a restart it appears again only after the stored version code or date
 * changes. The computation scheduler is swapped for a TestScheduler before the activity is built,
 * so timers move only when the clock is advanced.
 */
package tv.telvador;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AdvertisingManagerTest extends AppTestBase {

    private final TestScheduler clock = new TestScheduler();

    @Override
    protected void beforeStart() {
        // Must be done in beforeStart, before the activity is built, or the timer would be created
        // on the real scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void resetScheduler() {
        // Restores the default handler so that later tests run on real computation threads.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /**
     * Returns the first ImageView directly under the content view, or null when none was added.
     */
    private static ImageView splashImage(SplashActivity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                return (ImageView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static SplashActivity startAgain() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void splashImageShowsOnANewDayOrVersionAndHidesAfterFiveSeconds() {
        ImageView image = splashImage(activity);
        clock.advanceTimeBy(4900, TimeUnit.MILLISECONDS);
        idle();
        assertEquals(View.VISIBLE, image.getVisibility());
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        idle();
        assertEquals(View.GONE, image.getVisibility());

        // With the same day and unchanged preferences there is no image; setting versionCode to 0,
        // or date to an old value, makes the next start show it.
        assertNull("not again the same day", splashImage(startAgain()));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("versionCode", 0).apply();
        assertNotNull("a new version", splashImage(startAgain()));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("date", "19000101").apply();
        assertNotNull("a new day", splashImage(startAgain()));
    }
}
