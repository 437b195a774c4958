/*
 * Wraps the music service for device registration, order lookup and account login. The constructor
 * builds one DataService over OkHttp, Gson and RxJava2, and one OrderManager bound to the given
 * activity and channel, and every later call reuses both. postDeviceId and gotoOrder subscribe
 * themselves and only log failures. getOrderInfo, getWeChatTicket and weChatCodeLogin return cold
 * Observables that do nothing until the caller subscribes; they then run the request on the io
 * scheduler and unwrap the Result envelope to its content.
 */
package tv.telvador.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import com.gcssloop.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.telvador.bean.AccountInfo;
import tv.telvador.bean.DbOrderReturnInfo;
import tv.telvador.bean.Result;
import tv.telvador.database.DataService;
import tv.telvador.manager.OrderManager;

/**
 * 登录接口
 */
public class AccountAPI {
    /**
     * Built once in the constructor. Relative paths, such as the one postWeChatAuthCode uses,
     * resolve against the base URL set there, while the absolute URLs in other DataService
     * annotations replace it.
     */
    private DataService dataService;
    /**
     * Kept from the constructor and sent unchanged by postDeviceId; weChatCodeLogin ignores
     * mDeviceId and takes its own deviceId argument.
     */
    private String mDeviceId;
    private String mChannelId;
    private String mSysVersion;
    private OrderManager mOrderManager;

    public AccountAPI(Activity act, String deviceId, String channelId, String sysVersion) {
        this.mDeviceId = deviceId;
        this.mChannelId = channelId;
        this.mSysVersion = sysVersion;
        Logger.i("deviceId:" + deviceId+", channelId:"+channelId);
        Logger.i("sysVersion:" + sysVersion);



        // Created before Retrofit so that gotoOrder can hand the order details to it.
        mOrderManager = new OrderManager(act, channelId);

        //设置Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                // 设置网络请求的Base URL
                .baseUrl("http://music.example/mcjy-future-music-api/")
                //设置使用OkHttp
                .client(new OkHttpClient())
                // 设置数据解析器
                .addConverterFactory(GsonConverterFactory.create())
                // 设置使用rxjava2
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        dataService = retrofit.create(DataService.class);
    }

    /**
     * The returned Disposable is not kept, so nothing cancels the request once it starts; the
     * result and any error are only logged.
     */
    @SuppressLint("CheckResult")
    public void postDeviceId() {
        Logger.i("postDeviceId");
        // Build.MODEL is the device model string and is sent as the tvModel form field.
        String model = Build.MODEL;
        Logger.i("model:"+model);
        dataService.postDevideId(mDeviceId, mChannelId, model, mSysVersion)
                .subscribeOn(Schedulers.io())
                .subscribe(integerResult ->
                        Logger.i("integerResult:" + integerResult.getResult()),
                        throwable -> Logger.e("postDeviceId: " + throwable)
                );
    }

    /**
     * subscribeOn makes the request run on the io scheduler. The map logs the whole Result and
     * passes on only its content, so a null content ends the stream with an error, because RxJava2
     * rejects null values.
     */
    public Observable<DbOrderReturnInfo> getOrderInfo(String userId, String setId, String tariffPakagesId){
        return dataService.getOrderInfo(userId, setId, tariffPakagesId)
                .map(dbOrderReturnInfoResult -> {
                    Logger.i("DbOrderReturnInfo:" + dbOrderReturnInfoResult.toString());
                    return dbOrderReturnInfoResult.getContent();
                })
                .subscribeOn(Schedulers.io());
    }

    @SuppressLint("CheckResult")
    public void gotoOrder(String userId, String setId, String tariffPakagesId){
        // observeOn moves the success callback to the Android main thread, so toOrder does not run
        // on the io thread that made the request.
        getOrderInfo(userId, setId,tariffPakagesId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dbOrderReturnInfo -> {
                            // Passes seven fields of the order info positionally, so their order
                            // here must match toOrder's parameter list.
                            mOrderManager.toOrder(
                                    dbOrderReturnInfo.getPID(),
                                    dbOrderReturnInfo.getPname(),
                                    dbOrderReturnInfo.getPprice(),
                                    dbOrderReturnInfo.getPdesc(),
                                    dbOrderReturnInfo.getOrder(),
                                    dbOrderReturnInfo.getExtra(),
                                    dbOrderReturnInfo.getIsContract());
                        },
                        throwable -> {
                            // Errors, including a null content from getOrderInfo, are logged at
                            // info level and no order is started.
                            Logger.i("Throwable: " + throwable);
                        });
    }

    /**
     * 返回微信SDK票据
     */
    public Observable<String> getWeChatTicket() {
        // Unwraps the Result to its string content; as in getOrderInfo, a null content becomes an
        // error.
        return dataService.getWeChatTicket()
                .map(Result::getContent)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Posts the auth code with the deviceId argument, not the one held here, on a relative path
     * resolved against the constructor's base URL.
     */
    public Observable<AccountInfo> weChatCodeLogin(String authCode, String deviceId) {
        return dataService.postWeChatAuthCode(authCode, deviceId)
                .map(Result::getContent)
                .subscribeOn(Schedulers.io());
    }

}
