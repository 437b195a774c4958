/*
 * Contract for a playback controller: player state callbacks plus a release call.
 */
package tv.telvador.player;

import com.gcssloop.mcplayer.port.IStateChangedListener;

public interface IPlaybackManager extends IStateChangedListener {

    /**
     * 释放资源
     */
    void release();
}
