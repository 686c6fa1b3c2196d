/*
 * Connects the bot page to the MQTT link. Outgoing calls (questions, bot replies, FAQ ratings,
 * feedback, logout) each become a JSON body that send publishes under a type string. Incoming
 * messages arrive in onMqttMessage, which dispatches on their "type" field to ElvaBotFragment
 * methods. The link itself lives in the shared MqttConfig instance, and connect registers this
 * presenter there as its message listener. FAQ titles for input suggestions come from FaqHelper,
 * which is loaded once when the presenter is built.
 */
package net.garrimex.data.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.core.util.logger.GarriMexLogger;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.ui.cs.BaseCSFragment;
import net.garrimex.ui.cs.ElvaBotFragment;
import net.garrimex.ui.helper.ElvaBotHelper;
import net.garrimex.ui.helper.LogoutMqttHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Talks to the customer-service server for the bot page, and turns its answers into page updates. */
public class ElvaBotPresenter implements MqttConfig.MessageListener {

    private final ElvaBotFragment view;

    public ElvaBotPresenter(BaseCSFragment<?> view) {
        // Because of this cast, only an ElvaBotFragment can host this presenter; any other
        // BaseCSFragment subclass throws ClassCastException here, during the page's reflective
        // construction.
        this.view = (ElvaBotFragment) view;
        // FAQ data is loaded with the page's context here, before getMatchedFaqListForAlert can
        // query it.
        FaqHelper.INSTANCE.load(view.getContext());
    }

    public void prepareMqttConnection(MqttConfig.ConnectCallback callback) {
        // Passing this presenter as the listener routes incoming messages to onMqttMessage; the
        // callback tells the page whether connecting worked.
        MqttConfig.getInstance().connect(view.getContext(), this, callback);
    }

    public void askForAnswer(String question) {
        send("question", "question", question);
    }

    /** Bot replies are kept by the server for the history of the next login. */
    public void handleBotMsg(ElvaBotMsg msg) {
        // A reply whose raw server text is null or empty is not sent.
        if (!TextUtils.isEmpty(msg.getRawResponse())) {
            send("botMsg", "msg", msg.getRawResponse());
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the call returns null, which counts as offline.
        return info != null && info.isConnected();
    }

    public boolean validateNetwork() {
        if (isNetworkAvailable()) {
            return true;
        }
        // When offline, the user sees the network-error toast and the caller gets false, so it can
        // stop before sending.
        ToastUtil.makeRawToast(view.getContext(), ResResolver.getString("garrimex_network_error"));
        return false;
    }

    public void markWhetherFaqHelpful(boolean helpful, ElvaBotMsg msg) {
        // The message's timestamp is sent as text to identify it; incoming faqMark messages carry
        // a timeStamp string back to updateFAQFeedback.
        send("faqMark", "timeStamp", String.valueOf(msg.getTimeStamp()), "faqId", msg.getFaqMainId(), "helpful", helpful);
    }

    public void postFeedbackOnFaq(ElvaBotMsg msg, String feedback) {
        send("feedback", "timeStamp", String.valueOf(msg.getTimeStamp()), "ticketId", msg.getFaqTicketId(), "feedback", feedback);
    }

    public List<String> getMatchedFaqListForAlert(String text) {
        return FaqHelper.INSTANCE.getTitlesMatching(text);
    }

    /** Sends the logout with the latest action type and the resolve answer, then closes the link. */
    public void logoutMqtt(boolean toTicket, int resolveType) {
        send("logout", "logoutType", LogoutMqttHelper.getType(), "resolveType", resolveType, "toTicket", toTicket);
        // Disconnecting runs on the handler executor, after publish has been called, rather than
        // on the caller's thread.
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                MqttConfig.getInstance().disconnect();
            }
        });
    }

    @Override
    public void onMqttMessage(JSONObject message) {
        // optString gives an empty string when type is missing, and that case, like any type not
        // listed, is ignored.
        switch (message.optString("type")) {
            case "login":
                // The helper is updated from this message before hasUnreadMsg is checked below.
                ResponseMqttHelper.updateFromLogin(message);
                List<ConversationMsg> history = new ArrayList<>();
                JSONArray items = message.optJSONArray("history");
                // A missing history array yields an empty list, so the page still gets
                // onMqttLogin.
                for (int i = 0; items != null && i < items.length(); i++) {
                    // Each history item is turned back into text and parsed by the same helper
                    // that handles live answers, with the extra true flag.
                    history.add(ElvaBotHelper.getMqttReply(items.optJSONObject(i).toString(), true));
                }
                view.onMqttLogin(history);
                if (ResponseMqttHelper.hasUnreadMsg()) {
                    view.markSupportActionUnread();
                }
                break;
            case "answer":
                view.updateChatList(ElvaBotHelper.getMqttReply(message.toString()));
                break;
            case "faqMark":
                view.updateFAQFeedback(message.optString("timeStamp"), message.optBoolean("helpful"), message.optString("ticketId"));
                break;
        }
    }

    private static void send(String type, Object... keysAndValues) {
        try {
            JSONObject body = new JSONObject();
            // Arguments alternate key and value: ("faqId", "12", "helpful", true) gives
            // {"faqId":"12","helpful":true}. They must come in pairs with String keys, because an
            // odd count runs i + 1 past the end.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // A null value leaves its key out of the body, since JSONObject.put removes the
                // mapping for null.
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            MqttConfig.getInstance().publish(type, body);
        } catch (JSONException e) {
            // A JSON error is logged under the message type, and nothing is published.
            GarriMexLogger.error("ElvaBotPresenter " + type, e);
        }
    }
}
