/*
 * Exposes native functions to JavaScript running in a WebView, where each public
 * @JavascriptInterface method can be called from the page. Calls arrive on the WebView's
 * JavaScript thread, so methods that touch the activity post a Runnable to mFrameLayout, which
 * runs it on the UI thread. Key/value pairs from the page are kept in default SharedPreferences
 * and read back with "unknown" as the fallback. Key presses the page reports are collected in a
 * KeyDownManager and uploaded with the stored userId when the page calls finish.
 */
package tv.telvador.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.gcssloop.logger.Logger;

import tv.telvador.SplashActivity;
import tv.telvador.api.AccountAPI;
import tv.telvador.service.HtmlService;
import tv.telvador.utils.ConfigUtils;
import tv.telvador.utils.DeviceUtils;
import tv.telvador.utils.UploadUtils;

public class H5AndroidBridge {

    private FrameLayout mFrameLayout;
    private SplashActivity mActivity;

    private String deviceId ;
    private String channelId ;

    private KeyDownManager mKeyDownManager;
    private AccountAPI mAccountAPI;

    private UploadUtils mUploadUtils;


    public H5AndroidBridge(FrameLayout frameLayout , SplashActivity activity,AccountAPI accountAPI) {
        mFrameLayout = frameLayout;
        mActivity = activity;
        // Device and channel ids are read once here and cached for the lifetime of the bridge.
        deviceId = DeviceUtils.getDeviceId(activity);
        channelId = ConfigUtils.provideChannelId(activity);
        mKeyDownManager = new KeyDownManager();
        mAccountAPI = accountAPI;
    }


    private void saveKeyValue(String key, String value) {
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,value);
        editor.apply();
    }

    private String getKeyValue(String key){
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(mActivity);
        // A missing key yields the string "unknown" rather than null.
        return sp.getString(key, "unknown");
    }


    private void uploadDatac(String url, String type, String data, Boolean doc, String callback){

        Logger.i("uploadDatac："+type);
        mUploadUtils = new UploadUtils();

        if(type !=null){
            // Upper-casing lets the method name match in any case, so "post" becomes "POST". A
            // null or unrecognised type falls through both branches and sends nothing.
            type = type.toUpperCase();
        }
        if("POST".equals(type)){
            mUploadUtils.postJsonRequest(url,data,mActivity,callback);
        }else if ("GET".equals(type)){
            // The GET branch passes only the url, and data and callback are not forwarded.
            mUploadUtils.getRequest(url);
        }
    }

    private void initServer(String[] key, String[] value) {
        Logger.i("initServer");

        Intent startIntent = new Intent(mActivity, HtmlService.class);
        // key and value are read pairwise by index, so value must be at least as long as key or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i=0;i<key.length;i++){
            startIntent.putExtra(key[i],value[i]);
        }
        mActivity.startService(startIntent);
    }

    private void saveKeyDown(String keyCode) {
        Logger.i("saveKeyDown");

        if (mKeyDownManager != null) {
            mKeyDownManager.recordKey(keyCode);
        }
    }

    private String getConfig(String config) {

        Logger.i("getConfig:"+ config);
        String mac = "";
        // Only the "mac" key is handled, and any other key returns an empty string.
        if("mac".equals(config)) {
            mac = ConfigUtils.getMacAddress(mActivity);
            Logger.i("MacAddress:" + mac);
        }
        return mac ;
    }

    private String getVersionCode(){
        // Joins the app version and the channel id with a dot, so version X and channel C give
        // "X.C".
        return ConfigUtils.provideAppVersion(mActivity)+"."+channelId;
    }

    private void clearAppCache(){
        mActivity.clearCache();
    }



    @JavascriptInterface
    public void finish(){
        // The key records are uploaded before the exit is posted. The upload uses the userId the
        // page saved through saveKey, or "unknown" if none was saved.
        mKeyDownManager.upload(getKeyValue("userId"));
        // exitApp is posted to the UI thread because this method runs on the JavaScript thread.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                mActivity.exitApp();
            }
        });

    }


    @JavascriptInterface
    public String getDeviceModel(){
        String model = Build.MODEL ;
        Logger.i("model:"+ model);
        return model;
    }

    @JavascriptInterface
    public String getDeviceId(){
        return deviceId;
    }



    @JavascriptInterface
    public String getConfigValue(String key) {

        return getConfig(key);
    }

    @JavascriptInterface
    public void saveKey(final String key, final String value) {

        Logger.i("saveKey:"+ key+"==="+value);

        // written at once, so a getValue right after it reads the new value
        saveKeyValue(key,value);

    }
    @JavascriptInterface
    public String getValue(final String key) {
        Logger.i("getKeyValue:"+ key);
        // read synchronously so the caller receives the stored value
        final String value = getKeyValue(key);
        Logger.i("Value:"+value);

        return value ;

    }

    @JavascriptInterface
    public void setBgView(final String color) {
        Logger.i("setBgView");
        // Posted for the same reason as in finish, because the activity's views must be changed on
        // the UI thread.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                mActivity.setBgView(color);

            }
        });

    }

    @JavascriptInterface
    public void datac(final String url, final String type, final String data, final Boolean doc, final String callback){
        Logger.i("datac");
        // Forwards all arguments unchanged, and uploadDatac matches the method and chooses the
        // request.
        uploadDatac(url,type,data,doc,callback);
    }

    @JavascriptInterface
    public String getVersion(){
        Logger.i("getVersion");
        String value =getVersionCode();
        Logger.i("value:"+value);
        return value;
    }

    @JavascriptInterface
    public String getUserId(){
        Logger.i("getUserId");
        // Returns a constant, and the userId stored through saveKey is read only by finish.
        return "unknown";
    }

    @JavascriptInterface
    public String getChannelId(){
        Logger.i("getChannelId:"+channelId);
        return channelId;
    }

    @JavascriptInterface
    public String getAreaCode(){
        return "unknown";
    }


    @JavascriptInterface
    public void saveKeyEvent(final String keyCode){
        Logger.i("keyCode:"+keyCode);

        saveKeyDown(keyCode);
    }

    @JavascriptInterface
    public void toOrder(final String memberId, final String setId, final String tariffPackagesId){

        Logger.i("setId: " + setId + ", tariffPackagesId: " + tariffPackagesId);

        // 跳转到支付
        if( mAccountAPI != null ){
            mAccountAPI.gotoOrder(memberId,setId,tariffPackagesId);
        }
    }

    @JavascriptInterface
    public void weChatLogin(){
        Logger.i("weChatLogin");

        if( mActivity != null ){
            mActivity.showWeChatLogin();
        }
    }

    @JavascriptInterface
    public void clearCache(){
        Logger.i("clearCache");
        // Cache clearing is posted to the UI thread like the other calls into the activity.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                clearAppCache();
            }
        });
    }



}
