/*
 * Renders the chat list that BaseCSFragment builds by appending to the live list from getDataList
 * and then notifying. Each row is a vertical LinearLayout filled with TextViews at bind time. A
 * user message is one line aligned to the end. A bot reply is its text followed, in fixed order,
 * by action, URL, order and form links, a tag line and, for FAQ messages, rating controls chosen
 * by status. Every link forwards to the single OnClickedListenerWrapper, which must be set before
 * the user can click.
 */
package net.garrimex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.cs.storyline.BotTag;
import net.garrimex.utils.ResResolver;

/** The chat: the user's messages on the right, bot replies with their parts on the left. */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receivers for every link in the list; each method gets what the page needs to act, such as
     * the action label, the address, or the whole message for FAQ clicks, rating and feedback.
     */
    public abstract static class OnClickedListenerWrapper {
        public abstract void onUrlClicked(String url);

        public abstract void onActionClicked(String value);

        public abstract void onFaqHelpfulClicked(boolean helpful, ElvaBotMsg msg);

        public abstract void onFaqFeedbackClicked(ElvaBotMsg msg);

        public abstract void onFaqClicked(ElvaBotMsg botMsg);

        public abstract void onFormUrlClicked(long msgId, String url);

        public abstract void onOrderInfoClicked(BotOrderInfo botOrderInfo);
    }

    private final Context context;
    /**
     * Returned as is by getDataList; callers change it directly and must call a notify method
     * themselves.
     */
    private final List<ConversationMsg> dataList = new ArrayList<>();
    private OnClickedListenerWrapper listener;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setOnClickedListener(OnClickedListenerWrapper listener) {
        this.listener = listener;
    }

    public List<ConversationMsg> getDataList() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, not dp.
        item.setPadding(24, 12, 24, 12);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the row; the row gets its
        // children only at bind time.
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout item = (LinearLayout) holder.itemView;
        ConversationMsg msg = dataList.get(position);
        // Anything that is not an ElvaBotMsg is the user's own text and is aligned to the end.
        if (!(msg instanceof ElvaBotMsg)) {
            item.setGravity(Gravity.END);
            addText(item, msg.getContent(), null);
            return;
        }
        final ElvaBotMsg bot = (ElvaBotMsg) msg;
        addText(item, bot.getBotMsg(), null);
        if (bot.isHasAction()) {
            for (final String action : bot.getActions()) {
                addText(item, action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onActionClicked(action);
                    }
                });
            }
        }
        if (bot.isHasUrl()) {
            addText(item, bot.getBotUrl().getUrlTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a FAQ reply the link stands for the FAQ itself, so the listener gets the
                    // whole message instead of the address.
                    if (bot.getMsgType() == ConversationMsg.TYPE_FAQ) {
                        listener.onFaqClicked(bot);
                    } else {
                        listener.onUrlClicked(bot.getBotUrl().getUrlAddress());
                    }
                }
            });
        }
        if (bot.isHasOrderInfo()) {
            addText(item, bot.getBotOrderInfo().getName(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOrderInfoClicked(bot.getBotOrderInfo());
                }
            });
        }
        if (bot.isHasFormUrl()) {
            addText(item, bot.getBotFormUrl().getFormTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message timestamp is passed along as its id.
                    listener.onFormUrlClicked(bot.getTimeStamp(), bot.getBotFormUrl().getFormAddress());
                }
            });
        }
        if (bot.isHasTag()) {
            // Tags "refund" and "vip" build "#refund #vip ", which trim turns into "#refund #vip".
            StringBuilder tags = new StringBuilder();
            for (BotTag tag : bot.getBotTagList()) {
                tags.append('#').append(tag.getTagName()).append(' ');
            }
            addText(item, tags.toString().trim(), null);
        }
        // Rating controls come last, after all other parts.
        if (bot.getMsgType() == ConversationMsg.TYPE_FAQ) {
            addFaqRating(item, bot);
        }
    }

    private void addFaqRating(LinearLayout item, final ElvaBotMsg bot) {
        // Status chooses the controls: unrated gives two links, unhelpful gives a label plus a
        // feedback link, and helpful and feedback sent give one label each. Any other status,
        // including the default 0, adds nothing.
        switch (bot.getMsgStatus()) {
            case ConversationMsg.STATUS_FAQ_UNRATED:
                // Loops over true, then false, so both links share one listener body; helpful is
                // final, so each click reports its own value.
                for (final boolean helpful : new boolean[]{true, false}) {
                    addText(item, ResResolver.getString(helpful ? "garrimex_faq_helpful" : "garrimex_faq_unhelpful"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onFaqHelpfulClicked(helpful, bot);
                                }
                            });
                }
                break;
            case ConversationMsg.STATUS_FAQ_HELPFUL:
                addText(item, ResResolver.getString("garrimex_faq_rated_helpful"), null);
                break;
            case ConversationMsg.STATUS_FAQ_UNHELPFUL:
                addText(item, ResResolver.getString("garrimex_faq_rated_unhelpful"), null);
                addText(item, ResResolver.getString("garrimex_faq_feedback"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFaqFeedbackClicked(bot);
                    }
                });
                break;
            case ConversationMsg.STATUS_FAQ_FEEDBACK_SENT:
                addText(item, ResResolver.getString("garrimex_faq_feedback_sent"), null);
                break;
        }
    }

    /** A line of text; with a click listener it is a link. */
    private void addText(LinearLayout item, String text, View.OnClickListener onClick) {
        TextView line = new TextView(context);
        line.setText(text);
        // With one argument, setTextSize is in sp.
        line.setTextSize(16);
        line.setPadding(0, 6, 0, 6);
        if (onClick != null) {
            // Lines with a listener get the link colour; plain lines keep the default text colour.
            line.setTextColor(Color.rgb(0x15, 0x65, 0xC0));
            line.setOnClickListener(onClick);
        }
        item.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
