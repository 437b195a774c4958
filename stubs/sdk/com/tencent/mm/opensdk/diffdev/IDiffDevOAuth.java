/*
 * Stand-in for the WeChat SDK's QR sign-in interface (a sign-in service, not rebuilt).
 */
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {

    boolean auth(String appId, String scope, String noncestr, String timestamp, String signature,
                 OAuthListener listener);
}
