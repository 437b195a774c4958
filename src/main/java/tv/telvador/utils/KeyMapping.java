package tv.telvador.utils;

import android.util.SparseIntArray;

public class KeyMapping {

    private static final SparseIntArray MAP = new SparseIntArray() {
        {
            put(4, 8);          //返回-退格键
            put(23, 13);        //OK-enter
            put(21, 37);        //←
            put(19, 38);        //↑
            put(22, 39);      //→
            put(20, 40);        //↓
            put(24, 259);       //音量+    //VKR_Media_Volume_UP
            put(25, 260);       //音量-    //VKR_Media_Volume_DOWN
            put(164, 261); //音量静音 //VKR_Media_Volume_Mute
        }
    };


    public int mapKeyCode(int andKeyCode) {
        int code = MAP.get(andKeyCode, 0);
        return code;
    }
}
