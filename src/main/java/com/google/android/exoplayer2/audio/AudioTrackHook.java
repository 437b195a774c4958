/*
 * Hook for raw PCM byte buffers: needIntercept reports whether output is taken over, and the
 * channel and write methods receive buffers with offsets.
 */
package com.google.android.exoplayer2.audio;

import android.support.annotation.NonNull;

public interface AudioTrackHook {

    /**
     * 拦截播放器输出
     *
     * @return 是否拦截
     */
    boolean needIntercept();

    void defaultChannel(@NonNull byte[] pcmBuffer, int sourceOffset, int destOffset);

    void leftChannel(@NonNull byte[] pcmBuffer, int sourceOffset, int destOffset);

    void rightChannel(@NonNull byte[] pcmBuffer, int sourceOffset, int destOffset);

    int write(@NonNull byte[] pcmBuffer, int offsetInBytes, int length);
}
