/*
 * One process-wide list of subscribers; post always queues delivery on the main looper, even from
 * the main thread, and hands the event to every subscriber in registration order.
 */
package net.garrimex.core.util.bus;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final EventBus sDefault = new EventBus();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iteration sees the list as it is when delivery runs, so changes made meanwhile
                // do not disturb it; a subscriber registered twice gets the event twice.
                for (Subscriber subscriber : subscribers) {
                    subscriber.onEvent(event);
                }
            }
        });
    }
}
