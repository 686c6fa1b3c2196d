/*
 * Caches four flags from the server's login message in static fields and turns them into a
 * support-action event for the host. updateFromLogin overwrites every flag on each login and reads
 * a missing key as false. Between logins, only the unread flag can be changed.
 */
package net.garrimex.ui.helper;

import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.SupportActionEvent;

import org.json.JSONObject;

/** The ticket, form and unread state that the customer-service server reported at login. */
public class ResponseMqttHelper {

    private static boolean sTicketActive;
    private static boolean sTicketRejected;
    private static boolean sFormSubmitted;
    private static boolean sHasUnreadMsg;

    public static void updateFromLogin(JSONObject login) {
        sTicketActive = login.optBoolean("ticketActive");
        sTicketRejected = login.optBoolean("ticketRejected");
        sFormSubmitted = login.optBoolean("formSubmitted");
        sHasUnreadMsg = login.optBoolean("hasUnreadMsg");
    }

    public static boolean isTicketActive() {
        return sTicketActive;
    }

    public static boolean isTicketRejected() {
        return sTicketRejected;
    }

    public static boolean isFormSubmitted() {
        return sFormSubmitted;
    }

    public static boolean hasUnreadMsg() {
        return sHasUnreadMsg;
    }

    public static void setHasUnreadMsg(boolean hasUnreadMsg) {
        sHasUnreadMsg = hasUnreadMsg;
    }

    /** Tells the host how to show its support action: unread, shown, or hidden. */
    public static void updateElvaSupportActionStatus(boolean isAlwaysShowSupport) {
        // Unread comes before everything else; otherwise always-show or an active ticket picks the
        // middle state, and if neither holds the last state is used. For example, unread false,
        // always-show false and ticket active true gives 1006.
        int state = sHasUnreadMsg ? 1007 : isAlwaysShowSupport || sTicketActive ? 1006 : 1005;
        EventBus.getDefault().post(new SupportActionEvent(1001, state));
    }
}
