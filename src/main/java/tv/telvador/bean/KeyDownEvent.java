/*
 * Holds one key-down event: a source and key code fixed at construction, a value that can be set
 * later, and an event type shared by every instance.
 */
package tv.telvador.bean;

/**
 * 按键按下事件
 */
public class KeyDownEvent {

    private Object eventSource;
    private static String EVENT_TYPE = "keydown";
    private int eventCode;
    private String eventValue;
    private String eventMessage;

    public KeyDownEvent(Object source,int code){
        this.eventSource = source;
        this.eventCode = code;
    }

    public Object getSource() {
        return eventSource;
    }

    public String getEventType(){
        return EVENT_TYPE;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventValue(String value) {
        this.eventValue = value;
    }

    public String getEventValue() {
        return eventValue;
    }

    /**
     * This class has no setter for eventMessage, so this returns null.
     */
    public String getEventMessage() {
        return eventMessage;
    }
}
