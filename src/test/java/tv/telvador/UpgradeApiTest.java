/*
 * Robolectric tests of UpgradeAPI against the local ApiServer, whose latest version each test sets
 * and the @After hook resets to 1.0.1 with an untampered apk. getUpgradeInfo gives LiveData that
 * receives a value only once the new apk is ready in the external cache. Tests that expect no
 * value wait for the server to see the request, then sleep and idle once more before asserting
 * null.
 */
package tv.telvador;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import tv.telvador.api.UpgradeAPI;
import tv.telvador.bean.UpgradeInfo;
import tv.telvador.host.ApiServer;
import tv.telvador.host.AppStart;
import tv.telvador.utils.CompareUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeApiTest {

    private static ApiServer api;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The cache path the upgrade is expected to use for version 1.0.2 on channel ynyd.
     */
    private final File cached = new File(context.getExternalCacheDir(), "1.0.2.ynyd.apk");

    @BeforeClass
    public static void startApiServer() throws Exception {
        api = ApiServer.startAsProxy();
    }

    @After
    public void restoreLatest() {
        api.setLatestVersion("1.0.1");
        api.setApkTampered(false);
    }

    /**
     * Blocks for up to 10 s, idling the main looper, until the LiveData has a value.
     */
    private UpgradeInfo check() {
        LiveData<UpgradeInfo> info = new UpgradeAPI(context).getUpgradeInfo();
        AppStart.waitFor(() -> info.getValue() != null);
        return info.getValue();
    }

    @Test
    public void upgradeDownloadsTheApkAndPostsVersionWithoutChannel() throws Exception {
        api.setLatestVersion("1.0.2");
        Files.write(cached.toPath(), "stale".getBytes());
        int downloads = api.count("/files/ynyd-1.0.2.apk");
        UpgradeInfo info = check();
        assertEquals("1.0.2", info.getLatestVersion());
        assertFalse(info.isForceUpdate());
        assertEquals("Version 1.0.2 for ynyd", info.getDescription());
        assertEquals(cached.getAbsolutePath(), info.getUrl());
        assertArrayEquals(ApiServer.apk("1.0.2"), Files.readAllBytes(cached.toPath()));
        assertEquals(downloads + 1, api.count("/files/ynyd-1.0.2.apk"));
    }

    @Test
    public void cachedApkWithMatchingMd5IsKept() throws Exception {
        api.setLatestVersion("1.0.2");
        // When the cached bytes already match the server's md5, the url is given without a new
        // download.
        Files.write(cached.toPath(), ApiServer.apk("1.0.2"));
        int downloads = api.count("/files/ynyd-1.0.2.apk");
        assertEquals(cached.getAbsolutePath(), check().getUrl());
        assertEquals(downloads, api.count("/files/ynyd-1.0.2.apk"));
    }

    @Test
    public void downloadedApkWhoseMd5DiffersIsNotOffered() throws Exception {
        api.setLatestVersion("1.0.2");
        api.setApkTampered(true);
        cached.delete();
        int downloads = api.count("/files/ynyd-1.0.2.apk");
        LiveData<UpgradeInfo> info = new UpgradeAPI(context).getUpgradeInfo();
        AppStart.waitFor(() -> api.count("/files/ynyd-1.0.2.apk") == downloads + 1);
        Thread.sleep(300);
        // Idles the main looper once more, so a value posted late would already be set before the
        // null check.
        AppStart.waitFor(() -> true);
        assertNull(info.getValue());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // 1.10 is newer than 1.9 because each part is compared as a number (10 > 9), not as text.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.9";
        assertTrue(CompareUtils.compareVersion(context, "1.10"));
    }

    @Test
    public void noUpdateNeededPostsNothing() throws Exception {
        api.setLatestVersion("1.0.0");
        int asked = api.count("/SH/model/json");
        LiveData<UpgradeInfo> info = new UpgradeAPI(context).getUpgradeInfo();
        AppStart.waitFor(() -> api.count("/SH/model/json") == asked + 1);
        Thread.sleep(300);
        AppStart.waitFor(() -> true);
        assertNull(info.getValue());
    }
}
