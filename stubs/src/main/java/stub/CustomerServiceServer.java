// Stand-in for the customer-service server: a Vert.x MQTT server on 127.0.0.1 that answers the app
// itself, keeps what it is sent, and answers questions that match a shipped FAQ title with that FAQ.
package stub;

import android.content.Context;
import android.util.Log;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.mqtt.MqttEndpoint;
import io.vertx.mqtt.MqttServer;
import io.vertx.mqtt.MqttServerOptions;
import io.vertx.mqtt.MqttTopicSubscription;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import net.garrimex.core.net.mqtt.config.MqttConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceServer {

    private static final String TAG = "CsServerStandIn";

    private final List<JSONObject> received = new ArrayList<>();
    /** The ticket state that the next login reports. */
    public volatile boolean ticketActive;
    public volatile boolean ticketRejected;
    public volatile boolean formSubmitted;
    public volatile boolean hasUnreadMsg;

    private final Vertx vertx = Vertx.vertx();
    /** The app's link subscribed to each topic. */
    private final Map<String, MqttEndpoint> subscribers = new HashMap<>();
    private final Map<String, JSONArray> histories = new HashMap<>();
    private final JSONArray faqs;
    private int tickets;

    private CustomerServiceServer(JSONArray faqs) {
        this.faqs = faqs;
    }

    /** Starts the server on a free port of 127.0.0.1 and points the app's MQTT setting at it. */
    public static CustomerServiceServer start(Context context) throws Exception {
        String faqJson;
        try (InputStream in = context.getAssets().open("GarriMex/faq.json")) {
            faqJson = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        final CustomerServiceServer server = new CustomerServiceServer(new JSONArray(faqJson));
        MqttServer mqtt = MqttServer.create(server.vertx, new MqttServerOptions().setHost("127.0.0.1").setPort(0));
        mqtt.endpointHandler(endpoint -> {
            endpoint.publishAutoAck(true);
            endpoint.subscribeHandler(subscribe -> {
                List<MqttQoS> granted = new ArrayList<>();
                for (MqttTopicSubscription topic : subscribe.topicSubscriptions()) {
                    server.subscribe(topic.topicName(), endpoint);
                    granted.add(topic.qualityOfService());
                }
                endpoint.subscribeAcknowledge(subscribe.messageId(), granted);
            });
            endpoint.publishHandler(message -> {
                String payload = message.payload().toString(StandardCharsets.UTF_8);
                if (message.topicName().endsWith("/up")) {
                    String user = message.topicName().substring(0, message.topicName().length() - "/up".length());
                    try {
                        server.answer(user, new JSONObject(payload));
                    } catch (JSONException e) {
                        Log.e(TAG, "bad request " + payload, e);
                    }
                }
            });
            endpoint.accept(false);
        });
        mqtt.listen().await();
        System.setProperty(MqttConfig.SERVER_PROPERTY, "tcp://127.0.0.1:" + mqtt.actualPort());
        return server;
    }

    /** Closes the server and every link to it. */
    public void stop() {
        vertx.close().await();
    }

    private synchronized void subscribe(String topic, MqttEndpoint endpoint) {
        subscribers.put(topic, endpoint);
    }

    /** The requests of one type that the app sent, in order. */
    public synchronized List<JSONObject> received(String type) {
        List<JSONObject> ofType = new ArrayList<>();
        for (JSONObject request : received) {
            if (type.equals(request.optString("type"))) {
                ofType.add(request);
            }
        }
        return ofType;
    }

    private synchronized void answer(String user, JSONObject request) throws JSONException {
        received.add(request);
        JSONArray history = histories.get(user);
        if (history == null) {
            history = new JSONArray();
            histories.put(user, history);
        }
        String type = request.optString("type");
        switch (type) {
            case "login":
                reply(user, new JSONObject().put("type", type).put("ticketActive", ticketActive)
                        .put("ticketRejected", ticketRejected).put("formSubmitted", formSubmitted).put("hasUnreadMsg", hasUnreadMsg).put("history", history));
                break;
            case "question":
                reply(user, answerTo(request.optString("question")));
                break;
            case "botMsg":
                history.put(new JSONObject(request.getString("msg")));
                break;
            case "faqMark":
            case "feedback":
                reply(user, new JSONObject().put("type", type).put("timeStamp", request.optString("timeStamp"))
                        .put("helpful", request.optBoolean("helpful")).put("success", true).put("ticketId", "T" + ++tickets));
                break;
        }
    }

    private JSONObject answerTo(String question) throws JSONException {
        JSONObject answer = new JSONObject().put("type", "answer").put("question", question)
                .put("timeMillis", System.currentTimeMillis());
        for (int i = 0; i < faqs.length(); i++) {
            JSONObject faq = faqs.getJSONObject(i);
            if (plain(faq.getString("title")).equals(plain(question))) {
                return answer.put("msg", faq.getString("title"))
                        .put("url", new JSONObject().put("title", faq.getString("title")).put("content", faq.getString("url")))
                        .put("alicekm", new JSONObject().put("type", "faq").put("id", faq.getString("faqMainId")));
            }
        }
        return answer.put("msg", "Thanks, a support agent has your question \"" + question + "\" and will answer here.");
    }

    private static String plain(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private void reply(String user, JSONObject message) {
        MqttEndpoint endpoint = subscribers.get(user + "/down");
        if (endpoint != null && endpoint.isConnected()) {
            endpoint.publish(user + "/down", Buffer.buffer(message.toString()), MqttQoS.AT_LEAST_ONCE, false, false);
        }
    }
}
