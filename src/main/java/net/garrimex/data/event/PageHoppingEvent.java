package net.garrimex.data.event;

import android.os.Bundle;

/** Asks the page's host to go somewhere: 1009 opens the bundle's "intent_url", 1008 leaves the bot page. */
public class PageHoppingEvent {

    private final int eventType;
    private final Bundle bundle;

    public PageHoppingEvent(int eventType) {
        this(eventType, new Bundle());
    }

    public PageHoppingEvent(int eventType, Bundle bundle) {
        this.eventType = eventType;
        this.bundle = bundle;
    }

    public int getEventType() {
        return eventType;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
