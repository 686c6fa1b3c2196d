// Stand-in for the customer-service server: a Moquette MQTT broker on 127.0.0.1 that answers the app
// itself, keeps what it is sent, and answers questions that match a shipped FAQ title with that FAQ.
package stub;

import android.content.Context;
import android.util.Log;

import io.moquette.broker.Server;
import io.moquette.broker.config.FluentConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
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

    private final Server broker = new Server();
    private final Map<String, JSONArray> histories = new HashMap<>();
    private final JSONArray faqs;
    private int tickets;

    private CustomerServiceServer(JSONArray faqs) {
        this.faqs = faqs;
    }

    /** Starts the broker on a free port of 127.0.0.1 and points the app's MQTT setting at it. */
    public static CustomerServiceServer start(Context context) throws Exception {
        String faqJson;
        try (InputStream in = context.getAssets().open("GarriMex/faq.json")) {
            faqJson = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        final CustomerServiceServer server = new CustomerServiceServer(new JSONArray(faqJson));
        server.broker.startServer(new FluentConfig().host("127.0.0.1").port(port).disablePersistence().disableTelemetry().build(),
                Collections.singletonList(new AbstractInterceptHandler() {
                    @Override
                    public String getID() {
                        return TAG;
                    }

                    @Override
                    public void onSessionLoopError(Throwable error) {
                        Log.e(TAG, "session loop", error);
                    }

                    @Override
                    public void onPublish(InterceptPublishMessage msg) {
                        String payload = msg.getPayload().toString(StandardCharsets.UTF_8);
                        msg.getPayload().release();
                        if (msg.getTopicName().endsWith("/up")) {
                            String user = msg.getTopicName().substring(0, msg.getTopicName().length() - "/up".length());
                            try {
                                server.answer(user, new JSONObject(payload));
                            } catch (JSONException e) {
                                Log.e(TAG, "bad request " + payload, e);
                            }
                        }
                    }
                }));
        System.setProperty(MqttConfig.SERVER_PROPERTY, "tcp://127.0.0.1:" + port);
        return server;
    }

    public void stop() {
        broker.stopServer();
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
        broker.internalPublish(MqttMessageBuilders.publish().topicName(user + "/down").qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(message.toString(), StandardCharsets.UTF_8)).build(), TAG);
    }
}
