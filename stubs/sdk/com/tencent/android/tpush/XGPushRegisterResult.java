/*
 * Stand-in for the XG push SDK's XGPushRegisterResult (a push service, not rebuilt): no fields are read.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
