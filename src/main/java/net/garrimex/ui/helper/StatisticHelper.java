/*
 * Sends usage events to the stat topic over MQTT, each as a JSON object whose event key names it.
 */
package net.garrimex.ui.helper;

import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.util.logger.GarriMexLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticHelper {

    public static void whenBotVisible() {
        send("botVisible", new JSONObject());
    }

    public static void whenSendButtonClicked() {
        send("sendClicked", new JSONObject());
    }

    /** A form link in a bot message: 1 when it is shown, 2 when it is opened. */
    public static void whenFormEventHappened(long msgId, int formEvent) {
        try {
            send("form", new JSONObject().put("msgId", msgId).put("formEvent", formEvent));
        } catch (JSONException e) {
            GarriMexLogger.error("whenFormEventHappened", e);
        }
    }

    private static void send(String event, JSONObject stat) {
        try {
            // The event key is put into the caller's own object, so a field of that name in stat
            // would be replaced; JSON errors are logged, not thrown.
            MqttConfig.getInstance().publish("stat", stat.put("event", event));
        } catch (JSONException e) {
            GarriMexLogger.error("StatisticHelper", e);
        }
    }
}
