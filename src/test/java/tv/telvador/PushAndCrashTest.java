/*
 * Robolectric tests for the app's push receiver, the crash handler that guards Tinker patches, and
 * a few utility classes, without the splash page. Push cases send an XG push broadcast and read
 * back the other broadcasts it caused. Crash cases write a patch info file, build an
 * ApplicationLike that reports that patch as loaded, feed exceptions to a SampleUncaughtExHandler
 * and then reread the info file. OperatorUtils is checked against a content provider registered
 * under the authority stbauthinfo.
 */
package tv.telvador;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tinkerpatch.sdk.tinker.a.SampleUncaughtExHandler;
import com.tinkerpatch.sdk.util.g;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.telvador.host.ApiServer;
import tv.telvador.utils.CompareUtils;
import tv.telvador.utils.KeyMapping;
import tv.telvador.utils.LimitUtils;
import tv.telvador.utils.OperatorUtils;
import tv.telvador.xg_push.MiniProgrameBroadcastAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push, crash handler and the helpers, without the page. */
@RunWith(RobolectricTestRunner.class)
public class PushAndCrashTest {

    /** Patch versions are MD5s. */
    private static final String VERSION = "0123456789abcdef0123456789abcde";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once per class. startAsProxy points the http and https proxy properties at the local
     * ApiServer, so any request the app sends during these tests is answered locally.
     */
    @BeforeClass
    public static void startApiServer() throws Exception {
        ApiServer.startAsProxy();
    }

