/*
 * Stand-in for the Dangbei ad SDK (an ad service, not rebuilt): init only logs.
 */
package com.dangbei.euthenia.manager;

import android.content.Context;
import android.util.Log;

public class DangbeiAdManager {

    public static void init(Context context, String appKey, String appSecret, String channel) {
        Log.i("DangbeiAdManager", "init (stand-in, no ads) channel:" + channel);
    }
}
