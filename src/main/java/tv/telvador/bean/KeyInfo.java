package tv.telvador.bean;

/**
 * 按键记录上报
 */
public class KeyInfo {

    /**
     * A key-press report that can only be written: it has setters and no getters, so it is filled
     * field by field and then handed whole to a serializer or sender.
     */
    private String userId;
    private long beginTime;
    private long endTime;
    private String pressKeys;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPressKeys(String pressKeys) {
        this.pressKeys = pressKeys;
    }
}
