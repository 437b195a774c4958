/*
 * Stand-in for the WeChat SDK's QR sign-in (a sign-in service, not rebuilt), in the SDK's call
 * shapes: auth reports a plain QR placeholder, then an auth code made from what it was given.
 */
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

/**
 * The real SDK fetches the QR image over the network and waits for a user's scan; here nothing is
 * fetched and all three callbacks are queued at once on the main looper.
 */
public class DiffDevOAuthFactory {

    public static IDiffDevOAuth getDiffDevOAuth() {
        return new IDiffDevOAuth() {
            @Override
            public boolean auth(String appId, String scope, String noncestr, String timestamp,
                                String signature, final OAuthListener listener) {
                if (appId == null || signature == null || listener == null) {
                    return false;
                }
                Bitmap qr = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                qr.eraseColor(Color.WHITE);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                qr.compress(Bitmap.CompressFormat.PNG, 100, png);
                final byte[] image = png.toByteArray();
                final String authCode = code(appId + scope + noncestr + timestamp + signature);
                Handler main = new Handler(Looper.getMainLooper());
                main.post(() -> listener.onAuthGotQrcode(null, image));
                main.post(listener::onQrcodeScanned);
                main.post(() -> listener.onAuthFinish(authCode == null ? OAuthErrCode.WechatAuth_Err_NormalErr
                        : OAuthErrCode.WechatAuth_Err_OK, authCode));
                return true;
            }
        };
    }

    private static String code(String given) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(given.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(0, 32);
        } catch (Exception e) {
            return null;
        }
    }
}
