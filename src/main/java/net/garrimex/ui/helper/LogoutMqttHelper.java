package net.garrimex.ui.helper;

/** Keeps the type of the user's latest action on the bot page, which the MQTT logout carries. */
public class LogoutMqttHelper {

    private static String sType = "";

    public static void updateType(String type) {
        sType = type;
    }

    public static String getType() {
        return sType;
    }
}
