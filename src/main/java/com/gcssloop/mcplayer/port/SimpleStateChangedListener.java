/*
 * Implements every IStateChangedListener callback with an empty body.
 */
package com.gcssloop.mcplayer.port;

/**
 * Subclass this to override only the callbacks you need; any callback you leave alone does
 * nothing.
 */
public class SimpleStateChangedListener implements IStateChangedListener {
    @Override
    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayerTimeLineChanged(long timeline) {

    }

    @Override
    public void onPlayerPlaying() {

    }

    @Override
    public void onPlayerPaused() {

    }

    @Override
    public void onPlayerLoading() {

    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onPlayerComplete() {

    }

    @Override
    public void onPlayerError(Throwable error) {

    }
}
