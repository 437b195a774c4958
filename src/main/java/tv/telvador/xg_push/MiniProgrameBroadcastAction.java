/*
 * Intent action strings, several of which XGPushReceiver uses to rebroadcast push messages as
 * local broadcasts.
 */
package tv.telvador.xg_push;

public class MiniProgrameBroadcastAction {
    /**
     * The four direction actions share the keydown prefix and are sent for the push titles up,
     * down, left and right.
     */
    public static final String EVENT_KEY_UP = "tv.telvador.ynyd.keydown.EVENT_KEY_UP";
    public static final String EVENT_KEY_DOWN  = "tv.telvador.ynyd.keydown.EVENT_KEY_DOWN";
    public static final String EVENT_KEY_LEFT = "tv.telvador.ynyd.keydown.EVENT_KEY_LEFT";
    public static final String EVENT_KEY_RIGHT = "tv.telvador.ynyd.keydown.EVENT_KEY_RIGHT";
    /**
     * The MP_ACTION values share the internet.action prefix. Intent filters match the exact
     * string, so changing a value here changes what XGPushReceiver sends and what listening
     * filters must declare.
     */
    public static final String MP_ACTION_ADD = "tv.telvador.internet.action.MP_ACTION_ADD";
    public static final String MP_ACTION_PLAY = "tv.telvador.internet.action.MP_ACTION_PLAY";
    public static final String MP_ACTION_FAVOTITE = "tv.telvador.internet.action.MP_ACTION_FAVOTITE";
    public static final String MP_ACTION_TOP = "tv.telvador.internet.action.MP_ACTION_TOP";
    public static final String MP_ACTION_PLAY_FAVORITE = "tv.telvador.internet.action.MP_ACTION_PLAY_FAVORITE";
    public static final String MP_ACTION_PLAY_NEXT = "tv.telvador.internet.action.MP_ACTION_PLAY_NEXT";
    public static final String MP_ACTION_PLAY_PAUSE = "tv.telvador.internet.action.MP_ACTION_PLAY_PAUSE";
    public static final String MP_ACTION_PLAY_RESING = "tv.telvador.internet.action.MP_ACTION_PLAY_RESING";
    public static final String MP_ACTION_PLAY_TOGGLE_OM = "tv.telvador.internet.action.MP_ACTION_PLAY_TOGGLE_OM";
    public static final String MP_ACTION_UNFAVORITE = "tv.telvador.internet.action.MP_ACTION_UNFAVORITE";




}
