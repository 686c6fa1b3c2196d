/*
 * Holds one chat message's fields; the adapter draws a plain instance as the user's text and reads
 * type and status to choose the FAQ controls for a bot reply.
 */
package net.garrimex.data.model.cs;

/**
 * One message of the support chat. A plain ConversationMsg is the user's text; bot replies are
 * ElvaBotMsg. Type 5 is a FAQ answer, whose status tells how the user rated it.
 */
public class ConversationMsg {

    public static final int TYPE_FAQ = 5;
    /**
     * The adapter draws controls per status: rating links while unrated, a feedback link only when
     * unhelpful, and a plain label for helpful or feedback sent. Any other value, such as the
     * default 0, draws nothing.
     */
    public static final int STATUS_FAQ_UNRATED = 100;
    public static final int STATUS_FAQ_HELPFUL = 200;
    public static final int STATUS_FAQ_UNHELPFUL = 300;
    public static final int STATUS_FAQ_FEEDBACK_SENT = 400;

    private int msgType;
    private int msgStatus;
    /**
     * Defaults to the creation time and also serves as the message's id: FAQ marks, feedback and
     * form clicks all send it to identify the message.
     */
    private long timeStamp = System.currentTimeMillis();
    private String content;
    private String faqTicketId;
    private String faqMainId;
    private String faqContentId;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFaqTicketId() {
        return faqTicketId;
    }

    public void setFaqTicketId(String faqTicketId) {
        this.faqTicketId = faqTicketId;
    }

    public String getFaqMainId() {
        return faqMainId;
    }

    public void setFaqMainId(String faqMainId) {
        this.faqMainId = faqMainId;
    }

    public void setFaqContentId(String faqContentId) {
        this.faqContentId = faqContentId;
    }
}
