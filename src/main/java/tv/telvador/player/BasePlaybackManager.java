/*
 * Bridges a web page to the player. Methods marked @JavascriptInterface are called by the page's
 * script, and results go back by loading javascript: URLs into the same WebView. A SurfaceView is
 * created lazily at index 0 of the given FrameLayout and sized for full-screen or windowed
 * playback. View work is posted to the layout's thread, because bridge calls arrive on a
 * background thread. Player callbacks record a numeric lastState, and duration and position are
 * read only while that state is playing or paused.
 */
package tv.telvador.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.wbtech.ums.UmsAgent;

import tv.telvador.SplashActivity;
import tv.telvador.utils.LimitUtils;

public class BasePlaybackManager implements IPlaybackManager, SurfaceHolder.Callback {

    private static final String TAG = "BasePlaybackManager";

    private SplashActivity mActivity;
    private WebView mWebView;
    private FrameLayout mLayout;
    private AudioExoPlayer mPlayer;
    private SurfaceView mSurfaceView;
    /**
     * Last URL given to initPlayer; playFromStart replays it once the player has stopped.
     */
    private String url;
    /**
     * Starts true, so the first windowed request counts as a mode change and builds the view.
     */
    private Boolean isFullScreen = true;
    /**
     * Side that toggleSoundMode last selected; reset to false on every new stream.
     */
    private Boolean isLeft = false;


    // 0 none, 1 stopped, 2 paused, 3 playing, 6 buffering, 7 error
    private int lastState = 0;

    public BasePlaybackManager(FrameLayout layout, SplashActivity activity, WebView webView) {
        mLayout = layout;
        mActivity = activity;
        mWebView = webView;
        initPlayer(mActivity);
    }

    /**
     * The listener is attached to the accompaniment player only, so lastState follows that player.
     */
    private void initPlayer(Context context) {
        Log.i(TAG, "createPlayer exo");
        mPlayer = new AudioExoPlayer(context);
        mPlayer.setStateChangedListener(this);
    }


    /**
     * left != 0 means a windowed preview, left == 0 means full screen; layout is only redone when
     * the mode changes or no view exists yet. The channel reset to 0 runs after play, so it
     * applies to the new stream. looping is not used.
     */
    private void preparePlayer(String url, int left, int top, int width, int height, boolean looping) {
        Log.i(TAG, "preparePlayer");
        if (mPlayer == null) {
            Log.i(TAG, "createPlayer");
            initPlayer(mActivity);
        }
        //Preview  isFullScreen is false,  FullScreen isFullScreen  is true
        // if left != 0, preview need't FullScreen
        if (left != 0) {
            if (isFullScreen) {
                setLayoutParams(left, top, width, height);
            } else {
                Log.i(TAG, "Preview not hava change layoutParams");
            }
        } else {
            if (!isFullScreen || mSurfaceView == null) {
                setLayoutParams();
            } else {
                Log.i(TAG, "FullScreen not hava change layoutParams");
            }
        }

        // Set before play because play(String) attaches only the view recorded beforehand.
        mPlayer.setSurfaceView(mSurfaceView);
        this.url = url;
        Log.i(TAG, "preparePlayer url:"+url);
        mPlayer.play(this.url);
        refreshChannel(0);
        isLeft = false;
    }

