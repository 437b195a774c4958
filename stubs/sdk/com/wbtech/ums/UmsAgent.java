/*
 * Stand-in for the UMS analytics SDK (an analytics service, not rebuilt): logs each error report.
 */
package com.wbtech.ums;

import android.content.Context;
import android.util.Log;

public class UmsAgent {

    public static void onError(Context context, String errorType, String errorInfo) {
        Log.e("UmsAgent", errorType + ": " + errorInfo);
    }
}
