/*
 * Lets an implementing component receive an AudioTrackHook through one setter.
 */
package com.google.android.exoplayer2.audio;

public interface AudioTrackHookSupport {

    void setAudioTrackHook(AudioTrackHook hook);
}
