package net.garrimex.ui.helper;

import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;

public class ConversationHelper {

    /** The user's text as a chat message; isSelf is true for what this device sends. */
    public static ConversationMsg getUserTextMsg(boolean isSelf, String text) {
        ConversationMsg msg = new ConversationMsg();
        msg.setContent(text);
        return msg;
    }

    public static ElvaBotMsg getBotReply(String question) {
        return ElvaBotHelper.getLocalReply(question);
    }
}
