package tv.telvador.database;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import tv.telvador.bean.AccountInfo;
import tv.telvador.bean.DbOrderReturnInfo;
import tv.telvador.bean.KeyInfo;
import tv.telvador.bean.Result;
import tv.telvador.bean.UpgradeInfo;

/**
 * 服务端接口
 */
public interface DataService {

    /**
     * 服务端对接接口
     * @param deviceId 设备ID
     * @param channelId 渠道号
     * @param tvModel 当前设备型号
     * @param sysVersion 当前系统版本
     */
    @FormUrlEncoded
    @POST("http://music.example/mcjy-future-music-api/fmusic/account/deviceid")
    Observable<Result<Integer>> postDevideId(@Field("deviceId") String deviceId,
                                             @Field("channelId") String channelId,
                                             @Field("tvModel") String tvModel,
                                             @Field("sysVersion") String sysVersion);


    /**
     * 灯塔按键数据对接接口
     */
    @POST("http://203.0.113.10:9090/mcjy-epg-datac-api/api/epg/video/one/userkeypress")
    Observable<Result<Integer>> uploadKeyInfo(@Body KeyInfo keyinfo);



    /**
     * 微信登录参数获取
     */
    @GET("http://music.example/mcjy-future-music-api/fmusic/account/sdkticket")
    Observable<Result<String>> getWeChatTicket();

    /**
     * 上报微信登录回调
     */
    @POST("fmusic/account/userbycode")
    @FormUrlEncoded
    Observable<Result<AccountInfo>> postWeChatAuthCode(@Field("authCode") String authCode,
                                                       @Field("deviceId") String deviceId);

    /**
     * 升级
     */
    @GET("http://s.moguupd.com/api/version/update/android/imei/{appId}/{versionName}/SH/model/json")
    Observable<Result<UpgradeInfo>> getUpgradeInfo(@Path("appId") String appId, @Path("versionName") String versionName);

    /**
     * 下单接口参数信息请求
     */
    @FormUrlEncoded
    @POST("http://music.example/mcjy-future-music-api/account/db/dborder")
    Observable<Result<DbOrderReturnInfo>> getOrderInfo(@Field("userId") String userId,
                                                       @Field("setId") String setId,
                                                       @Field("tariffPackagesId") String tariffPakagesId);
}
