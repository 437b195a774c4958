/*
 * Receives callbacks from the XG push library and turns incoming text messages into local
 * broadcasts. Registration results are only logged, and the tag and notification callbacks do
 * nothing. onTextMessage reads the message title as a command name and, through one if/else chain,
 * sends a broadcast, mostly with actions from MiniProgrameBroadcastAction.
 */
package tv.telvador.xg_push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Objects;

public class XGPushReceiver extends XGPushBaseReceiver {
    private static final String TAG = "XGPushReceiver";
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        // errorCode is only logged; a failed registration sends no broadcast and is not retried
        // here.
        Log.d(TAG, "onRegisterResult: "+errorCode + ","+xgPushRegisterResult.toString());
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        Log.d(TAG, "onUnregisterResult: "+errorCode);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Log.d(TAG, "onTextMessage: "+xgPushTextMessage.toString());
        String title = xgPushTextMessage.getTitle();
        // The title selects the action; the content is read only for the PayResult and Action
        // titles.
        String content = xgPushTextMessage.getContent();

        // Objects.equals accepts a null title, which then matches no branch. The chain stops at
        // the first match, so each message yields at most one broadcast.
        if (Objects.equals(title, "up")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.EVENT_KEY_UP);
            context.sendBroadcast(intent);
        } else if (Objects.equals(title, "down")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.EVENT_KEY_DOWN);
            context.sendBroadcast(intent);
        } else if (Objects.equals(title, "left")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.EVENT_KEY_LEFT);
            context.sendBroadcast(intent);
        } else if (Objects.equals(title, "right")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.EVENT_KEY_RIGHT);
            context.sendBroadcast(intent);
        }  else if (Objects.equals(title, "PayResult") && Objects.equals(content, "SUCCESS")) {
            Intent intent = new Intent("tv.telvador.internet.action.PAY_SUCCESS");
            context.sendBroadcast(intent);
        } else if (Objects.equals(title, "add")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_ADD);
            context.sendBroadcast(intent);
        } else if (Objects.equals(title, "top")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_TOP);
            context.sendBroadcast(intent);
        } else if (Objects.equals(title, "play")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_PLAY);
            // Play is sent as an ordered broadcast, so receivers get it one at a time by priority,
            // and any of them can abort it before lower-priority receivers see it.
            context.sendOrderedBroadcast(intent, null);
        } else if (Objects.equals(title, "favorite")) {
        } else if (Objects.equals(title, "list_add")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_ADD);
            context.sendBroadcast(intent);
        } else if (Objects.equals(title, "list_play")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_PLAY);
            context.sendOrderedBroadcast(intent, null);
        } else if (Objects.equals(title, "list_top")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_TOP);
            context.sendBroadcast(intent);
        } else if (Objects.equals(title, "list_favorite")) {
        } else if (Objects.equals(title, "list_unFavorite")) {
        } else if (Objects.equals(title, "c_play")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_PLAY_PAUSE);
            // A null permission puts no permission requirement on receivers, so this behaves like
            // the one-argument sendBroadcast.
            context.sendBroadcast(intent, null);
        } else if (Objects.equals(title, "c_favorite")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_PLAY_FAVORITE);
            context.sendBroadcast(intent, null);
        } else if (Objects.equals(title, "c_next")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_PLAY_NEXT);
            context.sendBroadcast(intent, null);
        } else if (Objects.equals(title, "c_sing")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_PLAY_TOGGLE_OM);
            context.sendBroadcast(intent, null);
        } else if (Objects.equals(title, "c_repeat")) {
            Intent intent = new Intent(MiniProgrameBroadcastAction.MP_ACTION_PLAY_RESING);
            context.sendBroadcast(intent, null);
        } else if (Objects.equals(title, "Action")) {
            // The whole message content is passed on unchanged in the ACTION extra; a null content
            // gives a null extra.
            Intent intent = new Intent("tv.telvador.internet.action.CUS_ACTION");
            intent.putExtra("ACTION", xgPushTextMessage.getContent());
            context.sendBroadcast(intent);
        }
        


        
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }
}
