/*
 * Checks the update server for a newer build and, when one is needed, downloads its APK into the
 * cache directory and publishes the local path through LiveData. getUpgradeInfo builds a version
 * name from the app version and channel and asks getUpgradeInfoImpl for the server's answer.
 * Responses that need no update are dropped. The map step then trims the version string and calls
 * downloadVersion, which reuses a cached file whose MD5 matches, or else fetches the file and
 * checks its MD5 again. The LiveData is created on the first call and returned on later ones, so
 * each instance runs the check at most once.
 */
package tv.telvador.api;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.gcssloop.logger.Logger;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.telvador.bean.Result;
import tv.telvador.bean.UpgradeInfo;
import tv.telvador.database.DataService;
import tv.telvador.utils.ConfigUtils;

/**
 * 更新接口
 */
public class UpgradeAPI {

    /**
     * Used for config lookups and for finding the cache directory.
     */
    private Context mContext;
    /**
     * Prefix for the APK download; the server's relative url is appended by plain string
     * concatenation, with no separator added.
     */
    private static final String VERSION_HOST = "http://s.moguupd.com/files/";
    private static final String APP_ID = "YOUR_APP_ID";
    /**
     * Null until the first getUpgradeInfo call; once it is set, later calls send no new request.
     */
    private MutableLiveData<UpgradeInfo> mUpgradeInfoData;

    public UpgradeAPI(Context context) {
        mContext = context;
    }

    /**
     * 获取最新版本状态
     */
    @SuppressLint("CheckResult")
    public LiveData<UpgradeInfo> getUpgradeInfo() {
        String appVersion = ConfigUtils.provideAppVersion(mContext);
        String channelId = ConfigUtils.provideChannelId(mContext);
        String versionName = appVersion + "." + channelId;

        Logger.d( "channelId: " + channelId);

        // Only the first call starts the request; later calls get the same LiveData whether or not
        // that request has finished.
        if(mUpgradeInfoData == null){
            mUpgradeInfoData = new MutableLiveData<>();
            getUpgradeInfoImpl(versionName)
                    .observeOn(Schedulers.io())
                    .filter(new Predicate<UpgradeInfo>() {
                        @Override
                        public boolean test(UpgradeInfo upgradeInfo) {
                            // Responses that need no update emit nothing, so the LiveData gets no
                            // value at all rather than a no-update result.
                            return upgradeInfo.isNeedUpdate();
                        }
                    })
                    .map(new Function<UpgradeInfo, UpgradeInfo>() {
                        @Override
                        public UpgradeInfo apply(UpgradeInfo upgradeResp) throws Exception {
                            UpgradeInfo upgradeInfo = new UpgradeInfo();
                            String latestVersion = upgradeResp.getLatestVersion();
                            upgradeInfo.setLatestVersion(latestVersion.substring(0,
                                    latestVersion.lastIndexOf(".")));
                            upgradeInfo.setForceUpdate(upgradeResp.isForceUpdate());
                            upgradeInfo.setDescription(upgradeResp.getDescription());
                            // The blocking download runs here, on the io thread chosen by
                            // observeOn, so the LiveData gets a value only after the APK is on
                            // disk and verified; url then holds the local file path, not the
                            // server url.
                            String path = downloadVersion(upgradeResp);
                            upgradeInfo.setUrl(path);
                            return upgradeInfo;
                        }
                    })
                    .subscribe(new Consumer<UpgradeInfo>() {
                                   @Override
                                   public void accept(UpgradeInfo upgradeInfo) {
                                       // postValue rather than setValue, because this consumer
                                       // runs on a background thread.
                                       mUpgradeInfoData.postValue(upgradeInfo);
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                   // A failure in the request, the trimming, the download or the
                                   // MD5 check ends here with only a stack trace. The LiveData
                                   // stays empty, and because the field is already set, a later
                                   // call does not retry.
                                   throwable.printStackTrace();
                                }
                            });
        }
        return mUpgradeInfoData;
    }

