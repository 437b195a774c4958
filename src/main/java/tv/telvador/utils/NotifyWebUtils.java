/*
 * Turns numeric player status codes into JavaScript events for a page shown in a WebView. The
 * constructor keeps the WebView, notifyWebPlayState picks the event name for a known code, and
 * notify runs dispatchEvent in the page through a javascript: URL. The codes fall into three
 * ranges: 10001-10008 are errors, 801-804 are playback states and 901-903 are internal warnings.
 */
package tv.telvador.utils;

import android.util.Log;
import android.webkit.WebView;

public class NotifyWebUtils {

    private static final String TAG = "NotifyWebUtils";

    /**
     * Every event goes to this one WebView, which is assigned only in the constructor; it must not
     * be null, or notify fails for every known code.
     */
    private WebView mWebView;

    public NotifyWebUtils(WebView mWebView) {
        this.mWebView = mWebView;
    }

    /**
     * 播放器的异常
     */
    public static final int ERROR_ILLEGAL_STATE = 10001;

    /**
     * 播放器的异常
     */
    public static final int ERROR_MEDIA_STATE = 10002;

    /**
     * 播放器的异常
     */
    public static final int ERROR_MEDIA_PREPARED = 10003;

    /**
     * 播放器的异常
     */
    public static final int ERROR_CALLBACK = 10004;

    /**
     * 播放器的异常
     */
    public static final int ERROR_COMPLETION_CALLBACK = 10005;

    /**
     * 播放器的异常
     */
    public static final int ERROR_RESUME = 10006;

    /**
     * 播放器的异常
     */
    public static final int ERROR_PAUSE = 10007;

    /**
     * 播放器的异常
     */
    public static final int ERROR_SEEK = 10008;

    /**
     * 播放器的状态
     */
    public static final int STATE_PLAY_START = 801;

    /**
     * 播放器的状态
     */
    public static final int EVENT_MEDIA_END = 802;

    /**
     * 播放器的状态
     */
    public static final int STATE_BUFFERING_START = 803;

    /**
     * 播放器的状态
     */
    public static final int STATE_BUFFERING_END = 804;

    /**
     * 播放器的内部交互
     */
    public static final int WARN_COMPLETION_CALLBACK = 901;

    /**
     * 播放器的内部交互
     */
    public static final int WARN_SET_SURFACE = 902;

    /**
     * 播放器的内部交互
     */
    public static final int WARN_RESET = 903;

    /**
     * 根据播放器的状态，通知web
     */
    public void notifyWebPlayState(int playState) {
        Log.i(TAG, "notifyWebPlayState:" + playState);
        // Each known code sends the "keydown" event type with the constant's own name as the event
        // code. A code outside the table, such as 805, is only logged and sends nothing to the
        // page.
        switch (playState) {
            case ERROR_ILLEGAL_STATE: //播放异常
                notify("keydown", "ERROR_ILLEGAL_STATE");
                break;
            case ERROR_MEDIA_STATE: //播放异常
                notify("keydown", "ERROR_MEDIA_STATE");
                break;
            case ERROR_MEDIA_PREPARED: //播放异常
                notify("keydown", "ERROR_MEDIA_PREPARED");
                break;
            case ERROR_CALLBACK: //播放异常
                notify("keydown", "ERROR_CALLBACK");
                break;
            case ERROR_COMPLETION_CALLBACK: //播放异常
                notify("keydown", "ERROR_COMPLETION_CALLBACK");
                break;
            case ERROR_RESUME: //播放异常
                notify("keydown", "ERROR_RESUME");
                break;
            case ERROR_PAUSE: //播放异常
                notify("keydown", "ERROR_PAUSE");
                break;
            case ERROR_SEEK: //播放异常
                notify("keydown", "ERROR_SEEK");
                break;
            case STATE_PLAY_START: //开始播放
                notify("keydown", "STATE_PLAY_START");
                break;
            case EVENT_MEDIA_END: //播放结束
                notify("keydown", "EVENT_MEDIA_END");
                break;
            case STATE_BUFFERING_START: //开始缓存
                notify("keydown", "STATE_BUFFERING_START");
                break;
            case STATE_BUFFERING_END: //缓存结束
                notify("keydown", "STATE_BUFFERING_END");
                break;
            case WARN_COMPLETION_CALLBACK:
                notify("keydown", "WARN_COMPLETION_CALLBACK");
                break;
            case WARN_SET_SURFACE:
                notify("keydown", "WARN_SET_SURFACE");
                break;
            case WARN_RESET: //重置状态
                notify("keydown", "WARN_RESET");
                break;
            default:
                break;
        }
    }

    private void notify(String eventType, String eventCode) {
        Log.w(TAG, "eventType:" + eventType + "===eventCode:" + eventCode);
        // For ERROR_SEEK this loads javascript:dispatchEvent("keydown",ERROR_SEEK,"null","null").
        // The name is written without quotes, so the page resolves it as a JavaScript name, and
        // the last two arguments are the text null.
        mWebView.loadUrl("javascript:dispatchEvent(\"" + eventType + "\"," + eventCode + ",\"" + null + "\",\"" + null + "\")");
    }


}
