/*
 * Records key presses as a single string of elapsed-millisecond gaps, each followed by its key
 * code. upload sends that string, the construction time and the upload time through KeyInfoAPI.
 */
package tv.telvador.manager;

import android.util.Log;

import tv.telvador.api.KeyInfoAPI;
import tv.telvador.bean.KeyInfo;

public class KeyDownManager {
    private static final String TAG = "KeyDownManager";
    private StringBuffer mStringBuffer;
    private long timeStamp;
    private long startTime;
    private long interval;

    public KeyDownManager(){
        interval = 0;
        mStringBuffer = new StringBuffer();
        startTime = System.currentTimeMillis();
        timeStamp = startTime;
    }

    public void recordKey(String keyCode){
        Log.i(TAG, "recordKey");
        long nowTime = System.currentTimeMillis();
        // Each gap is measured from the previous key, or from construction for the first key. UP
        // after 350 ms and then OK after 1,200 ms give "350UP1200OK", with no separator.
        interval = nowTime - timeStamp;
        timeStamp = nowTime;
        writeBuffer(keyCode);
    }

    private void writeBuffer(String keyCode) {
        mStringBuffer.append(interval).append(keyCode);
    }

    /**
     * The buffer is never cleared, so a later upload resends every key since construction.
     */
    public void upload(String userId){
        KeyInfoAPI keyInfoAPI = new KeyInfoAPI();
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setUserId(userId);
        keyInfo.setBeginTime(startTime);
        keyInfo.setEndTime(System.currentTimeMillis());
        keyInfo.setPressKeys(mStringBuffer.toString());
        keyInfoAPI.upload(keyInfo);
    }
}
