/*
 * Builds chatbot reply messages (ElvaBotMsg) from two sources: XML answers from a bot loaded from
 * local files, and flat JSON response strings. initBot must run first: it parses the bot files
 * into the shared static sBotInstance, and until that succeeds every local reply is flagged as
 * stupid. getLocalReply converts the bot's XML to JSON and reads the text, quick-reply actions,
 * link, order info, form link, tags and match type. prepareRawResponseForMsg then re-encodes those
 * fields as flat JSON in the same layout that getMqttReply parses, so a stored raw response can be
 * read back later.
 */
package net.garrimex.ui.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import net.garrimex.common.Const;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.core.util.elva.ElvaBot;
import net.garrimex.core.util.elva.parser.ElvaBotParser;
import net.garrimex.core.util.elva.util.Searcher;
import net.garrimex.core.util.elva.xml.XML;
import net.garrimex.core.util.logger.GarriMexLogger;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotFormUrl;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.cs.storyline.BotTag;
import net.garrimex.data.model.cs.storyline.BotUrl;
import net.garrimex.init.ConfigUtil;
import net.garrimex.utils.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElvaBotHelper {

    /**
     * Set only by initBot and read by getLocalReply through isElvaPrepared; stays null until a
     * parse succeeds.
     */
    private static ElvaBot sBotInstance;

    private ElvaBotHelper() {
    }

    public static ElvaBotMsg getDefaultReply() {
        // Sends a fixed key through the normal reply path, so the welcome text is whatever the
        // loaded AIML patterns answer to that input.
        return getLocalReply("DEFAULTWELCOMETEXT");
    }

    /**
     * Asks the local bot and maps its answer onto a new message; on any failure the message is
     * flagged stupid rather than an exception being thrown.
     */
    public static ElvaBotMsg getLocalReply(String userInput) {
        //Default reply message.
        ElvaBotMsg msgBot = new ElvaBotMsg();
        msgBot.setUserInput(userInput);

        if (isElvaPrepared()) {
            try {
                // The XML answer becomes JSON, and "msgs" is read back as text and parsed again;
                // if "msgs" is missing, optString yields "" and new JSONObject("") throws, which
                // the catch below turns into a stupid reply.
                String xmlNode = sBotInstance.respondXml(userInput);
                JSONObject jsonObject = XML.toJSONObject(xmlNode);
                JSONObject sendObject = new JSONObject(jsonObject.optString("msgs"));

                // An empty "msgs" object means the bot matched nothing useful, but the checks
                // below still run and find nothing.
                if (sendObject.length() == 0) {
                    msgBot.setBotStupid(true);
                }

                if (sendObject.has("msg")) {
                    String message = sendObject.optString("msg");
                    // optString returns the text "null" for a JSON null value, so that case is
                    // treated like an empty message.
                    if (TextUtils.isEmpty(message) || "null".equals(message)) {
                        msgBot.setBotStupid(true);
                    } else {
                        msgBot.setBotMsg(message);
                    }
                }

                if (sendObject.has("actions")) {
                    ArrayList<String> actions = new ArrayList<String>();
                    // The local layout nests twice: "actions" holds an "action" array whose
                    // elements each wrap another "action" object carrying "reply"; empty replies
                    // are dropped.
                    JSONArray actionsArr = JsonHelper.getJsonArray(JsonHelper.getJsonObject(sendObject, "actions"), "action");
                    for (int i = 0; i < actionsArr.length(); ++i) {
                        JSONObject actionObject = JsonHelper.getJsonObject(actionsArr.getJSONObject(i), "action");
                        if (!TextUtils.isEmpty(actionObject.optString("reply"))) {
                            actions.add(actionObject.optString("reply"));
                        }
                    }
                    msgBot.setActions(actions);
                }

                if (sendObject.has("url")) {
                    JSONObject urlObject = JsonHelper.getJsonObject(sendObject, "url");

                    String urlTitle = urlObject.optString("title");
                    String urlAddress = urlObject.optString("content");
                    // The link is kept only when both title and address are non-empty, but order
                    // info is still read either way.
                    if (!TextUtils.isEmpty(urlTitle) && !TextUtils.isEmpty(urlAddress)) {
                        BotUrl botUrl = new BotUrl(urlTitle, urlAddress);
                        msgBot.setBotUrl(botUrl);
                    }

                    if (urlObject.has("orderInfo")) {
                        // Order info arrives as JSON text inside a string and is parsed a second
                        // time; malformed text throws and makes the whole reply stupid even though
                        // earlier fields were set.
                        String orderInfoStr = urlObject.optString("orderInfo");
                        if (!TextUtils.isEmpty(orderInfoStr)) {
                            JSONObject orderInfoObject = new JSONObject(orderInfoStr);
                            String id = orderInfoObject.optString("id");
                            String type = orderInfoObject.optString("type");
                            String externalName = orderInfoObject.optString("externalName");
                            String interfaceUrl = orderInfoObject.optString("interfaceUrl");
                            msgBot.setBotOrderInfo(new BotOrderInfo(id, type, externalName, interfaceUrl));
                        }
                    }
                }

                // Unlike "url", the form link is created even when its title, address or type is
                // empty.
                if (sendObject.has("url2")) {
                    JSONObject formUrlObject = JsonHelper.getJsonObject(sendObject, "url2");

                    String formTitle = formUrlObject.optString("title");
                    String formUrl = formUrlObject.optString("formurl");
                    String type = formUrlObject.optString("type");

                    BotFormUrl botFormUrl = new BotFormUrl(formTitle, formUrl, type);
                    msgBot.setBotFormUrl(botFormUrl);
                }

                if (sendObject.has("tags")) {
                    ArrayList<BotTag> botTags = new ArrayList<BotTag>();
                    JSONArray tagsArr = JsonHelper.getJsonArray(JsonHelper.getJsonObject(sendObject, "tags"), "tag");
                    for (int i = 0; i < tagsArr.length(); ++i) {
                        JSONObject jsonTag = tagsArr.getJSONObject(i);
                        // Elements without a "tag" wrapper or with an empty name are skipped, so
                        // the list can be shorter than the array.
                        if (jsonTag.has("tag")) {
                            JSONObject tagObject = JsonHelper.getJsonObject(jsonTag, "tag");
                            if (!TextUtils.isEmpty(tagObject.optString("name"))) {
                                int id = tagObject.optInt("id");
                                String name = tagObject.optString("name");
                                BotTag tag = new BotTag(id, name);
                                botTags.add(tag);
                            }
                        }
                    }
                    msgBot.setBotTagList(botTags);
                }

                if (sendObject.has("alicekm")) {
                    JSONObject alicekmObject = JsonHelper.getJsonObject(sendObject, "alicekm");
                    String type = alicekmObject.optString("type");
                    // A "wildcard" match type flags the reply as stupid even if a message was
                    // already set.
                    if ("wildcard".equals(type)) {
                        msgBot.setBotStupid(true);
                    }
                }

            } catch (Exception e) {
                // Fields parsed before the failure stay on the message, but the stupid flag makes
                // prepareRawResponseForMsg clear the raw response.
                msgBot.setBotStupid(true);
                TLog.e("ElvaBot getLocalReply() Exception -> " + e.toString());
                GarriMexLogger.error("ElvaBot getLocalReply exception", e);
            }
        } else {
            msgBot.setBotStupid(true);
        }

        // Stupid replies get an empty raw response; the others get their parsed fields re-encoded
        // as JSON.
        msgBot = prepareRawResponseForMsg(msgBot);
        return msgBot;
    }


    /**
     * Only the varargs length is tested, so getMqttReply(s) stores s as the raw response while
     * getMqttReply(s, false) does not, just like getMqttReply(s, true).
     */
    public static ConversationMsg getMqttReply(String response, boolean...isReload) {
        ElvaBotMsg msg = new ElvaBotMsg();
        if (isReload.length == 0) {
            msg.setRawResponse(response);
        }

        try{
            // Malformed JSON throws here and the method returns a message holding only the raw
            // response (when stored).
            JSONObject sendObject = new JSONObject(response);

            if (sendObject.has("timeMillis")) {
                // getLong throws on a non-numeric value, which skips every field parsed after this
                // one.
                msg.setTimeStamp(sendObject.getLong("timeMillis"));
            }

            if (sendObject.has("msg")) {
                msg.setBotMsg(sendObject.optString("msg"));
            }

            // Only the key's presence counts: "isSimilarMatch": false still sets the flag to true.
            msg.setSimilarMatched(sendObject.has("isSimilarMatch"));

            // optString yields "" when "question" is absent.
            msg.setUserInput(sendObject.optString("question"));
            
            if (sendObject.has("actions")) {
                ArrayList<String> actions = new ArrayList<>();
                // This layout is a flat array of objects with "reply"; unlike the local path,
                // empty replies are kept.
                JSONArray actionsArr = JsonHelper.getJsonArray(sendObject, "actions");
                for (int i = 0; i < actionsArr.length(); ++i) {
                    JSONObject actionObject = actionsArr.getJSONObject(i);
                    actions.add(actionObject.optString("reply"));
                }
                msg.setActions(actions);
            }

            if (sendObject.has("url")) {
                JSONObject urlObject = JsonHelper.getJsonObject(sendObject, "url");

                String urlTitle = urlObject.optString("title");
                String urlAddress = urlObject.optString("content");
                if (!TextUtils.isEmpty(urlTitle) && !TextUtils.isEmpty(urlAddress)) {
                    BotUrl botUrl = new BotUrl(urlTitle, urlAddress);
                    msg.setBotUrl(botUrl);
                }

                if (urlObject.has("orderInfo")) {
                    String orderInfoStr = urlObject.optString("orderInfo");
                    if (!TextUtils.isEmpty(orderInfoStr)) {
                        JSONObject orderInfoObject = new JSONObject(orderInfoStr);
                        String id = orderInfoObject.optString("id");
                        String type = orderInfoObject.optString("type");
                        String externalName = orderInfoObject.optString("externalName");
                        String interfaceUrl = orderInfoObject.optString("interfaceUrl");
                        msg.setBotOrderInfo(new BotOrderInfo(id, type, externalName, interfaceUrl));
                    }
                }
            }

            if (sendObject.has("url2")) {
                JSONObject formUrlObject = JsonHelper.getJsonObject(sendObject, "url2");

                String formTitle = formUrlObject.optString("title");
                String formUrl = formUrlObject.optString("formurl");
                String type = formUrlObject.optString("type");

                BotFormUrl botFormUrl = new BotFormUrl(formTitle, formUrl, type);
                msg.setBotFormUrl(botFormUrl);

                // Runs after the timestamp step, so it receives "timeMillis" when present or the
                // message's default otherwise.
                StatisticHelper.whenFormEventHappened(msg.getTimeStamp(), 1);
            }

            if (sendObject.has("tags")) {
                ArrayList<BotTag> botTags = new ArrayList<>();
                JSONArray tagsArr = JsonHelper.getJsonArray(sendObject, "tags");
                for (int i = 0; i < tagsArr.length(); ++i) {
                    BotTag tag;
                    JSONObject jsonTag = tagsArr.getJSONObject(i);
                    // Two shapes are accepted: the wrapped {"tag":{...}} form and the flat
                    // {"id","name"} form that prepareRawResponseForMsg writes; anything else is
                    // skipped.
                    if (jsonTag.has("tag")) {
                        JSONObject tagObject = JsonHelper.getJsonObject(jsonTag, "tag");
                        tag = new BotTag(tagObject.optInt("id"), tagObject.optString("name"));
                    } else if (jsonTag.has("id") && jsonTag.has("name")){
                        tag = new BotTag(jsonTag.optInt("id"), jsonTag.optString("name"));
                    } else {
                        continue;
                    }
                    botTags.add(tag);
                }
                msg.setBotTagList(botTags);
            }

            if (sendObject.has("template")) {
                msg.setTemplate(sendObject.optString("template"));
            }

            if (sendObject.has("alicekm")) {
                JSONObject alicekmObject = JsonHelper.getJsonObject(sendObject, "alicekm");
                String type = alicekmObject.optString("type");
                // optString returns "" rather than null for a missing type, so the switch cannot
                // fail on null; types other than the two cases leave the message type untouched.
                switch (type) {
                    case "faq":
                        msg.setMsgType(ConversationMsg.TYPE_FAQ);
                        // FAQ answers start as unrated and keep the FAQ id from "alicekm".
                        msg.setMsgStatus(ConversationMsg.STATUS_FAQ_UNRATED);
                        msg.setFaqMainId(alicekmObject.optString("id"));

                        LogoutMqttHelper.updateType("5");
                        logElvaFAQViewed(msg);
                        break;
                    case "wildcard":
                        msg.setBotStupid(true);
                        LogoutMqttHelper.updateType("3");
                        break;
                }
            }

        } catch (Exception e) {
            // Fields parsed before the failure remain set on the returned message.
            e.printStackTrace();
            GarriMexLogger.error("ElvaBot getMqttReply exception", e);
        }

        return msg;
    }

    /**
     * Init Elva Bot.
     */
    public static void initBot(Context context) {
        // Runs before any bot file is opened from the app's files directory.
        ConfigUtil.prepareElvaBotConfigs(context);

        String path = context.getFilesDir().getAbsolutePath();
        // try-with-resources closes all three streams; if any file is missing, the exception is
        // caught and sBotInstance keeps whatever value it had before.
        try (FileInputStream contextXml = new FileInputStream(path + "/GarriMex/bot/context.xml");
             FileInputStream splittersXml = new FileInputStream(path + "/GarriMex/bot/splitters.xml");
             FileInputStream substitutionsXml = new FileInputStream(path + "/GarriMex/bot/substitutions.xml")) {
            Searcher searcher = new Searcher();
            ElvaBotParser parser =
                    new ElvaBotParser(Const.APP_ID, Const.CORRECT_LANGUAGE);
            ElvaBot bot = parser.parse(contextXml, splittersXml, substitutionsXml,
                    searcher.search(path + "/GarriMex/AIML/" + Const.CORRECT_LANGUAGE, ".*\\.aiml"));
            // A null result from the parser clears any bot loaded by an earlier call.
            sBotInstance = bot;
            if (sBotInstance != null) {
                // The bot context gets an in-memory output stream that nothing here reads back.
                sBotInstance.getContext().outputStream(new ByteArrayOutputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs an error on every call while the bot is missing, so each local reply before a
     * successful init produces a log entry.
     */
    private static boolean isElvaPrepared() {
        boolean isPrepared = sBotInstance != null;
        if (!isPrepared) {
            GarriMexLogger.error("isElvaPrepared", new UnknownError("sBotInstance == null"));
        }
        return isPrepared;
    }

    /**
     * Serializes the parsed fields into the flat JSON layout that getMqttReply understands, and
     * stores the text on the message it returns.
     */
    private static ElvaBotMsg prepareRawResponseForMsg(ElvaBotMsg msg) {
        if (msg.isBotStupid()) {
            msg.setRawResponse("");
        } else {
            JSONObject rawResponseObject = new JSONObject();
            try {
                // The local path never sets a timestamp, so this writes whatever default
                // ElvaBotMsg holds.
                rawResponseObject.put("timeMillis", msg.getTimeStamp());
                rawResponseObject.put("question", msg.getUserInput());
                rawResponseObject.put("msg", msg.getBotMsg());
                if (msg.isHasAction()) {
                    JSONArray actionsArray = new JSONArray();
                    ArrayList<String> actions = msg.getActions();

                    for (String action : actions) {
                        JSONObject actionObject = new JSONObject();
                        // The same text goes under both "action" and "reply"; getMqttReply reads
                        // only "reply".
                        actionObject.put("action", action);
                        actionObject.put("reply", action);
                        actionsArray.put(actionObject);
                    }
                    rawResponseObject.put("actions", actionsArray);
                }

                if (msg.isHasUrl()) {
                    JSONObject urlObject = new JSONObject();
                    urlObject.put("title", msg.getBotUrl().getUrlTitle());
                    urlObject.put("content", msg.getBotUrl().getUrlAddress());
                    if (msg.isHasOrderInfo()) {
                        JSONObject orderInfoObject = new JSONObject();
                        orderInfoObject.put("id", msg.getBotOrderInfo().getId());
                        orderInfoObject.put("type", msg.getBotOrderInfo().getType());
                        orderInfoObject.put("externalName", msg.getBotOrderInfo().getName());
                        orderInfoObject.put("interfaceUrl", msg.getBotOrderInfo().getUrl());
                        // Order info is stored as a JSON string, not a nested object, because both
                        // parsers read it with optString and parse it again.
                        urlObject.put("orderInfo", orderInfoObject.toString());
                    }
                    rawResponseObject.put("url", urlObject);
                }

                if (msg.isHasFormUrl()) {
                    JSONObject formUrlObject = new JSONObject();
                    formUrlObject.put("title", msg.getBotFormUrl().getFormTitle());
                    formUrlObject.put("formurl", msg.getBotFormUrl().getFormAddress());
                    formUrlObject.put("type", msg.getBotFormUrl().getFormType());
                    rawResponseObject.put("url2", formUrlObject);
                }

                if (msg.isHasTag()) {
                    JSONArray tagsArray = new JSONArray();

                    ArrayList<BotTag> tags = msg.getBotTagList();
                    for (BotTag tag : tags) {
                        JSONObject tagObject = new JSONObject();
                        // Tags are written flat with "id" and "name", the form getMqttReply's
                        // second tag branch accepts.
                        tagObject.put("id", tag.getTagId());
                        tagObject.put("name", tag.getTagName());
                        tagsArray.put(tagObject);
                    }
                    rawResponseObject.put("tags", tagsArray);
                }

                msg.setRawResponse(rawResponseObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
                GarriMexLogger.error("ElvaBot prepareRawResponseForMsg exception", e);
            }
        }

        return msg;
    }

    private static void logElvaFAQViewed(ElvaBotMsg msg) {

    }
}
