/*
 * Sends the page's data reports over HTTP on OkHttp's background threads. A JSON POST sends the
 * reply body to the page through H5MediaPlayer's notifyWebPlayState with code 102 and the page's
 * callback name. A plain GET only logs its result. Failures are logged and never reach the page.
 */
package tv.telvador.utils;

import com.gcssloop.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tv.telvador.SplashActivity;

/**
 * 网页数据上报(datac)
 */
public class UploadUtils {

    /**
     * UTF-8 JSON content type used for every POST body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** Shared: the bridge makes a new UploadUtils for every datac call. */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * POSTs the JSON and hands the reply to the page's callback.
     */
    public void postJsonRequest(String url, String data, final SplashActivity activity, final String callback) {
        // A null data string is sent as an empty body rather than failing in RequestBody.create.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, data == null ? "" : data))
                .build();
        // enqueue returns immediately; the callbacks run on an OkHttp worker thread, not the main
        // thread.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("postJsonRequest: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it can be read only once.
                String result = response.body().string();
                Logger.i("postJsonRequest: " + result);
                // Code 102 passes the raw reply text and the page's callback name on to
                // H5MediaPlayer, which builds the JavaScript call.
                activity.getH5MediaPlayer().notifyWebPlayState(102, result, callback);
            }
        });
    }

    public void getRequest(String url) {
        Request request = new Request.Builder().url(url).get().build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("getRequest: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body here also closes the response.
                Logger.i("getRequest: " + response.code() + " " + response.body().string());
            }
        });
    }
}
