/*
 * Plays karaoke audio either as one stream on a single player or as an accompaniment and original
 * pair on two players that run in step. In dual mode both players decode, and two AudioTrackHook
 * instances read the shared mPlayAcc flag with opposite results, so exactly one player's sound
 * data is intercepted; setChannelMap flips that flag. In single mode only the accompaniment player
 * is used: it receives the caller's surface and hook, and channel maps go straight to it.
 * Transport calls go to both players, while position, duration, state and the listener come from
 * the accompaniment player alone.
 */
package tv.telvador.player;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;

import com.gcssloop.mcplayer.McExoPlayer;
import com.gcssloop.mcplayer.port.IStateChangedListener;
import com.gcssloop.mcplayer.port.MCPlayer;
import com.google.android.exoplayer2.audio.AudioTrackHook;

public class AudioExoPlayer implements MCPlayer {
    private Context mContext;
    private McExoPlayer mAccPlayer;
    private McExoPlayer mOriPlayer;
    /**
     * True while the two-player pair is active. It starts true, so a surface set before any single
     * play is only recorded until play(String) switches modes.
     */
    private boolean isAudioPlayMode = true;
    /**
     * Shared by both hooks: true lets the accompaniment through and intercepts the original, and
     * false does the reverse.
     */
    private boolean mPlayAcc = true;

    private SurfaceView mUserSurfaceView = null;
    private TextureView mUserTextureView = null;
    /**
     * Last hook given by the caller, installed on the accompaniment player whenever single mode
     * starts; it is still null then if none was set.
     */
    private AudioTrackHook userHook = null;

    //构造时创建伴奏和原唱两个播放器，并分别挂上各自的声音拦截
    public AudioExoPlayer(Context context) {
        this.mContext = context;
        mAccPlayer = new McExoPlayer(context);
        mOriPlayer = new McExoPlayer(context);
        // accHook and oriHook are field initializers, which run before this constructor body, so
        // both are already set here.
        mAccPlayer.setAudioTrackHook(accHook);
        mOriPlayer.setAudioTrackHook(oriHook);
    }

    @Override
    public void setSurfaceView(SurfaceView surface) {
        // Only one kind of view is kept; clearing the other leaves setSurface a single view to
        // apply.
        mUserSurfaceView = surface;
        mUserTextureView = null;
        setSurface();
    }

    public void setTextureView(TextureView texture) {
        mUserTextureView = texture;
        mUserSurfaceView = null;
        setSurface();
    }

    @Override
    public void play(String url) {
        // The original track of an earlier dual play must not go on under the new song.
        mOriPlayer.stop();
        mAccPlayer.setRenderersFactory(mContext, null);
        mAccPlayer.play(url);
        isAudioPlayMode = false;
        // Replaces accHook, so dual-mode interception stops for this stream.
        mAccPlayer.setAudioTrackHook(userHook);
        // Called after isAudioPlayMode turns false, because setSurface does nothing in dual mode.
        setSurface();
    }

    /**
     * Hands the recorded view to the accompaniment player in single mode only; with no view
     * recorded it passes null and detaches any earlier view.
     */
    private void setSurface() {
        if (mAccPlayer != null && !isAudioPlayMode) {
            if (mUserTextureView != null){
                mAccPlayer.setTextureView(mUserTextureView);
            }else if (mUserSurfaceView != null) {
                mAccPlayer.setSurfaceView(mUserSurfaceView);
            }else {
                mAccPlayer.setSurfaceView(null);
            }
        }
    }

    /**
     * Starts the accompaniment first and then the original on their own URLs; nothing here waits
     * for either one to be ready.
     */
    public void play(String accUrl, String oriUrl) {
        mAccPlayer.setRenderersFactory(mContext, null);
        mAccPlayer.play(accUrl);

        mOriPlayer.setRenderersFactory(mContext, null);
        mOriPlayer.play(oriUrl);
        isAudioPlayMode = true;
        // Restores the interception hooks that an earlier single-mode play replaced; the surface
        // is left as it was.
        mAccPlayer.setAudioTrackHook(accHook);
        mOriPlayer.setAudioTrackHook(oriHook);
    }

    @Override
    public void pause() {
        mAccPlayer.pause();
        mOriPlayer.pause();
    }

    @Override
    public void resume() {
        mAccPlayer.resume();
        mOriPlayer.resume();
    }

    @Override
    public void stop() {
        mAccPlayer.stop();
        mOriPlayer.stop();
    }

    @Override
    public void seekTo(long position) {
        mAccPlayer.seekTo(position);
        mOriPlayer.seekTo(position);
    }

    @Override
    public long getDuration() {
        // Both modes report from the accompaniment player, which serves as the timeline for the
        // pair.
        return mAccPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mAccPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mAccPlayer.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return mAccPlayer.isPaused();
    }

    @Override
    public void setStateChangedListener(IStateChangedListener listener) {
        // Only the accompaniment player reports state, so in dual mode events from the original
        // player are not forwarded.
        mAccPlayer.setStateChangedListener(listener);
    }

    @Override
    public boolean setChannelMap(int channel) {

        if (!isAudioPlayMode) {//如果是单播放器模式，直接调用底层API
            mAccPlayer.setChannelMap(channel);
            return true;
        }

        // In dual mode, channel 2 selects the original track and any other value the
        // accompaniment. For example, 2 sets mPlayAcc to false, so oriHook stops intercepting and
        // accHook starts. The result is false because no channel map reaches the players.
        if (channel == 2) {
            setPlayAcc(false);
        } else {
            setPlayAcc(true);
        }

        return false;
    }

    @Override
    public boolean setAudioTrackHook(AudioTrackHook hook) {
        // Stored even in dual mode so that the next play(String) installs it.
        userHook = hook;
        if (!isAudioPlayMode) {
            mAccPlayer.setAudioTrackHook(hook);
            return false;
        }
        return false;
    }

    @Override
    public boolean isSupportMultiChannelVolume() {
        // 伴奏/原唱模式下不支持对左右声道独立设置
        return false;
    }

    @Override
    public void setVolume(float volume) {
        mAccPlayer.setVolume(volume);
        mOriPlayer.setVolume(volume);
    }

    @Override
    public boolean setVolume(float leftVolume, float rightVolume) {
        // Both players get the same pair of values, whatever the mode.
        mAccPlayer.setVolume(leftVolume, rightVolume);
        mOriPlayer.setVolume(leftVolume, rightVolume);
        return true;
    }


    /**
     * Intercepts the accompaniment player's writes whenever the original track is selected.
     */
    private AudioTrackHook accHook = new SimpleAudioTrackHook() {
        @Override
        public boolean needIntercept() {

            return !mPlayAcc; // 是否需要拦截写入声音数据
        }
    };

    /**
     * Mirrors accHook, so at any moment exactly one of the two hooks asks to intercept.
     */
    private AudioTrackHook oriHook = new SimpleAudioTrackHook() {
        @Override
        public boolean needIntercept() {

            return mPlayAcc; // 是否需要拦截写入声音数据
        }
    };


    private void setPlayAcc(boolean playAcc) {
        mPlayAcc = playAcc;
    }


    public boolean isAudioPlayMode() {
        return isAudioPlayMode;
    }

    /**
     * Mutable rectangle holding a left/top offset, a width and a height; toString prints all four.
     */
    public static class Demension {
        private int left;
        private int top;
        private int width;
        private int height;

        public Demension(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return "Demension{" +
                    "left=" + left +
                    ", top=" + top +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }


}
