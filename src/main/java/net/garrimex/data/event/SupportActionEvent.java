package net.garrimex.data.event;

/** The state of the host's support action (type 1001): 1007 unread, 1006 shown, 1005 hidden. */
public class SupportActionEvent {

    private final int eventType;
    private final int state;

    public SupportActionEvent(int eventType, int state) {
        this.eventType = eventType;
        this.state = state;
    }

    public int getEventType() {
        return eventType;
    }

    public int getState() {
        return state;
    }
}
