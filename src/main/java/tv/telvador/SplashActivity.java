/*
 * Builds the TV shell: a full-screen WebView inside a FrameLayout, with three Java objects exposed
 * to the page's JavaScript as android, mediaPlayer and exoPlayer. All three share that layout, so
 * they can add views over or under the page. On creation the activity reports the device id,
 * starts the advertising and upgrade checks, and loads the home URL last. The page calls the
 * public methods here to exit, clear the cache, set the background colour and start QR login.
 * Login goes from ticket to signed SDK auth, then QR overlay, then code login, and ends by storing
 * the user id. Destruction shuts down both players.
 */
package tv.telvador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gcssloop.logger.Logger;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import okio.ByteString;

import tv.telvador.api.AccountAPI;
import tv.telvador.api.UpgradeAPI;
import tv.telvador.bean.UpgradeInfo;
import tv.telvador.manager.AdvertisingManager;
import tv.telvador.manager.H5AndroidBridge;
import tv.telvador.manager.H5MediaPlayer;
import tv.telvador.player.BasePlaybackManager;
import tv.telvador.utils.ConfigUtils;
import tv.telvador.utils.DeviceUtils;

/**
 * 启动页: 承载网页的WebView与供网页调用的桥
 */
public class SplashActivity extends Activity {

    /**
     * Root view of the window; the WebView, the player views and the login QR image are all its
     * children.
     */
    private FrameLayout mFrameLayout;
    private WebView mWebView;
    /**
     * Shared by the JavaScript bridge and the login flow, so ticket and code requests carry the
     * same device id, channel id and OS release.
     */
    private AccountAPI mAccountAPI;
    private H5MediaPlayer mH5MediaPlayer;
    private BasePlaybackManager mPlaybackManager;
    /**
     * Set when the SDK delivers a QR image, and taken off the layout again when authorization
     * finishes.
     */
    private ImageView mQrView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mWebView = new WebView(this);
        mFrameLayout.addView(mWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
        // Script must be on for the page and its injected interfaces to work; a plain
        // WebViewClient keeps link navigation inside this WebView instead of handing it to another
        // app.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());

        mAccountAPI = new AccountAPI(this, DeviceUtils.getDeviceId(this),
                ConfigUtils.provideChannelId(this), Build.VERSION.RELEASE);
        mAccountAPI.postDeviceId();

        // Both players get the same layout and WebView, so they can place their output relative to
        // the page and send events back into it.
        mH5MediaPlayer = new H5MediaPlayer(mFrameLayout, this, mWebView);
        mPlaybackManager = new BasePlaybackManager(mFrameLayout, this, mWebView);
        // The interfaces are added before loadUrl, so the first page load can already see them.
        mWebView.addJavascriptInterface(new H5AndroidBridge(mFrameLayout, this, mAccountAPI), "android");
        mWebView.addJavascriptInterface(mH5MediaPlayer, "mediaPlayer");
        mWebView.addJavascriptInterface(mPlaybackManager, "exoPlayer");

        new AdvertisingManager(this);
        // installApk runs each time the upgrade data emits a value.
        new UpgradeAPI(this).getUpgradeInfo().observeForever(this::installApk);

        mWebView.loadUrl(getString(R.string.home_url));
    }

    /**
     * 把下载好的安装包交给系统安装器
     */
    private void installApk(UpgradeInfo upgradeInfo) {
        // The url field is used as a local file path here: Uri.fromFile turns it into a file: URI,
        // and the APK MIME type sends the intent to the package installer.
        Logger.i("upgrade " + upgradeInfo.getLatestVersion() + " force:" + upgradeInfo.isForceUpdate()
                + " " + upgradeInfo.getDescription());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(upgradeInfo.getUrl())),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public H5MediaPlayer getH5MediaPlayer() {
        return mH5MediaPlayer;
    }

    public void exitApp() {
        finish();
    }

    public void clearCache() {
        mWebView.clearCache(true);
    }

    /**
     * @param color "#RRGGBB"
     */
    public void setBgView(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, for example
        // one without a leading '#'.
        mWebView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * 微信扫码登录: SDK ticket, QR code over the page, auth code, then the account for the page.
     */
    @SuppressLint("CheckResult")
    public void showWeChatLogin() {
        // startQrLogin runs on the main thread; if it throws, RxJava passes the exception to the
        // error lambda, so a failure is only logged.
        mAccountAPI.getWeChatTicket()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startQrLogin, throwable -> Logger.e("getWeChatTicket: " + throwable));
    }

    private void startQrLogin(String ticket) throws NoSuchAlgorithmException {
        String appId = getString(R.string.wechat_app_id);
        // 32 hex characters: a random UUID with its dashes removed.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // Unix time in seconds; for example, 1700000000123 ms becomes "1700000000".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Keys are joined in alphabetical order; the signature covers exactly this text, so any
        // change in key order or spelling gives a different digest.
        String plain = "appid=" + appId + "&noncestr=" + nonce + "&sdk_ticket=" + ticket + "&timestamp=" + timestamp;
        // SHA-1 of the string's bytes, written by okio as 40 lowercase hex characters.
        String signature = ByteString.of(MessageDigest.getInstance("SHA-1").digest(plain.getBytes())).hex();
        DiffDevOAuthFactory.getDiffDevOAuth().auth(appId, "snsapi_userinfo", nonce, timestamp, signature,
                new OAuthListener() {
                    @Override
                    public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
                        // Added after the WebView, so the image is drawn on top of the page,
                        // centred.
                        mQrView = new ImageView(SplashActivity.this);
                        mQrView.setImageBitmap(BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length));
                        mFrameLayout.addView(mQrView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER));
                    }

                    @Override
                    public void onQrcodeScanned() {
                        Logger.i("onQrcodeScanned");
                    }

                    @Override
                    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                        // Removed before the result is checked, so the QR image also disappears
                        // when authorization fails.
                        mFrameLayout.removeView(mQrView);
                        if (errCode != OAuthErrCode.WechatAuth_Err_OK) {
                            Logger.e("onAuthFinish: " + errCode);
                            return;
                        }
                        weChatCodeLogin(authCode);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void weChatCodeLogin(String authCode) {
        // Exchanges the auth code for an account; on success the userId is written to the default
        // preferences under "userId", asynchronously through apply.
        mAccountAPI.weChatCodeLogin(authCode, DeviceUtils.getDeviceId(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accountInfo -> PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putString("userId", accountInfo.getUserId()).apply(),
                        throwable -> Logger.e("weChatCodeLogin: " + throwable));
    }

    @Override
    protected void onDestroy() {
        // The activity creates both players, so they are shut down here; nothing else in this
        // class releases them.
        mH5MediaPlayer.onDestroy();
        mPlaybackManager.release();
        super.onDestroy();
    }
}
