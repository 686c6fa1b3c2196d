/*
 * One shared instance keeps the client, the listener and a queue of unsent requests. connect runs
 * its work on the single background thread shared through ApiExecutor, opens a client unless one
 * is connected, then sends the login through send, which publishes queued requests only while the
 * client is connected. Messages, success and failure are posted to the main thread.
 */
package net.garrimex.core.net.mqtt.config;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import d.d.DeviceIdUtil;
import net.garrimex.common.Const;
import net.garrimex.core.util.concurrent.ApiExecutor;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.core.util.logger.GarriMexLogger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MQTT link to the customer-service server. The app publishes JSON requests, each with a
 * "type", on its "up" topic; the server answers on its "down" topic. Answers and link events come
 * on the main thread. Requests made while the link is down wait for the next connection.
 */
public class MqttConfig {

    /** Overrides the server address in the string resource garrimex_mqtt_server. */
    public static final String SERVER_PROPERTY = "garrimex.mqtt.server";
    /**
     * Thirty seconds, the longest wait for each blocking connect, subscribe and disconnect step.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public interface ConnectCallback {
        void onMqttSuccess();

        void onMqttFailure(Throwable cause);
    }

    public interface MessageListener {
        void onMqttMessage(JSONObject message);
    }

    private static MqttConfig sInstance;
    private final ApiExecutor executor = ApiExecutorFactory.getHandlerExecutor();
    /**
     * Requests not yet published, oldest first; an entry leaves only after its publish succeeds,
     * so entries survive a dropped link and a disconnect.
     */
    private final List<JSONObject> pending = new ArrayList<>();
    private MqttAsyncClient client;
    private MessageListener listener;
    private String userTopic;

    public static synchronized MqttConfig getInstance() {
        if (sInstance == null) {
            sInstance = new MqttConfig();
        }
        return sInstance;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /** Connects in the background, then subscribes and sends the login before any waiting request. */
    public void connect(Context context, final MessageListener messageListener, final ConnectCallback callback) {
        // The system property, when set, replaces the string resource garrimex_mqtt_server, which
        // is found by name at run time.
        final String server = System.getProperty(SERVER_PROPERTY, context.getString(
                context.getResources().getIdentifier("garrimex_mqtt_server", "string", context.getPackageName())));
        // The install's own id names the user to the customer-service server.
        final String userId = DeviceIdUtil.getFallbackId(context);
        // Set on the calling thread before the task is queued; the subscription (suffix /down) and
        // every publish (suffix /up) derive from it.
        userTopic = "garrimex/" + Const.APP_ID + "/" + userId;
        executor.runAsync(new Runnable() {
            @Override
            public void run() {
                listener = messageListener;
                try {
                    if (!isConnected()) {
                        openClient(server, userId, callback);
                    }
                    // first = true puts the login at the head of pending, so the server sees it
                    // before requests queued while the link was down.
                    send("login", new JSONObject(), true);
                    executor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMqttSuccess();
                        }
                    });
                } catch (Exception e) {
                    reportFailure(callback, e);
                }
            }
        });
    }

    private void openClient(String server, String userId, final ConnectCallback callback) throws Exception {
        // The new client is fully set up before it replaces the shared field, so a failed attempt
        // leaves any earlier client in place.
        MqttAsyncClient next = new MqttAsyncClient(server, userId, new MemoryPersistence());
        next.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                reportFailure(callback, cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws JSONException {
                // The payload is read as UTF-8 JSON on the MQTT thread; the listener is looked up
                // only when the posted task runs on the main thread.
                final JSONObject json = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
                executor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMqttMessage(json);
                        }
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        try {
            // Connect, then subscribe to the down topic with QoS 1, each waiting up to
            // TIMEOUT_MILLIS.
            next.connect(new MqttConnectOptions()).waitForCompletion(TIMEOUT_MILLIS);
            next.subscribe(userTopic + "/down", 1).waitForCompletion(TIMEOUT_MILLIS);
        } catch (Exception e) {
            next.close(true);
            throw e;
        }
        // The swap holds the same lock as send and disconnect, so neither works with a client
        // while it is being replaced.
        synchronized (this) {
            if (client != null) {
                client.close(true);
            }
            client = next;
        }
    }

    private void reportFailure(final ConnectCallback callback, final Throwable cause) {
        GarriMexLogger.error("MQTT link failed", cause);
        executor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onMqttFailure(cause);
            }
        });
    }

    public void publish(String type, JSONObject body) {
        send(type, body, false);
    }

    /** Queues the request, first or last, then sends the queue if the link is up. */
    private synchronized void send(String type, JSONObject body, boolean first) {
        try {
            // JSONObject.put writes the type into the caller's own body and returns it; with two
            // requests queued, first = true inserts at index 0, otherwise at index 2.
            pending.add(first ? 0 : pending.size(), body.put("type", type));
            // The head is removed only after its publish returns, so a publish that throws leaves
            // it queued for the next send.
            for (; isConnected() && !pending.isEmpty(); pending.remove(0)) {
                client.publish(userTopic + "/up", pending.get(0).toString().getBytes(StandardCharsets.UTF_8), 1, false);
            }
        } catch (Exception e) {
            GarriMexLogger.error("MQTT publish " + type, e);
        }
    }

    /** Closes the link once what was sent is delivered; what still waits goes with the next connection. */
    public synchronized void disconnect() {
        listener = null;
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                // The 1000 ms quiesce gives work in progress time to finish before the forced
                // close.
                client.disconnect(1000).waitForCompletion(TIMEOUT_MILLIS);
            }
            client.close(true);
        } catch (Exception e) {
            GarriMexLogger.error("MQTT disconnect", e);
        }
        client = null;
    }
}
