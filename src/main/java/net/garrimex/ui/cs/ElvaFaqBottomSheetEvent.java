/*
 * Each show call builds a Dialog pinned to the bottom at full width. It holds a WebView for the
 * FAQ page and, only while the message is unrated, two rating rows. A rating click reports through
 * the callback and then dismisses the sheet, so onEvaluatedFaq is followed by onDialogDismissed;
 * closing the sheet any other way gives only onDialogDismissed. The callback must be set before
 * show.
 */
package net.garrimex.ui.cs;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.utils.ResResolver;

/** A sheet at the bottom of the screen with a FAQ's page and, until it is rated, helpful / not helpful. */
public class ElvaFaqBottomSheetEvent {

    public interface OnBotFaqInteractionCallback {
        void onDialogDismissed();

        void onEvaluatedFaq(boolean helpful);
    }

    private final Fragment fragment;
    private final ElvaBotMsg botMsg;
    private OnBotFaqInteractionCallback callback;

    public ElvaFaqBottomSheetEvent(Fragment fragment, ElvaBotMsg botMsg) {
        this.fragment = fragment;
        this.botMsg = botMsg;
    }

    public void setOnBotFaqInteractionCallback(OnBotFaqInteractionCallback callback) {
        this.callback = callback;
    }

    public void show(String url) {
        // Uses the fragment's activity as the context, so the fragment must be attached when show
        // runs.
        Context context = fragment.getActivity();
        final Dialog sheet = new Dialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        WebView page = new WebView(context);
        page.loadUrl(url);
        content.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels / 2));
        // Status is read once, here; a rating made elsewhere while the sheet is open does not
        // remove the rows.
        if (botMsg.getMsgStatus() == ConversationMsg.STATUS_FAQ_UNRATED) {
            // Loops over true, then false, to build both rows; helpful is final, so each click
            // sends its own value.
            for (final boolean helpful : new boolean[]{true, false}) {
                TextView rate = new TextView(context);
                rate.setText(ResResolver.getString(helpful ? "garrimex_faq_helpful" : "garrimex_faq_unhelpful"));
                rate.setPadding(24, 12, 24, 12);
                rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onEvaluatedFaq(helpful);
                        sheet.dismiss();
                    }
                });
                content.addView(rate);
            }
        }
        sheet.setContentView(content);
        // Gravity and size are set on the window after setContentView, which places the sheet at
        // the bottom across the full width.
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDialogDismissed();
            }
        });
        sheet.show();
    }
}
