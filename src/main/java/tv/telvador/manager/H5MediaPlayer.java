/*
 * Plays one media URL on a SurfaceView, driven by page script through the @JavascriptInterface
 * methods, and reports progress back to the page through NotifyWebUtils. Each command is posted to
 * the FrameLayout and checks curState before touching the MediaPlayer. Prepare, completion, error
 * and buffering events arrive through the listeners that createPlayer registers. curState is the
 * shared guard: IDLE allows a load, BUSY blocks everything until onPrepared, and PLAYING or PAUSE
 * allow seek, volume, channel and speed. Most failures set ERROR and then call resetPlayer, which
 * returns to IDLE and removes the surface so the next load builds a new one.
 */
package tv.telvador.manager;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gcssloop.logger.Logger;
import com.wbtech.ums.UmsAgent;

import java.util.regex.Pattern;

import tv.telvador.SplashActivity;
import tv.telvador.utils.NotifyWebUtils;

/**
 * 供网页调用的播放器
 */
public class H5MediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    /**
     * Posted calls run on the main thread, but the getters run on the JavaScript bridge thread:
     * duration and position lock like reset and destroy do, volume and channel are read directly.
     */
    private SplashActivity mActivity;
    /**
     * Created lazily by setLayoutParams on the first prepare. resetPlayer removes it from
     * mFrameLayout and sets it to null, so each playback gets a new view and a new holder
     * callback.
     */
    private SurfaceView mSurfaceView;
    /**
     * createPlayer replaces this field whenever stop or reset throws, so code must read the field
     * again rather than keep an old reference.
     */
    private MediaPlayer mPlayer;
    private FrameLayout mFrameLayout;
    private WebView mWebView;
    private NotifyWebUtils mNotify;
    /**
     * Starts at END and becomes IDLE once createPlayer succeeds. Only the STATE_ constants below
     * are ever written to it.
     */
    private int curState = STATE_END;
    /**
     * Set back to Stereo in onPrepared for every new source, while volume carries over.
     */
    private String channel = "Stereo"; // Stereo：立体声  Left：左声道   Right：右声道
    /**
     * Stored as vol/100 by setMediaVolume with no clamping, so 50 gives 0.5 and 150 gives 1.5.
     */
    private float volume = 0.5f;
    private static final String mediaPlayVersion = "1.1.0";
    /**
     * Accepts only a dotted chain of identifiers such as app.player.onResult. The name
     * notifyWebPlayState puts into the javascript: URL therefore has no quotes, parentheses or
     * spaces.
     */
    private static final Pattern JS_CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    //播放器状态机
    private final static int STATE_STOP = -1;
    private final static int STATE_ERROR = -2;
    private final static int STATE_END = -3;
    private final static int STATE_IDLE = 0;
    private final static int STATE_BUSY = 1;
    private final static int STATE_PLAYING = 2;
    private final static int STATE_PAUSE = 3;

    /**
     * The MediaPlayer is created here, so the instance is in IDLE and ready for initPlayer. The
     * surface waits for the first prepare.
     */
    public H5MediaPlayer(FrameLayout framelayout, SplashActivity activity, WebView webView) {
        this.mFrameLayout = framelayout;
        this.mActivity = activity;
        this.mWebView = webView;
        createPlayer();
        mNotify = new NotifyWebUtils(mWebView);
    }

    /*MediaPlayer生命周期开始*/
    private void createPlayer() {
        // The previous player is released before a new one is made. If release throws, the user is
        // told to restart, but the old reference is dropped and curState set to END either way.
        if (mPlayer != null) {
            try {
                mPlayer.release();
            } catch (Exception e) {
                UmsAgent.onError(mActivity, "createPlayer ERROR", "curState：" + curState + "," + e.getMessage());
                Toast.makeText(mActivity, "播放器异常,请重启应用!", Toast.LENGTH_SHORT).show();
            }
            mPlayer = null;
            curState = STATE_END;
        }

        // Listeners are set on each new instance because a replacement player starts with none.
        mPlayer = new MediaPlayer();
        if (mPlayer != null) {
            curState = STATE_IDLE;
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnInfoListener(this);
        } else {
            UmsAgent.onError(mActivity, "createPlayer ERROR", "mPlayer is create fail");
        }

    }

    /*播放*/
    private synchronized void preparePlayer(String url, int x, int y, int w, int h, boolean loop) {
        Logger.i("preparePlayer");
        // BUSY means a prepareAsync is still outstanding. A second load is refused with a toast
        // and curState is left unchanged.
        if (curState == STATE_BUSY) {
            Toast.makeText(mActivity, "资源正在努力加载中，请稍后再试...", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only IDLE may take a data source. Loading while PLAYING, PAUSE, STOP, ERROR or END fails
        // once with ERROR_MEDIA_STATE and resets, so the next attempt starts from IDLE.
        if (mPlayer != null && curState == STATE_IDLE) {
            // The SurfaceView is placed before the data source is set, so it exists and can hand
            // over a surface through surfaceCreated while preparation runs.
            setLayoutParams(x, y, w, h);
            try {
                Logger.i("setDataSource");
                // BUSY is set before setDataSource. On a throw, the catch overwrites it with ERROR
                // because resetPlayer refuses to act on BUSY.
                curState = STATE_BUSY;
                mPlayer.setDataSource(url);
                // Returns at once. The move to PLAYING happens later, in onPrepared.
                mPlayer.prepareAsync();
                mPlayer.setLooping(loop);
            } catch (Exception e) {
                Logger.e("preparePlayer Exception");
                Toast.makeText(mActivity, "播放失败!", Toast.LENGTH_SHORT).show();
                UmsAgent.onError(mActivity, "ERROR_ILLEGAL_STATE", "curState：" + curState + "," + e.getMessage());
                curState = STATE_ERROR;
                mNotify.notifyWebPlayState(NotifyWebUtils.ERROR_ILLEGAL_STATE);
                resetPlayer();
            }
            Logger.i("prepareAsync Over");
        } else {
            Toast.makeText(mActivity, "播放失败!", Toast.LENGTH_SHORT).show();
            Logger.e("preparePlayer:" + mPlayer + "===curState:" + curState);
            UmsAgent.onError(mActivity, "ERROR_MEDIA_STATE", "preparePlayer:" + mPlayer + ", curState:" + curState);
            curState = STATE_ERROR;
            mNotify.notifyWebPlayState(NotifyWebUtils.ERROR_MEDIA_STATE);
            resetPlayer();
        }
    }

    /*设置播放窗口大小位置*/
    private void setLayoutParams(int x, int y, int w, int h) {
        Logger.i("setLayoutParams");
        // Width and height go straight into the LayoutParams in pixels, and x and y become left
        // and top margins inside the FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        if (mSurfaceView == null) {
            Logger.i("init surfaceView");
            mSurfaceView = new SurfaceView(mActivity);
            mSurfaceView.setKeepScreenOn(true);
            // A zero width or height means no size is given. The first add then uses the
            // FrameLayout's default parameters, and later calls leave the layout as it is. Index 0
            // puts the surface behind the layout's other children.
            if (w != 0 && h != 0) {
                mFrameLayout.addView(mSurfaceView, 0, lp);
            } else {
                mFrameLayout.addView(mSurfaceView, 0);
            }
            // The callback belongs to this view, so it is dropped along with the view when
            // resetPlayer discards it.
            mSurfaceView.getHolder().addCallback(this);
        } else {
            if (w != 0 && h != 0) {
                mSurfaceView.setLayoutParams(lp);
            } else {
                Logger.i("not hava change layout");
            }
        }
        Logger.i("setLayoutParams Over");
    }

    /*恢复到IDLE状态*/
    private synchronized void resetPlayer() {
        Logger.i("resetPlayer:" + curState);
        // A reset during BUSY is refused. That is why every error path sets ERROR before calling
        // this method.
        if (curState == STATE_BUSY) {
            Toast.makeText(mActivity, "资源正在努力加载中，请稍后再试...", Toast.LENGTH_SHORT).show();
            return;
        } else if (curState == STATE_IDLE) {
            Logger.i("curState:" + curState + ", is not need reset");
            return;
        }
        if (mPlayer != null) {
            try {
                // If stop throws, a new player replaces the old one so that the reset below acts
                // on a usable instance.
                mPlayer.stop();//curState changed to STATE_STOP
                curState = STATE_STOP;
            } catch (Exception e) {
                Logger.e("stop Exception");
                mNotify.notifyWebPlayState(NotifyWebUtils.WARN_RESET);
                UmsAgent.onError(mActivity, "WARN_RESET_stop", "curState：" + curState + "," + e.getMessage());
                createPlayer();
            }
            // Reset is tried even after a stop failure. A second failure again replaces the
            // player, and both the success and failure paths end in IDLE.
            try {
                mPlayer.reset();//curState changed to STATE_IDLE
                curState = STATE_IDLE;
            } catch (Exception e) {
                Logger.e("reset Exception");
                mNotify.notifyWebPlayState(NotifyWebUtils.WARN_RESET);
                UmsAgent.onError(mActivity, "WARN_RESET_reset", "curState：" + curState + "," + e.getMessage());
                createPlayer();

            }
            // Removing the surface on every reset makes the next preparePlayer build a new view at
            // the new position. Removal also triggers surfaceDestroyed, which detaches the surface
            // from the player.
            mFrameLayout.removeView(mSurfaceView);
            mSurfaceView = null;
            Logger.i("resetPlayer Over");
        } else {
            Logger.w("resetPlayer warn:" + mPlayer + ", curState:" + curState);
            UmsAgent.onError(mActivity, "WARN", "resetPlayer:" + mPlayer + "，curState:" + curState);
            createPlayer();
        }

    }

    /*释放所有资源*/
    public synchronized void onDestroy() {
        // stop, reset and release share one try. If stop or reset throws, release is still
        // attempted from the catch so the native resources are freed.
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
            } catch (Exception e) {
                Logger.e("Exception:" + e.getMessage());
                mPlayer.release();
            }
            mPlayer = null;
            curState = STATE_END;
        }
        // This destroys the page as well as the playback. removeAllViews then drops the surface
        // and any other children of the layout.
        mWebView.destroy();
        mFrameLayout.removeAllViews();
    }
    /*MediaPlayer生命周期结束*/

    /*以下是MediaPlayer回调开始*/
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.i("onPrepared");
        // The callback counts only while a load is outstanding. If curState changed during
        // preparation, for example to ERROR in onError, the prepared source is treated as a
        // failure and reset.
        if (mPlayer != null && curState == STATE_BUSY) {
            try {
                // After start, the stored volume is applied to both sides and the channel is
                // forced to Stereo. A new source keeps the last volume but loses any left or right
                // selection.
                mPlayer.start();
                curState = STATE_PLAYING;
                //恢复音量设置
                mPlayer.setVolume(volume, volume);
                //恢复声道设置
                channel = "Stereo";
                // The page hears of playback only after start succeeds. A failure sends
                // ERROR_MEDIA_PREPARED instead.
                mNotify.notifyWebPlayState(NotifyWebUtils.STATE_PLAY_START);//触发webView播放事件
            } catch (Exception e) {
                Toast.makeText(mActivity, "播放失败!", Toast.LENGTH_SHORT).show();
                UmsAgent.onError(mActivity, "ERROR_MEDIA_PREPARED", "curState:" + curState + ", " + e.getMessage());
                curState = STATE_ERROR;
                mNotify.notifyWebPlayState(NotifyWebUtils.ERROR_MEDIA_PREPARED);
                resetPlayer();
            }
        } else {
            Logger.e("onPrepared:" + mPlayer + ", curState:" + curState);
            Toast.makeText(mActivity, "播放失败!", Toast.LENGTH_SHORT).show();
            UmsAgent.onError(mActivity, "ERROR_MEDIA_PREPARED", "onPrepared:" + curState + ", UNKNOWN ERROR");
            curState = STATE_ERROR;
            mNotify.notifyWebPlayState(NotifyWebUtils.ERROR_MEDIA_PREPARED);
            resetPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.i("onCompletion");
        // The finished player is stopped and marked STOP first, so resetPlayer gets past its BUSY
        // and IDLE guards before the page is told the media ended. With looping on, MediaPlayer
        // does not call this method.
        if (mp != null) {
            try {
                mp.stop();
                curState = STATE_STOP;
                resetPlayer();
                mNotify.notifyWebPlayState(NotifyWebUtils.EVENT_MEDIA_END);
            } catch (IllegalStateException e) {
                UmsAgent.onError(mActivity, "ERROR_COMPLETION", "onCompletion:" + curState + ", " + e.getMessage());
                mNotify.notifyWebPlayState(NotifyWebUtils.ERROR_COMPLETION_CALLBACK);
            }
        } else {
            Logger.e("onCompletion: mp is null");
            mNotify.notifyWebPlayState(NotifyWebUtils.EVENT_MEDIA_END);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion. ERROR is set before the reset so the reset guard lets it through.
        Logger.e("onError what:" + what + ", extra:" + extra);
        UmsAgent.onError(mActivity, "ERROR_CALLBACK", "what:" + what + ", extra:" + extra + ", curState:" + curState);
        curState = STATE_ERROR;
        mNotify.notifyWebPlayState(NotifyWebUtils.ERROR_CALLBACK);
        resetPlayer();
        return true;
    }

    //播放数据断开和恢复回调
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only buffering start and end are forwarded, which lets the page show a loading state
        // during network stalls. Other info codes are ignored.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.w("MEDIA_INFO_BUFFERING_START");
                mNotify.notifyWebPlayState(NotifyWebUtils.STATE_BUFFERING_START);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger.w("MEDIA_INFO_BUFFERING_END");
                mNotify.notifyWebPlayState(NotifyWebUtils.STATE_BUFFERING_END);
                break;
            default:
                break;
        }

        return true;
    }
    /*MediaPlayer回调结束*/

    /*以下是SurfaceHolder回调开始*/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Video can show only after this hands the new view's surface to the player.
        if (mPlayer != null) {
            mPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Binds the holder again on each size or format change.
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is detached before it goes away. This runs when resetPlayer or onDestroy
        // removes the view.
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
    }
    /*SurfaceHolder回调结束*/

    /*以下是内部控制方法开始*/
    public void resumePlay() {
        // Only a paused player resumes. In any other state the call is logged and ignored, so
        // resume while playing does nothing.
        if (mPlayer != null && curState == STATE_PAUSE) {
            try {
                mPlayer.start();
                curState = STATE_PLAYING;
            } catch (IllegalStateException e) {
                Logger.e("resumePlay IllegalStateException");
                UmsAgent.onError(mActivity, "ERROR_RESUME", "curState:" + curState + ", " + e.getMessage());
                curState = STATE_ERROR;
                mNotify.notifyWebPlayState(NotifyWebUtils.ERROR_RESUME);
                resetPlayer();
            }
        } else {
            Logger.w("resumePlay warn:" + mPlayer + ", curState:" + curState);
        }
    }

    public void pausePlay() {
        // Only PLAYING pauses. A pause failure tells the page and resets to IDLE.
        if (mPlayer != null && curState == STATE_PLAYING) {
            try {
                mPlayer.pause();
                curState = STATE_PAUSE;
            } catch (IllegalStateException e) {
                Logger.e("pausePlay IllegalStateException");
                UmsAgent.onError(mActivity, "ERROR_PAUSE", "curState:" + curState + ", " + e.getMessage());
                curState = STATE_ERROR;
                mNotify.notifyWebPlayState(NotifyWebUtils.ERROR_PAUSE);
                resetPlayer();
            }
        } else {
            Logger.w("pausePlay warn:" + mPlayer + ", curState:" + curState);
        }
    }

    private void setMediaVolume(int vol) {
        // Outside PLAYING or PAUSE the value is not stored, so a volume sent before playback is
        // lost. Example: vol 80 with channel Left stores 0.8 and calls setVolume(0.8, 0), which
        // keeps the silent side muted.
        if (mPlayer != null && (curState == STATE_PLAYING || curState == STATE_PAUSE)) {
            volume = (float) vol / 100;
            Logger.i("setMediaVolume:" + volume);
            if ("Left".equals(channel)) {
                //左声道
                mPlayer.setVolume(volume, 0);
            } else if ("Right".equals(channel)) {
                //右声道
                mPlayer.setVolume(0, volume);
            } else {
                mPlayer.setVolume(volume, volume);
            }
        } else {
            Logger.w("setMediaVolume warn:" + mPlayer + ", curState:" + curState);
        }
    }

    private void changeAudioChannel() {
        if (mPlayer != null && (curState == STATE_PLAYING || curState == STATE_PAUSE)) {
            // Cycles Stereo to Left to Right and back to Stereo. Any value other than Stereo or
            // Left falls into the Stereo case. Each step gives the stored volume to the side that
            // plays and zero to the other.
            if ("Stereo".equals(channel)) {
                channel = "Left";
                mPlayer.setVolume(volume, 0);
            } else if ("Left".equals(channel)) {
                channel = "Right";
                mPlayer.setVolume(0, volume);
            } else {
                channel = "Stereo";
                mPlayer.setVolume(volume, volume);
            }
            Logger.i("channel:" + channel + "===volume:" + volume);
        } else {
            Logger.w("changeAudioChannel warn:" + mPlayer + ", curState:" + curState);
        }
    }

    private void seekPlayerTo(int toTime) {
        if (mPlayer != null && (curState == STATE_PLAYING || curState == STATE_PAUSE)) {
            try {
                // toTime is in milliseconds, and callers convert from seconds. Only
                // IllegalStateException is caught here.
                mPlayer.seekTo(toTime);
            } catch (IllegalStateException e) {
                Logger.e("seekPlayerTo IllegalStateException curState:" + curState);
                UmsAgent.onError(mActivity, "ERROR_SEEK", "curState:" + curState + ", " + e.getMessage());
                curState = STATE_ERROR;
                mNotify.notifyWebPlayState(NotifyWebUtils.ERROR_SEEK);
                resetPlayer();
            }
        } else {
            Logger.w("seekPlayerTo warn:" + mPlayer + ", curState:" + curState);
        }
    }

    private synchronized int getPlayerDuration() {
        int duration;
        if (mPlayer != null && (curState == STATE_PLAYING || curState == STATE_PAUSE)) {
            //超出合理范围的时长按0处理
            duration = mPlayer.getDuration();
            Logger.i("Duration：" + duration);
            // 86,400,000 ms is 24 hours. A negative result, which MediaPlayer returns when no
            // duration is known such as for live streams, is reported as 0, and so is anything
            // longer than that.
            if (duration < 0 || duration > 86400000) {
                duration = 0;
            }
        } else {
            // Outside PLAYING or PAUSE the call is reported and returns 0, so the page cannot tell
            // "not playing" from zero length.
            UmsAgent.onError(mActivity, "ERROR", "getPlayerDuration curState:" + curState + ", mPlayer:" + mPlayer);
            duration = 0;
        }
        return duration;
    }

    private synchronized int getPlayerPosition() {
        int currentPosition;
        if (mPlayer != null && (curState == STATE_PLAYING || curState == STATE_PAUSE)) {
            currentPosition = mPlayer.getCurrentPosition();
            Logger.i("Position：" + currentPosition);
            // Same 24-hour bound as the duration. For example, 125,400 ms passes and
            // getCurrentPlayTime turns it into 125.
            if (currentPosition < 0 || currentPosition > 86400000) {
                currentPosition = 0;
            }
        } else {
            UmsAgent.onError(mActivity, "ERROR", "getPlayerPosition curState:" + curState + ", mPlayer:" + mPlayer);
            currentPosition = 0;
        }
        return currentPosition;
    }

    private void changeSurface(int x, int y, int w, int h) {
        Logger.i("changeSurface");
        // Unlike setLayoutParams, a zero width or height is applied exactly as given. The cast
        // holds because the view was added to a FrameLayout, with or without explicit parameters.
        if (mSurfaceView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
            lp.leftMargin = x;
            lp.topMargin = y;
            lp.width = w;
            lp.height = h;
            mSurfaceView.setLayoutParams(lp);
        } else {
            Logger.w("changeSurface: mSurfaceView is null");
            UmsAgent.onError(mActivity, "WARN_SET_SURFACE", "changeSurface: mSurfaceView is null");
            mNotify.notifyWebPlayState(NotifyWebUtils.WARN_SET_SURFACE);
            setLayoutParams(x, y, w, h);
        }
    }

    private void changePlayerSpeed(int s) {
        if (mPlayer != null && (curState == STATE_PLAYING || curState == STATE_PAUSE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Speed is an int, so only whole rates such as 1, 2 or 4 can be asked for.
                    // PlaybackParams needs API 23. On older systems, and when the player rejects a
                    // rate, the request is only reported.
                    mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(s));
                } catch (IllegalArgumentException e) {
                    Logger.w("changePlayerSpeed rejected:" + s);
                    UmsAgent.onError(mActivity, "WARN_SET_SPEED", "speed:" + s + ", " + e.getMessage());
                }
            } else {
                Logger.w("changePlayerSpeed Build.VERSION:" + Build.VERSION.SDK_INT);
                UmsAgent.onError(mActivity, "WARN_SET_SPEED", "SDK_INT:" + Build.VERSION.SDK_INT);
            }
        } else {
            Logger.w("changePlayerSpeed warn:" + mPlayer + "===curState:" + curState);
        }
    }

    //flag：0 mute，other restore volume
    private void playerSetVolume(int flag) {
        if (mPlayer != null && (curState == STATE_PLAYING || curState == STATE_PAUSE)) {
            // Muting leaves volume and channel untouched, so restoring rebuilds the pair from
            // them: Right gives (0, volume), Left gives (volume, 0) and Stereo gives volume on
            // both sides.
            if (flag == 0) {
                mPlayer.setVolume(0, 0);
            } else {
                // 恢复音量时保持当前声道设置
                mPlayer.setVolume("Right".equals(channel) ? 0 : volume, "Left".equals(channel) ? 0 : volume);
            }
        } else {
            Logger.w("playerSetVolume warn:" + mPlayer + "===curState:" + curState);
        }
    }

    private void playByType(int type, int pts, int speed) {
        if (mPlayer != null && (curState == STATE_PLAYING || curState == STATE_PAUSE)) {
            // pts is in seconds. Type 1 seeks to pts directly, so pts 90 goes to 90,000 ms. Any
            // other type adds pts to the current second, so at 120 s a pts of -15 goes to 105,000
            // ms. The speed is set after either seek.
            if (type == 1) {
                //seekTo时间戳 转换单位为毫秒
                seekPlayerTo(pts * 1000);
                changePlayerSpeed(speed);
            } else {
                //快进 or 快退
                int newTime = getCurrentPlayTime() + pts;
                seekPlayerTo(newTime * 1000);
                changePlayerSpeed(speed);
            }
        } else {
            Logger.w("playByType warn:" + mPlayer + "===curState:" + curState);
        }
    }
    /*内部控制方法结束*/


    /*UI反馈*/
    public void notifyWebPlayState(final int state, final String result, final String cb) {
        // Only state 102 leads to a callback, and other states are ignored. The callback name must
        // match JS_CALLBACK_NAME before anything is sent.
        if (state == 102) {
            Logger.i("result:" + result + "===" + cb);
            if (cb == null || !JS_CALLBACK_NAME.matcher(cb).matches()) {
                Logger.w("notifyWebPlayState invalid callback:" + cb);
                return;
            }
            //转义后放入JS字符串字面量
            final String safeResult = result == null ? null
                    : result.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r")
                            .replace("%", "\\x25")
                            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");

            // WebView calls must run on the main thread, so loadUrl is posted through the layout.
            mFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + cb + "('" + safeResult + "')");
                }
            });
        }
    }

    /*以下是供网页调用的方法开始*/
    @JavascriptInterface
    public void initPlayer(String url, int x, int y, int w, int h, boolean loop) {
        Logger.i("JavascriptInterface initPlayer");
        // Posting runs preparePlayer on the main thread, in the same order as the other posted
        // commands.
        mFrameLayout.post(() -> preparePlayer(url, x, y, w, h, loop));
    }

    @JavascriptInterface
    public void destroyPlayer() {
        Logger.i("JavascriptInterface destroyPlayer");
        // Only resets to IDLE and removes the surface. The MediaPlayer is kept for the next
        // initPlayer, and only onDestroy releases it.
        mFrameLayout.post(this::resetPlayer);
    }

    @JavascriptInterface
    public void resume() {
        Logger.i("resume");
        mFrameLayout.post(this::resumePlay);
    }

    @JavascriptInterface
    public void pause() {
        Logger.i("pause");
        mFrameLayout.post(this::pausePlay);
    }

    @JavascriptInterface
    public void seekTo(int sec) {
        // Seconds become milliseconds here. A sec above 2,147,483 overflows the int product.
        mFrameLayout.post(() -> seekPlayerTo(sec * 1000));
    }

    @JavascriptInterface
    public void playFromStart() {
        // Seeking does not resume playback, so a paused player stays paused at the start.
        mFrameLayout.post(() -> seekPlayerTo(0));
    }

    @JavascriptInterface
    public void setVolume(int vol) {
        Logger.i("JavascriptInterface setVolume:" + vol);
        mFrameLayout.post(() -> setMediaVolume(vol));
    }

    @JavascriptInterface
    public int getVolume() {
        // Returns the last stored volume even when nothing plays. The starting 0.5 gives 50, and
        // the cast drops any fraction.
        int vol = (int) (volume * 100);
        Logger.i("JavascriptInterface getVolume：" + vol);
        return vol;
    }

    @JavascriptInterface
    public void toggleMuteFlag(int flag) {
        mFrameLayout.post(() -> playerSetVolume(flag));
    }

    @JavascriptInterface
    public void switchAudioChannel() {
        Logger.i("JavascriptInterface switchAudioChannel");
        mFrameLayout.post(this::changeAudioChannel);
    }

    @JavascriptInterface
    public String getCurrentAudioChannel() {
        // Returns Stereo, Left or Right, and goes back to Stereo at each new prepare.
        return channel;
    }

    //获取资源时长，精确到秒
    @JavascriptInterface
    public int getMediaDuration() {
        Logger.i("JavascriptInterface getMediaDuration");
        // Integer division drops the fraction, so 5,999 ms gives 5.
        return getPlayerDuration() / 1000;
    }

    //获取资源当前播放时间，精确到秒
    @JavascriptInterface
    public int getCurrentPlayTime() {
        Logger.i("JavascriptInterface getCurrentPlayTime");
        // playByType also calls this for relative seeks, so those seeks lose the sub-second part
        // of the current position.
        return getPlayerPosition() / 1000;
    }

    //改变播放窗口大小位置
    @JavascriptInterface
    public void changeWindows(int x, int y, int w, int h) {
        mFrameLayout.post(() -> changeSurface(x, y, w, h));
    }

    //设置快进播放速度
    @JavascriptInterface
    public void fastForward(int s) {
        // Only changes the playback rate. No seek is made.
        mFrameLayout.post(() -> changePlayerSpeed(s));
    }

    @JavascriptInterface
    public void fastRewind(int s) {
        mFrameLayout.post(() -> {});
    }

    //按时间戳快进、快退
    @JavascriptInterface
    public void playByTime(int type, int pt, int s) {
        mFrameLayout.post(() -> playByType(type, pt, s));
    }

    @JavascriptInterface
    public String getMediaPlayVersion() {

        return mediaPlayVersion;
    }
    /*供网页调用的方法结束*/
}
