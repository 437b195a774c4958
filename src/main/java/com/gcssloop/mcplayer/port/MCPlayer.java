package com.gcssloop.mcplayer.port;

import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.audio.AudioTrackHook;

/**
 * Porting standards of multiChannelPlayer.
 */
public interface MCPlayer {

    /**
     * Set up the multiChannel mapping
     */
    boolean setChannelMap(@C.ChannelMap int channelMap);

    /**
     * Is support multiChannel volume.
     */
    boolean isSupportMultiChannelVolume();

    /**
     * multiChannel setting sound.
     *
     * @param leftVolume leftChannel
     * @param rightVolume rightChannel
     */
    boolean setVolume(float leftVolume, float rightVolume);

    /**
     * Setting the sound.
     */
    void setVolume(float volume);

    /**
     * AudioTrack hook.
     */
    boolean setAudioTrackHook(AudioTrackHook audioTrackHook);

    /**
     * play
     */
    void play(String url);

    /**
     * Pause.
     */
    void pause();

    /**
     * Recovery.
     */
    void resume();

    /**
     * Stop.
     */
    void stop();

    /**
     * SeekTo the start time.
     *
     * @param pos timestamp
     */
    void seekTo(long pos);

    /**
     * Set player surface
     */
    void setSurfaceView(SurfaceView surfaceView);

    /**
     * Get the playback duration.
     */
    long getDuration();

    /**
     * Get the currently playing progress.
     */
    long getCurrentPosition();

    /**
     * Is it playing.
     */
    boolean isPlaying();

    /**
     * Is play pause.
     */
    boolean isPaused();

    /**
     * Set player callback listener.
     */
    void setStateChangedListener(IStateChangedListener listener);
}
