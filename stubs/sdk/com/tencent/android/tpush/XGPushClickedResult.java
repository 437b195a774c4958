/*
 * Stand-in for the XG push SDK's XGPushClickedResult (a push service, not rebuilt): no fields are read.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
