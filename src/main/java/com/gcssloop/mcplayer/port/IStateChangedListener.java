/*
 * Callback methods for player events: prepared, timeline position, playing, paused, loading, stop,
 * completion and error.
 */
package com.gcssloop.mcplayer.port;

public interface IStateChangedListener {

    void onPlayerPrepared();

    void onPlayerTimeLineChanged(long timeline);

    void onPlayerPlaying();

    void onPlayerPaused();

    void onPlayerLoading();

    void onPlayerStop();

    void onPlayerComplete();

    void onPlayerError(Throwable error);
}
