package com.google.android.exoplayer2;

/**
 * 服务间的通信接口
 */

public interface ServerInterface {

    // 用于传递数据
    void sendMessage(float value);
}
