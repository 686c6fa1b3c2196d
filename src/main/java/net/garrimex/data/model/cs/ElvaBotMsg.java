/*
 * Extends the chat message with the bot's answer text and optional parts, each null when absent.
 * The isHas methods let MessageListAdapter decide which links to draw, and rawResponse is what
 * ElvaBotPresenter.handleBotMsg sends back to the server.
 */
package net.garrimex.data.model.cs;

import java.util.ArrayList;

import net.garrimex.data.model.cs.storyline.BotFormUrl;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.cs.storyline.BotTag;
import net.garrimex.data.model.cs.storyline.BotUrl;

/** A bot reply: its text and the parts it may carry. "Stupid" means the bot had no real answer. */
public class ElvaBotMsg extends ConversationMsg {

    private String userInput;
    private String botMsg;
    private boolean botStupid;
    private boolean similarMatched;
    private String template;
    /**
     * The reply exactly as the server sent it; if it is empty or null, handleBotMsg publishes
     * nothing.
     */
    private String rawResponse;
    /**
     * Button labels; the adapter draws each one as a link and passes the label itself to
     * onActionClicked.
     */
    private ArrayList<String> actions;
    private BotUrl botUrl;
    private BotOrderInfo botOrderInfo;
    private BotFormUrl botFormUrl;
    private ArrayList<BotTag> botTagList;

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public String getBotMsg() {
        return botMsg;
    }

    public void setBotMsg(String botMsg) {
        this.botMsg = botMsg;
    }

    public boolean isBotStupid() {
        return botStupid;
    }

    public void setBotStupid(boolean botStupid) {
        this.botStupid = botStupid;
    }

    public void setSimilarMatched(boolean similarMatched) {
        this.similarMatched = similarMatched;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public ArrayList<String> getActions() {
        return actions;
    }

    public void setActions(ArrayList<String> actions) {
        this.actions = actions;
    }

    public boolean isHasAction() {
        // A null list and an empty list both count as no actions, so callers should iterate
        // getActions only after this returns true.
        return actions != null && !actions.isEmpty();
    }

    public BotUrl getBotUrl() {
        return botUrl;
    }

    public void setBotUrl(BotUrl botUrl) {
        this.botUrl = botUrl;
    }

    public boolean isHasUrl() {
        // Checks presence only; a BotUrl with a null title or address still counts.
        return botUrl != null;
    }

    public BotOrderInfo getBotOrderInfo() {
        return botOrderInfo;
    }

    public void setBotOrderInfo(BotOrderInfo botOrderInfo) {
        this.botOrderInfo = botOrderInfo;
    }

    public boolean isHasOrderInfo() {
        return botOrderInfo != null;
    }

    public BotFormUrl getBotFormUrl() {
        return botFormUrl;
    }

    public void setBotFormUrl(BotFormUrl botFormUrl) {
        this.botFormUrl = botFormUrl;
    }

    public boolean isHasFormUrl() {
        return botFormUrl != null;
    }

    public ArrayList<BotTag> getBotTagList() {
        return botTagList;
    }

    public void setBotTagList(ArrayList<BotTag> botTagList) {
        this.botTagList = botTagList;
    }

    public boolean isHasTag() {
        // As with isHasAction, an empty list counts as no tags.
        return botTagList != null && !botTagList.isEmpty();
    }
}
