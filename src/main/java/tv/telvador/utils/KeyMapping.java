/*
 * Translates Android remote-control key codes into the numeric codes noted beside each entry,
 * covering back, OK, the four arrows and the volume keys.
 */
package tv.telvador.utils;

import android.util.SparseIntArray;
import android.view.KeyEvent;

public class KeyMapping {

    private static final SparseIntArray MAP = new SparseIntArray() {
        {
            put(KeyEvent.KEYCODE_BACK, 8);          //返回-退格键
            put(KeyEvent.KEYCODE_DPAD_CENTER, 13);        //OK-enter
            put(KeyEvent.KEYCODE_DPAD_LEFT, 37);        //←
            put(KeyEvent.KEYCODE_DPAD_UP, 38);        //↑
            put(KeyEvent.KEYCODE_DPAD_RIGHT, 39);      //→
            put(KeyEvent.KEYCODE_DPAD_DOWN, 40);        //↓
            put(KeyEvent.KEYCODE_VOLUME_UP, 259);       //音量+    //VKR_Media_Volume_UP
            put(KeyEvent.KEYCODE_VOLUME_DOWN, 260);       //音量-    //VKR_Media_Volume_DOWN
            put(KeyEvent.KEYCODE_VOLUME_MUTE, 261); //音量静音 //VKR_Media_Volume_Mute
        }
    };


    public int mapKeyCode(int androidKeyCode) {
        // A key not in the table returns 0, so callers can treat 0 as unmapped; KEYCODE_MENU, for
        // example, gives 0.
        return MAP.get(androidKeyCode, 0);
    }
}
