/*
 * Runs the MQTT client against the test customer-service server: a reply counted before
 * connecting, the login answer, a question and its answer, and the loss of the server. The other
 * test classes also use waitFor to wait on background work.
 */
package net.garrimex.core.net.mqtt.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.garrimex.ui.helper.ElvaBotHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.CustomerServiceServer;

@RunWith(RobolectricTestRunner.class)
public class MqttConfigTest {

    /** Runs the main thread until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds. Each pass runs the queued main-thread tasks, where the client
        // delivers its messages, then sleeps 20 ms so network threads can move on.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void questionsGetTheServersAnswers() throws Exception {
        CustomerServiceServer server = CustomerServiceServer.start(RuntimeEnvironment.getApplication());
        MqttConfig mqtt = MqttConfig.getInstance();
        final List<JSONObject> answers = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        try {
            // The shared client must start disconnected, and the finally block disconnects it so
            // later tests find it in the same state.
            assertFalse(mqtt.isConnected());
            // A form in a reply is counted before the link is up, and sent once it is.
            ElvaBotHelper.getMqttReply("{\"timeMillis\":7,\"url2\":{\"title\":\"Form\",\"formurl\":\"https://f.example\"}}");
            mqtt.connect(RuntimeEnvironment.getApplication(), message -> {
                // Messages must arrive on the main thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                answers.add(message);
            }, new MqttConfig.ConnectCallback() {
                @Override
                public void onMqttSuccess() {
                    events.add("connected");
                }

                @Override
                public void onMqttFailure(Throwable cause) {
                    events.add("failed");
                }
            });
            waitFor(() -> answers.size() == 1);
            assertTrue(mqtt.isConnected());
            assertEquals("login", answers.get(0).getString("type"));
            List<JSONObject> stats = server.received("stat");
            // The stat for the reply's form carries the reply's timeMillis, 7, as its msgId.
            assertEquals(7, stats.get(stats.size() - 1).getLong("msgId"));

            mqtt.publish("question", new JSONObject().put("question", "how do I recharge GEMS"));
            waitFor(() -> answers.size() == 2);
            // The server answers the recharge question with a faq reply.
            assertEquals("faq", answers.get(1).getJSONObject("alicekm").getString("type"));

            server.stop();
            // Stopping the server must reach the failure callback and leave the client
            // disconnected.
            waitFor(() -> events.contains("failed"));
            assertFalse(mqtt.isConnected());
        } finally {
            mqtt.disconnect();
        }
    }
}