    private void setLayoutParams() {
        Log.i(TAG, "setLayoutParams");
        // Creates the view when none exists; an existing windowed view is made to fill the parent.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (mSurfaceView == null) {
            mSurfaceView = new SurfaceView(mActivity);
            mSurfaceView.setKeepScreenOn(true);
            // Index 0 places the surface beneath any other children of the layout.
            mLayout.addView(mSurfaceView, 0, lp);
            mSurfaceView.getHolder().addCallback(this);
        } else {
            Log.i(TAG, "mSurfaceView is not null");
            mSurfaceView.setLayoutParams(lp);
        }
        isFullScreen = true;
        Log.i(TAG, "setLayoutParams Over");
    }

    private void setLayoutParams(int left, int top, int width, int height) {
        isFullScreen = false;
        Log.i(TAG, "setLayoutParams");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        if (mSurfaceView == null) {
            mSurfaceView = new SurfaceView(mActivity);
            mSurfaceView.setKeepScreenOn(true);
            // With a zero dimension, a new view is added with the layout's default params and the
            // margins are dropped. On an existing view, a zero dimension keeps the previous
            // params, though isFullScreen is already false.
            if (width == 0 || height == 0) {
                mLayout.addView(mSurfaceView, 0);
            } else {
                mLayout.addView(mSurfaceView, 0, lp);
            }
            mSurfaceView.getHolder().addCallback(this);
        } else {
            if (width != 0 && height != 0) {
                mSurfaceView.setLayoutParams(lp);
            }
        }
        Log.i(TAG, "setLayoutParams Over");
    }


    /**
     * Any type other than 1 or 2, including 0, maps to channel 0. In single mode AudioExoPlayer
     * passes the value straight to the player; otherwise it uses 2 to pick the original track.
     */
    private void refreshChannel(int type) {
        if (mPlayer != null) {
            //0--- both same, 1--left, 2--right
            switch (type) {
                case 1:
                    mPlayer.setChannelMap(1);
                    break;
                case 2:
                    mPlayer.setChannelMap(2);
                    break;
                default:
                    mPlayer.setChannelMap(0);
                    break;
            }
        }
    }

    /**
     * Surface events are ignored; the surface reaches the player through setSurfaceView instead.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void pausePlay() {
        mPlayer.pause();
    }


    /**
     * Only a paused player is resumed; in any other state this just logs.
     */
    private void resumePlay() {
        if (mPlayer.isPaused()) {
            mPlayer.resume();
        } else {
            Log.i(TAG, "resume failure");
        }
    }


    private void stopPlay() {
        mPlayer.stop();
    }

    private void reSing() {
        Log.i(TAG, "reSing");
        // A stopped or never-started player is first restarted from url. The position then goes to
        // 1 ms and a paused player resumes, so a song paused at 90 s plays again from its start.
        if (!mPlayer.isPlaying() && !mPlayer.isPaused()) {
            mPlayer.play(url);
        }
        mPlayer.seekTo(1);
        resumePlay();
    }

    /**
     * Anything not playing goes to resumePlay, which acts only on a paused player.
     */
    public void togglePlayPause() {
        if (mPlayer.isPlaying()) {
            pausePlay();
        } else {
            resumePlay();
        }
    }

    //左右声道切换
    private void toggleSoundMode() {
        // After a new stream the first switch sends channel 1, the next sends channel 2, and then
        // it alternates.
        if (!isLeft) {
            refreshChannel(1);
            isLeft = true;
        } else {
            refreshChannel(2);
            isLeft = false;
        }

    }


    /**
     * Returns 0 unless lastState is playing or paused, for example while buffering or after an
     * error.
     */
    private long getPlayerDuration() {
        long time = 0l;
        if (isCanControl()) {
            time = mPlayer.getDuration();
        } else {
            Log.i(TAG, "getPlayerDuration failure");
        }

        return time;
    }

    private long getPlayerPosition() {
        long position = 0l;
        if (isCanControl()) {
            position = mPlayer.getCurrentPosition();
        } else {
            Log.i(TAG, "getPlayerPosition failure");
        }
        return position;
    }

    @Override
    public void release() {
        // Only stops playback; the player and the surface stay in place.
        stopPlay();
    }


    @Override
    public void onPlayerPrepared() {
        Log.i(TAG, "准备完毕！");

    }

    @Override
    public void onPlayerTimeLineChanged(long length) {
    }

    @Override
    public void onPlayerPlaying() {
        setPlaybackState(3);
    }

    @Override
    public void onPlayerPaused() {
        setPlaybackState(2);
    }

    @Override
    public void onPlayerLoading() {
        Log.d(TAG, "onLoading");
        setPlaybackState(6);
    }

    @Override
    public void onPlayerStop() {
        Log.d(TAG, "onPlayerStop: " + mPlayer.getCurrentPosition());
        setPlaybackState(1);
    }

    @Override
    public void onPlayerComplete() {
        Log.d(TAG, "onPlayerComplete: " + mPlayer.getCurrentPosition());
        // Completion records the same 1 as a stop, so later queries treat both alike.
        setPlaybackState(1);
    }

    @Override
    public void onPlayerError(Throwable t) {

        setPlaybackState(7);
    }

    private void setPlaybackState(int state) {
        lastState = state;
    }

    // 只有播放中或暂停时才能获取时长和进度
    private Boolean isCanControl() {
        // The initial true is overwritten on every path; only a non-null player in state 3 or 2
        // gives true.
        boolean control = true;
        if (mPlayer != null) {
            if (lastState == 3 || lastState == 2) {
                control = true;
            } else {
                Log.i(TAG, "player is not correct state");
                control = false;
            }
        } else {
            Log.i(TAG, "mPlayer is null");
            control = false;
        }
        return control;
    }

    private void seekPlayerTo(long pos) {
        Log.d(TAG, "onSeekTo: " + pos);
        if (mPlayer != null) {
            // Unlike the getters, this reads the duration without checking lastState.
            long finalTime = LimitUtils.takeValueByLimit(pos, 0L, mPlayer.getDuration());
            mPlayer.seekTo(finalTime);
        }
    }

    private void fastforwardPlayer(long pos) {
        if (mPlayer != null) {
            long currentTime = mPlayer.getCurrentPosition();
            // A negative pos rewinds: at 30000 ms, pos -40000 gives -10000, which then goes
            // through the limit step in seekPlayerTo.
            long finalTime = currentTime + pos;
            seekPlayerTo(finalTime);
        }
    }


    /**
     * Unlike the three-argument overload, this calls loadUrl without posting, so it has to be
     * called on the WebView's thread. Codes 2 and 101 dispatch an event, -1 stops playback and
     * reports an error, and other codes do nothing.
     */
    public void notifyWebPlayState(int state) {
        Log.i(TAG, "notifyWebPlayState:" + state);
        String type = "keydown";
        if (state == 2) {
            String event = "EVENT_MEDIA_END";
            String jsonStr = null;
            // Concatenating the null jsonStr puts the text null inside quotes, while the event
            // name goes in unquoted as a script identifier.
            mWebView.loadUrl("javascript:dispatchEvent(\"" + type + "\"," + event + ",\"" + jsonStr + "\",\"" + jsonStr + "\")");
        } else if (state == -1) {
            stopPlay();
            Toast.makeText(mActivity, "播放出现未知错误，请重新播放！", Toast.LENGTH_SHORT).show();
            UmsAgent.onError(mActivity, "Error", "播放失败:state == -1");
        } else if (state == 101) {
            String event = "EVENT_SERVER_START";
            String jsonStr = null;
            mWebView.loadUrl("javascript:dispatchEvent(\"" + type + "\"," + event + ",\"" + jsonStr + "\",\"" + jsonStr + "\")");
        }
    }


    @JavascriptInterface
    public void initPlayer(final String url, final int left, final int top, final int width, final int height, final boolean looping) {
        Log.i(TAG, "createPlayer");
        // Posted because preparePlayer creates and resizes views; the bridge call returns before
        // playback starts.
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                preparePlayer(url, left, top, width, height, looping);
            }
        });
    }

    @JavascriptInterface
    public void resume() {
        Log.i(TAG, "resume");
        // Runs directly on the bridge thread, unlike initPlayer and changeWindows.
        resumePlay();
    }

    @JavascriptInterface
    public void pause() {
        pausePlay();

    }

    @JavascriptInterface
    public long getCurrentPlayTime() {
        Log.i(TAG, "getCurrentPlayTime");
        // Whole seconds, truncated: 12345 ms gives 12. It is 0 whenever isCanControl fails.
        long time = getPlayerPosition() / 1000;
        Log.i(TAG, "time:" + time);
        return time;
    }

    @JavascriptInterface
    public long getMediaDuration() {
        Log.i(TAG, "getMediaDuration");
        long time = getPlayerDuration() / 1000;
        Log.i(TAG, "time:" + time);
        // A negative quotient is reported as 0.
        if (time < 0) {
            time = 0;
        }
        return time;
    }

    @JavascriptInterface
    public void seekTo(int s) {
        Log.i(TAG, "seekTo");
        // s * 1000 is computed in int and widened to long only afterwards.
        long position = s * 1000;
        seekPlayerTo(position);
    }

    @JavascriptInterface
    public void fastforward(int s) {
        long position = s * 1000;
        // Relative move in seconds; negative values rewind.
        fastforwardPlayer(position);
    }

    @JavascriptInterface
    public void setVolume(float volume) {
        Log.i(TAG, "volume:" + volume);
        // Goes to both underlying players.
        mPlayer.setVolume(volume);
    }

    @JavascriptInterface
    public void switchAudioChannel() {
        Log.i(TAG, "switchAudioChannel");
        toggleSoundMode();
    }

    @JavascriptInterface
    public String getCurrentAudioChannel() {
        // Reports Right whenever isLeft is false, which includes a fresh stream whose channel map
        // is 0.
        return (isLeft) ? "Left" : "Right";
    }

    @JavascriptInterface
    public void playFromStart() {
        reSing();
    }

    @JavascriptInterface
    public void changeWindows(final int left, final int top, final int width, final int height) {
        Log.i(TAG, "changeWindows:" + left + "/" + top + "/" + width + "/" + height);
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                // Only the window changes; the stream and its channel go on as they are.
                if (left != 0) {
                    setLayoutParams(left, top, width, height);
                } else {
                    setLayoutParams();
                }
                // Passed again so the player attaches the view after its size changes, including a
                // view that setLayoutParams just created.
                mPlayer.setSurfaceView(mSurfaceView);
            }
        });
    }

    @JavascriptInterface
    public void destroyPlayer() {
        // Only pauses; the view and the player are kept, so a later initPlayer reuses them.
        mPlayer.pause();
    }

    public void notifyWebPlayState(int state, final String result, final String callback) {

        // Only state 102 returns a result. The callback name goes into the script unchanged, and a
        // null result becomes the text null. After escaping, for example, it's becomes it\'s.
        if (state == 102) {
            Log.i(TAG, "result:" + result + "===" + callback);
            // 转义后放入单引号字符串，避免结果内容破坏脚本
            final String safeResult = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // Posted so that loadUrl runs on the layout's thread, whichever thread delivers the
            // result.
            mLayout.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + callback + "('" + safeResult + "')");
                }
            });
        }
    }
}
