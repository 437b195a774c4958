/*
 * Sends one KeyInfo record to the key-press upload endpoint and logs the outcome. Each upload call
 * builds a new Retrofit instance and DataService, subscribes on the io scheduler and keeps no
 * subscription, so calls share no state.
 */
package tv.telvador.api;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.telvador.bean.KeyInfo;
import tv.telvador.bean.Result;
import tv.telvador.database.DataService;

/**
 * 服务端对接
 */
public class KeyInfoAPI {
      private static final String TAG = "KeyInfoAPI";

    /**
     * uploadKeyInfo's annotation carries an absolute URL, so this base URL is not used by the
     * request, but Retrofit.Builder still needs one to build.
     */
    @SuppressLint("CheckResult")
    public void upload(KeyInfo keyInfo) {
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
        dataService.uploadKeyInfo(keyInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result<Integer>>() {
                    @Override
                    public void accept(Result<Integer> integerResult) {
                        // The Result is only logged; its content is not checked.
                        Log.i(TAG, "integerResult:" + integerResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Network and parse failures are logged and go no further, so the caller
                        // is not told that the upload failed.
                        Log.e(TAG, "upload: " + throwable);
                    }
                });
    }
}