    /**
     * Sends one push with the given title and content and returns the action of every other
     * broadcast recorded afterwards, with any ACTION extra appended after a space. Clearing first
     * keeps broadcasts from earlier calls out of the list. Idling the main looper lets the
     * receiver run before the list is read. The push itself is recorded too, so it is filtered
     * out.
     */
    private List<String> broadcastsFor(String title, String content) {
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra("title", title).putExtra("content", content));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (!XGPushBaseReceiver.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
                actions.add(intent.getAction() + (intent.hasExtra("ACTION") ? " " + intent.getStringExtra("ACTION") : ""));
            }
        }
        return actions;
    }

    @Test
    public void pushTitlesBecomeTheAppsBroadcasts() {
        // "up" and "list_play" map to the app's own actions. PayResult broadcasts only on SUCCESS.
        // Action passes its content on as the ACTION extra. A title with no mapping, such as
        // favorite, sends nothing.
        assertEquals(List.of(MiniProgrameBroadcastAction.EVENT_KEY_UP), broadcastsFor("up", null));
        assertEquals(List.of(MiniProgrameBroadcastAction.MP_ACTION_PLAY), broadcastsFor("list_play", null));
        assertEquals(List.of("tv.telvador.internet.action.PAY_SUCCESS"), broadcastsFor("PayResult", "SUCCESS"));
        assertEquals(List.of(), broadcastsFor("PayResult", "FAIL"));
        assertEquals(List.of("tv.telvador.internet.action.CUS_ACTION open"), broadcastsFor("Action", "open"));
        assertEquals(List.of(), broadcastsFor("favorite", null));
    }

    /**
     * Builds the state a patched start leaves behind: a result intent with ERROR_LOAD_OK and the
     * same old and new version, and a patch info file on disk that names that version, written
     * under its lock file. mkdirs must come first because both files live in the patch directory.
     */
    private ApplicationLike patchLoaded(String version) {
        Intent result = new Intent();
        ShareIntentUtil.setIntentReturnCode(result, ShareConstants.ERROR_LOAD_OK);
        result.putExtra(ShareIntentUtil.INTENT_PATCH_OLD_VERSION, version);
        result.putExtra(ShareIntentUtil.INTENT_PATCH_NEW_VERSION, version);
        File dir = SharePatchFileUtil.getPatchDirectory(app);
        dir.mkdirs();
        SharePatchInfo.rewritePatchInfoFileWithLock(SharePatchFileUtil.getPatchInfoFile(dir.getPath()),
                new SharePatchInfo(version, version, false, false, "fp", "odex"),
                SharePatchFileUtil.getPatchInfoLockFile(dir.getPath()));
        return new DefaultApplicationLike(app, ShareConstants.TINKER_ENABLE_ALL, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(), result);
    }

    /**
     * Rereads the patch info file under its lock and returns its isRemoveNewVersion flag.
     */
    private boolean patchRemoved() {
        String dir = SharePatchFileUtil.getPatchDirectory(app).getPath();
        return SharePatchInfo.readAndCheckPropertyWithLock(SharePatchFileUtil.getPatchInfoFile(dir),
                SharePatchFileUtil.getPatchInfoLockFile(dir)).isRemoveNewVersion;
    }

    /**
     * All three exceptions arrive right after start. After two of them, g.a().i() is expected to
     * read 2 and the patch is kept; the third sets the remove flag. Every exception is still
     * handed on (3 recorded), and Tinker stays enabled, unlike in the Xposed case below.
     */
    @Test
    public void fastCrashesAreCountedAndTheThirdCleansThePatch() {
        List<Throwable> handedOn = new ArrayList<>();
        // Each test appends a different digit to VERSION, giving its own 32-character version. The
        // lambda takes the place of the previous default handler and collects what it is given.
        SampleUncaughtExHandler handler = new SampleUncaughtExHandler(patchLoaded(VERSION + "1"), (t, e) -> handedOn.add(e));
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("1"));
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("2"));
        assertEquals(2, g.a().i());
        assertFalse(patchRemoved());
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("3"));
        assertTrue(patchRemoved());
        assertEquals(3, handedOn.size());
        assertTrue(ShareTinkerInternals.isTinkerEnableWithSharedPreferences(app));
    }

    @Test
    public void slowCrashIsNotCounted() {
        SampleUncaughtExHandler handler = new SampleUncaughtExHandler(patchLoaded(VERSION + "2"), (t, e) -> { });
        // Moves the wall clock 5000 ms past the uptime, so the handler sees this crash as late
        // after start, and g.a().i() is expected to stay 0.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5000);
        handler.uncaughtException(Thread.currentThread(), new RuntimeException());
        assertEquals(0, g.a().i());
    }

    @Test
    public void xposedErrorCleansThePatchAndDisablesTinker() {
        SampleUncaughtExHandler handler = new SampleUncaughtExHandler(patchLoaded(VERSION + "3"), (t, e) -> { });
        // The handler is expected to treat this message, together with a top stack frame in
        // XposedBridge, as an Xposed conflict. It removes the patch and also turns Tinker off in
        // the shared preferences, which an ordinary crash does not.
        Error error = new IllegalAccessError("Class ref in pre-verified class resolved to unexpected implementation");
        error.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("de.robv.android.xposed.XposedBridge", "invoke", "XposedBridge.java", 1)});
        handler.uncaughtException(Thread.currentThread(), error);
        assertTrue(patchRemoved());
        assertFalse(ShareTinkerInternals.isTinkerEnableWithSharedPreferences(app));
    }

    @Test
    public void helpersClampMapAndCompare() {
        // The value is clamped into [min, max], so -5 gives 0 and 185 gives 180. With a max of -1,
        // 185 comes back unchanged.
        assertEquals(0, LimitUtils.takeValueByLimit(-5, 0, 180));
        assertEquals(180, LimitUtils.takeValueByLimit(185, 0, 180));
        assertEquals(185, LimitUtils.takeValueByLimit(185, 0, -1));
        // 23 maps to 13, and a code with no mapping, such as 999, gives 0.
        assertEquals(13, new KeyMapping().mapKeyCode(23));
        assertEquals(0, new KeyMapping().mapKeyCode(999));
        // compareVersion is expected to be true for 1.0.1 and false for 1.0.0 when checked against
        // the app's own version name.
        assertTrue(CompareUtils.compareVersion(app, "1.0.1"));
        assertFalse(CompareUtils.compareVersion(app, "1.0.0"));
    }

    /**
     * Answers every query with the same two name/value rows, username and user_token, whatever the
     * URI or selection. The other operations do nothing.
     */
    public static class StbProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"name", "value"});
            cursor.addRow(new Object[]{"username", "stb-user"});
            cursor.addRow(new Object[]{"user_token", "tok"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void operatorValuesComeFromTheSetTopBoxProvider() throws Exception {
        // Registers the provider under the authority stbauthinfo, which OperatorUtils.init is
        // expected to query.
        Robolectric.setupContentProvider(StbProvider.class, "stbauthinfo");
        OperatorUtils.getInstance().init(app);
        // The values may arrive after init returns, so the test polls every 10 ms for up to 5 s
        // until userID is filled.
        long deadline = System.currentTimeMillis() + 5000;
        while (!"stb-user".equals(OperatorUtils.getParameter("userID")) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // userID comes from the username row and token from user_token. platform, which has no
        // row, and any unknown key answer unknown.
        assertEquals("stb-user", OperatorUtils.getParameter("userID"));
        assertEquals("tok", OperatorUtils.getParameter("token"));
        assertEquals("unknown", OperatorUtils.getParameter("platform"));
        assertEquals("unknown", OperatorUtils.getParameter("other"));
    }
}
