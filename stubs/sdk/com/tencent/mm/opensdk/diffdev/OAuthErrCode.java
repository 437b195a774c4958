/*
 * Stand-in for the WeChat SDK's QR sign-in result codes (a sign-in service, not rebuilt).
 */
package com.tencent.mm.opensdk.diffdev;

/**
 * Only two codes here, unlike the SDK, which defines more.
 */
public enum OAuthErrCode {
    WechatAuth_Err_OK,
    WechatAuth_Err_NormalErr
}