    private Observable<UpgradeInfo> getUpgradeInfoImpl(String versionName) {
        //设置Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                // 设置网络请求的Base URL
                .baseUrl("http://video.example/mctv-video-android-api/v4/")
                .client(new OkHttpClient())
                // 设置使用rxjava
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // 设置数据解析器
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        DataService dataService = retrofit.create(DataService.class);
        // APP_ID and versionName fill the path placeholders of an absolute URL, so this call does
        // not use the base URL set above.
        return dataService.getUpgradeInfo(APP_ID, versionName)
                .map(new Function<Result<UpgradeInfo>, UpgradeInfo>() {
                    @Override
                    public UpgradeInfo apply(@NonNull Result<UpgradeInfo> upgradeInfoResult) {
                        return upgradeInfoResult.getContent();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 提供缓存文件夹路径
     * 优先提供外部存储文件夹路径
     * 获取不到则返回内部存储文件夹路径
     *
     * @param context 上下文对象，一般为ApplicationContext
     * @return 一般为：
     * 有SD卡： /storage/sdcard/.../APP包名/cache
     * 没有SD卡：/data/data/APP包名/cache
     */
    private File provideCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        Logger.i( "CacheDir:" + cacheDir);
        // 外部存储目录有可能获取为空, 故增加一个非空判断
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir;
    }

    /**
     * 下载最新版本
     */
    private String downloadVersion(UpgradeInfo upgradeResp) throws IOException, NoSuchAlgorithmException {
        File cacheDir = provideCacheDir(mContext);
        // Named with the full, untrimmed latest version, so a cached file is found again only for
        // the same server version string.
        File file = new File(cacheDir, upgradeResp.getLatestVersion() + ".apk");
        if (file.exists()) {
            // 文件存在，则比对MD5
            String md5 = getFileMd5(file);
            // A matching MD5 returns the cached path without any network request; a mismatch falls
            // through and the download overwrites the file.
            if (md5.equalsIgnoreCase(upgradeResp.getMd5())) {
                return file.getAbsolutePath();
            }
        }
        Request request = new Request.Builder()
                .url(VERSION_HOST + upgradeResp.getUrl())
                .get().build();
        // execute is synchronous and blocks the calling thread, so this method must run off the
        // main thread, as it does inside the io-scheduled map.
        Response response = new OkHttpClient().newCall(request).execute();
        // 下载并保存文件，长度未知（-1，分块传输）也照常下载
        try {
            // contentLength is -1 when the length is unknown, and that still passes; only a
            // non-2xx status or an explicit zero length is rejected.
            if (response.isSuccessful() && response.body().contentLength() != 0) {
                BufferedSource source = response.body().source();
                BufferedSink sink = Okio.buffer(Okio.sink(file));
                try {
                    byte[] bytes = new byte[2048];
                    int len;
                    while ((len = source.read(bytes)) != -1) {
                        sink.write(bytes, 0, len);
                        // emit writes the buffered bytes to the file after each read, so the
                        // buffer holds at most about one chunk.
                        sink.emit();
                    }
                    sink.flush();
                } finally {
                    sink.close();
                }
                source.close();
            } else {
                throw new IOException("can not get latest version apk.");
            }
        } finally {
            // Closes the response both when the body was copied and when the IOException above was
            // thrown.
            response.close();
        }
        // 下载完成后比对MD5，不一致的包不提供安装
        if (!getFileMd5(file).equalsIgnoreCase(upgradeResp.getMd5())) {
            throw new IOException("md5 of latest version apk does not match.");
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取文件的MD5值
     */
    private String getFileMd5(File file) throws NoSuchAlgorithmException, IOException {
        // Reads the file in 1024-byte chunks, so memory use does not grow with APK size.
        BufferedSource source = Okio.buffer(Okio.source(file));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        int len;
        byte[] bytes = new byte[1024];
        while ((len = source.read(bytes)) != -1) {
            md5.update(bytes, 0, len);
        }
        source.close();
        // hex yields lowercase digits; the comparisons with the server value use equalsIgnoreCase
        // so that either case matches.
        return ByteString.of(md5.digest()).hex();
    }
}
