/*
 * Runs the bot chat screen of the customer-service flow. Typed or tapped text becomes a user
 * message in the chat list and is posted as a Message, and handleMsg takes the text from that
 * Message's obj to produce a reply. The reply is either a locally built one or a request to the
 * presenter. While the user types, FAQ hints matching the input are looked up through an executor
 * and shown above the input, and tapping a hint sends it as a message. Clicks inside message cells
 * start FAQ feedback, form, order and page-jump flows, posted on the EventBus or handed to the
 * presenter. Back handling can hold the user on the screen for a network-check prompt or a
 * resolved/unresolved question, and the answer to that question is passed to logoutMqtt in
 * onDestroy.
 */
package net.garrimex.ui.cs;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.net.monitor.NetworkState;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.concurrent.ApiExecutor;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.SupportActionEvent;
import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.logic.ElvaBotPresenter;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotOrderInfo;
import net.garrimex.data.model.faq.FaqContentEntity;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.adapter.faq.FaqAlertAdapter;
import net.garrimex.ui.helper.ConversationHelper;
import net.garrimex.ui.helper.EvaluateNewHelper;
import net.garrimex.ui.helper.LogoutMqttHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.ui.helper.SendingBillHelper;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.ui.wrapper.TextWatcherWrapper;
import net.garrimex.utils.DomainSupportHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.TLog;
import net.garrimex.utils.ToastUtil;

public class ElvaBotFragment extends BaseCSFragment<ElvaBotPresenter> {

    /**
     * Holds the FAQ hint strings shown in rvFaqHintList; it is cleared when the input becomes
     * blank or when a hint is tapped.
     */
    private FaqAlertAdapter mFaqAlertAdapter;
    private RecyclerView rvFaqHintList;
    /**
     * Stays -1 unless the user answers the resolved question on back press; then it is 1 for
     * resolved and 2 for not. onDestroy passes it to logoutMqtt either way.
     */
    private int resolveType = -1;

    /**
     * The bundle is stored as the fragment's arguments, so Android hands the same values back when
     * it recreates the fragment.
     */
    public static ElvaBotFragment newInstance(Bundle bundle) {
        ElvaBotFragment fragment = new ElvaBotFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a free-text feedback dialog for one FAQ bot message. Confirm sends the trimmed text
     * through the presenter, closes the dialog and the keyboard, and then marks the list entries
     * that share the message's timestamp.
     */
    private void showAdviceAlert(final ElvaBotMsg botMsg) {
        final AlertDialog adviceDialog = new AlertDialog
                .Builder(getContext())
                .setContentView(ResResolver.getLayoutId("garrimex_dia_advice"))
                .setCancelableOntheOutside(true)
                .setWidthByDevice()
                .create();

        final EditText etFeedback = (EditText) adviceDialog.getView(ResResolver.getViewId("garrimex_et_feedback"));
        final TextView tvTitle = (TextView) adviceDialog.getView(ResResolver.getViewId("garrimex_tv_title"));
        final TextView tvCancel = (TextView) adviceDialog.getView(ResResolver.getViewId("garrimex_tv_cancel"));
        final TextView tvConfirm = (TextView) adviceDialog.getView(ResResolver.getViewId("garrimex_tv_confirm"));
        etFeedback.setHint(ResResolver.getString("garrimex_chat_hint"));
        tvTitle.setText(ResResolver.getString("garrimex_faq_feedback"));
        tvCancel.setText(ResResolver.getString("garrimex_no"));
        tvConfirm.setText(ResResolver.getString("garrimex_yes"));
        etFeedback.addTextChangedListener(new TextWatcherWrapper() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only when the input holds something besides whitespace, and
                // it is dimmed to half opacity otherwise. For example, "  " counts as empty.
                tvConfirm.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                tvConfirm.setAlpha(TextUtils.isEmpty(s.toString().trim()) ? 0.5f : 1);
            }
        });

        adviceDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adviceDialog.dismiss();
            }
        });

        adviceDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The watcher runs only after the text changes, so before any typing the button
                // keeps whatever state the layout gives it. This check catches an empty submit and
                // shows a toast instead of sending.
                if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
                    ToastUtil.makeRawToast(getContext(), ResResolver.getString("garrimex_faq_feedback"));
                    return;
                }

                mPresenter.postFeedbackOnFaq(botMsg, etFeedback.getText().toString().trim());
                adviceDialog.dismiss();
                SoftInputUtil.hideSoftInput(getContext(), etFeedback);

                // Marks the matching list entries as feedback sent and keeps the message's own
                // ticket id. The message is matched by its timestamp turned into a string.
                updateFAQFeedback(String.valueOf(botMsg.getTimeStamp()), ConversationMsg.STATUS_FAQ_FEEDBACK_SENT, botMsg.getFaqTicketId());
            }
        });
        adviceDialog.show();
    }

    /**
     * This panel's visibility is the only state behind isNetCheckingInProgress. It is shown by
     * updateNetCheckingStatus(true) and hidden by false.
     */
    private LinearLayout llChecking;
    private AppCompatImageView ivChecking;
    /**
     * Kept in a field so the running spin can be cancelled before a new one starts or the panel is
     * hidden.
     */
    private ObjectAnimator animator;

    /**
     * Asks whether to abandon a running network check. Confirm hides the checking panel before
     * replaying the activity's back press, so that isNetCheckingInProgress already reads false
     * when the back press runs.
     */
    private void showNetworkInterruptDialog() {
        if (getActivity() != null) {
            final AlertDialog networkInterruptDialog = new AlertDialog
                    .Builder(getContext())
                    .setContentView(ResResolver.getLayoutId("garrimex_dia_interrupt_net_check"))
                    .setWidthByDevice()
                    .create();
            TextView tvTitle = (TextView) networkInterruptDialog.getView(ResResolver.getViewId("garrimex_tv_title"));
            TextView tvCancel = (TextView) networkInterruptDialog.getView(ResResolver.getViewId("garrimex_tv_cancel"));
            TextView tvConfirm = (TextView) networkInterruptDialog.getView(ResResolver.getViewId("garrimex_tv_confirm"));

            tvTitle.setText(ResResolver.getString("garrimex_network_check_in_progress"));
            tvCancel.setText(ResResolver.getString("garrimex_no"));
            tvConfirm.setText(ResResolver.getString("garrimex_yes"));

            networkInterruptDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    networkInterruptDialog.dismiss();
                }
            });
            networkInterruptDialog.setOnClickListener(ResResolver.getViewId("garrimex_tv_confirm"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkInterruptDialog.dismiss();
                    updateNetCheckingStatus(false);
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }

                }
            });

            // Showing a dialog on a finishing activity fails, so in that case the dialog is only
            // logged.
            if (getActivity() != null && !getActivity().isFinishing()) {
                networkInterruptDialog.show();
            } else {
                TLog.e("Activity finished when network dialog is about to show.");
            }
        }
    }

    /**
     * The user's bubble is added to the list at once. The raw text then travels in a Message for
     * handleMsg to answer, so the reply always comes after the question.
     */
    private void whenUserSay(String msg) {
        ConversationMsg userMsg = ConversationHelper.getUserTextMsg(true, msg);
        updateChatList(userMsg);

        Message message = Message.obtain();
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_elva_bot");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_elva_root");
    }

    /**
     * The local reply is built first. The presenter is asked only when that reply says isBotStupid
     * and the network is up; in every other case the local reply is added after 800 ms. For
     * example, when offline, even a "stupid" reply is shown locally.
     */
    @Override
    protected void handleMsg(Message msg) {
        final String question = (String) msg.obj;
        final ElvaBotMsg botReply = ConversationHelper.getBotReply(question);

        boolean networkAvailable = mPresenter.isNetworkAvailable();
        if (botReply.isBotStupid() && networkAvailable) {
            mPresenter.askForAnswer(question);
        } else {
            rvMsgList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateChatList(botReply);
                }
            }, 800);
        }
    }

    @Override
    protected void initEventAndData(View rootView) {
        super.initEventAndData(rootView);

        // Records that the bot screen became visible each time its views are set up.
        StatisticHelper.whenBotVisible();

        llChecking = get("garrimex_ll_net_checking");
        ivChecking = get("garrimex_iv_checking");

        // faq alert
        rvFaqHintList = get("garrimex_rv_faq_alert");
        rvFaqHintList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Tapping a hint clears the hint list, sends the hint's text as if the user had typed it,
        // and counts it as a send-button click.
        mFaqAlertAdapter = new FaqAlertAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFaqAlertAdapter.clear();
                whenUserSay(((TextView) view).getText().toString());
                StatisticHelper.whenSendButtonClicked();
            }
        });

        rvFaqHintList.setAdapter(mFaqAlertAdapter);

        mAdapter.setOnClickedListener(new MessageListAdapter.OnClickedListenerWrapper() {
            @Override
            public void onUrlClicked(String url) {
                // The link opens only when validateNetwork passes, as a page-jump event carrying
                // the URL under "intent_url".
                if (mPresenter.validateNetwork()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_url", url);
                    EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
                }
            }

            @Override
            public void onActionClicked(String value) {
                whenUserSay(value);
            }

            @Override
            public void onFaqHelpfulClicked(boolean helpful, ElvaBotMsg msg) {
                // Besides marking the FAQ through the presenter, this records "1" for helpful or
                // "2" for not helpful with LogoutMqttHelper. Nothing happens when the network
                // check fails.
                if (mPresenter.validateNetwork()) {
                    mPresenter.markWhetherFaqHelpful(helpful, msg);
                    LogoutMqttHelper.updateType(helpful ? "1" : "2");
                }
            }

            @Override
            public void onFaqFeedbackClicked(ElvaBotMsg msg) {
                showAdviceAlert(msg);
            }

            @Override
            public void onFaqClicked(final ElvaBotMsg botMsg) {
                // The FAQ content id is the text after the first "?id=" in the corrected URL, with
                // "&isCustom=1" removed. For example, "…?id=42&isCustom=1" gives "42". A URL
                // without "?id=" skips the lookup but still opens the sheet.
                if (mPresenter.validateNetwork()
                        && botMsg != null
                        && botMsg.getBotUrl() != null) {
                    final String url = DomainSupportHelper.correctDomain(botMsg.getBotUrl().getUrlAddress());
                    String keyword = "?id=";
                    int index = TextUtils.indexOf(url, keyword);
                    if (index != -1) {
                        final String faqContentId = url.substring(index + keyword.length()).replace("&isCustom=1", "");
                        // The lookup runs through runAsync and is not awaited. The sheet opens
                        // straight away with the same botMsg, and the main and content ids are set
                        // on it only if the FAQ is found.
                        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
                            @Override
                            public void run() {
                                FaqContentEntity faqContent = FaqHelper.INSTANCE.getFaqById(faqContentId);
                                if (faqContent != null) {
                                    String faqId = faqContent.getFaqMainId();
                                    botMsg.setFaqMainId(faqId);
                                    botMsg.setFaqContentId(faqContentId);
                                }
                            }
                        });
                    }

                    final ElvaFaqBottomSheetEvent bottomSheetEvent = new ElvaFaqBottomSheetEvent(ElvaBotFragment.this, botMsg);

                    bottomSheetEvent.setOnBotFaqInteractionCallback(new ElvaFaqBottomSheetEvent.OnBotFaqInteractionCallback() {
                        @Override
                        public void onDialogDismissed() {
                            // The whole list is refreshed on dismissal, because the sheet may have
                            // changed the state of botMsg.
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onEvaluatedFaq(boolean helpful) {
                            mPresenter.markWhetherFaqHelpful(helpful, botMsg);
                        }
                    });
                    bottomSheetEvent.show(url);
                }
            }

            @Override
            public void onFormUrlClicked(long msgId, String url) {
                // The MQTT connection is started whenever it is down, even if the network check
                // below then fails and the form does not open.
                if (!MqttConfig.getInstance().isConnected()) {
                    mPresenter.prepareMqttConnection(mqttCallback);
                }

                if (mPresenter.validateNetwork()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_url", url);
                    EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
                    // After the form page opens, the type is set to "7" and a form event with code
                    // 2 is recorded for this message id.
                    LogoutMqttHelper.updateType("7");
                    StatisticHelper.whenFormEventHappened(msgId, 2);
                }
            }

            @Override
            public void onOrderInfoClicked(BotOrderInfo botOrderInfo) {
                if (mPresenter.validateNetwork()) {
                    SendingBillHelper.getInstance().readyToSelectBill(getContext(), botOrderInfo);
                }
            }
        });

        // In this mode the MQTT connection is started as soon as the views are ready. The other
        // mode connects in onResume instead.
        if (!isOperateBot) {
            mPresenter.prepareMqttConnection(mqttCallback);
        }
    }

    @Override
    public boolean isNetCheckingInProgress() {
        // Returns false before the views are looked up, because llChecking is still null then.
        return llChecking != null && llChecking.getVisibility() == View.VISIBLE;
    }

    /**
     * Marks the support action as having unread messages.
     */
    public void markSupportActionUnread() {
        ResponseMqttHelper.setHasUnreadMsg(true);
        if (isVisible()) {
            EventBus.getDefault().post(new SupportActionEvent(1001, 1007));
        }
    }

    /**
     * Returning false keeps the user on the screen. A running network check is handled first.
     * After that comes the resolved question, which needs the query enabled, no active ticket and
     * more than one list item. For example, a list with a single item leaves at once.
     */
    public boolean onBackPressed() {
        if (isNetCheckingInProgress()) {
            showNetworkInterruptDialog();
            return false;
        }

        if (CustomConfig.CustomerService.isBotResolveQueryEnable
                && !(ResponseMqttHelper.isTicketActive())
                && mAdapter != null && mAdapter.getItemCount() > 1) {
            EvaluateNewHelper.getInstance().askAboutIssueResolvedStatus(getContext(), null, new EvaluateNewHelper.OnConfirmResolveStatusListener() {
                @Override
                public void onConfirmResolve(boolean resolved) {
                    resolveType = resolved ? 1 : 2;
                    // The flag is a static config field, so setting it to false lets the replayed
                    // back press return true. It also stays false for later uses of this screen in
                    // the process.
                    CustomConfig.CustomerService.isBotResolveQueryEnable = false;
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the send button is handled here; clicks on any other view are ignored.
        if (view.getId() == ResResolver.getViewId("garrimex_btn_send")) {
            StatisticHelper.whenSendButtonClicked();
            whenUserSay(etInput.getText().toString());
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // The logout runs before super.onDestroy and passes resolveType, which is still -1 if
            // the question was never answered.
            mPresenter.logoutMqtt(false, resolveType);
        }
        super.onDestroy();
    }

    public void onFormSubmitted() {
        // The page jump with code 1008 is posted only while the fragment is visible.
        if (isVisible()) {
            EventBus.getDefault().post(new PageHoppingEvent(1008));
        }
    }

    @Override
    public void onMqttLogin(List<ConversationMsg> historyList) {
        // The base class handles the history first. After that, an active or rejected ticket makes
        // a visible bot screen jump with code 1008.
        super.onMqttLogin(historyList);
        if (isVisible() && (ResponseMqttHelper.isTicketActive() || ResponseMqttHelper.isTicketRejected())) {
            EventBus.getDefault().post(new PageHoppingEvent(1008));
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkState state) {
        // Losing the network is reported as an MQTT failure with a null argument. Any other state
        // starts a new connection attempt.
        if (state == NetworkState.NONE) {
            mqttCallback.onMqttFailure(null);
        } else {
            mPresenter.prepareMqttConnection(mqttCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In this mode a submitted form jumps straight to page 1008; otherwise the support action
        // is refreshed. In the other mode, the MQTT connection is only restarted when it is down.
        if (!isOperateBot) {
            if (ResponseMqttHelper.isFormSubmitted()) {
                EventBus.getDefault().post(new PageHoppingEvent(1008));
            } else {
                ResponseMqttHelper.updateElvaSupportActionStatus(isAlwaysShowSupportInElva);
            }
        } else {
            if (!MqttConfig.getInstance().isConnected()) {
                mPresenter.prepareMqttConnection(mqttCallback);
            }
        }
    }

    @Override
    protected void onTextChange(final CharSequence text) {
        // Blank input hides and clears the hints right away. For any other input, matching runs
        // through runAsync, and the visibility and the list are updated together via
        // runOnUiThread.
        if (TextUtils.isEmpty(text.toString().trim())) {
            rvFaqHintList.setVisibility(View.GONE);
            mFaqAlertAdapter.clear();
        } else {
            final ApiExecutor apiExecutor = ApiExecutorFactory.getHandlerExecutor();
            apiExecutor.runAsync(new Runnable() {
                @Override
                public void run() {
                    final List<String> faqs = mPresenter.getMatchedFaqListForAlert(String.valueOf(text));

                    apiExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty match hides the list; the adapter is still updated with the
                            // empty result.
                            rvFaqHintList.setVisibility(faqs.size() > 0 ? View.VISIBLE : View.GONE);
                            mFaqAlertAdapter.update(faqs, true);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void updateChatList(ConversationMsg msg) {
        // Every message goes to the base list first. A bot message is then also handed to the
        // presenter.
        super.updateChatList(msg);
        if (msg instanceof ElvaBotMsg) {
            ElvaBotMsg botMsg = (ElvaBotMsg) msg;
            mPresenter.handleBotMsg(botMsg);
        }
    }

    /**
     * Takes the status directly; the advice dialog calls this with STATUS_FAQ_FEEDBACK_SENT.
     */
    public void updateFAQFeedback(final String timeStamp, final int feedbackStatus, final String ticketId) {
        // Updates every FAQ entry whose timestamp string equals timeStamp, not only the first one.
        // A null timeStamp matches nothing.
        for (int i = 0; i < mAdapter.getDataList().size(); i++) {
            ConversationMsg msg = mAdapter.getDataList().get(i);

            if (msg.getMsgType() == ConversationMsg.TYPE_FAQ
                    && String.valueOf(msg.getTimeStamp()).equals(timeStamp)) {
                msg.setMsgStatus(feedbackStatus);
                msg.setFaqTicketId(ticketId);
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Uses the same timestamp match as the status overload. true sets STATUS_FAQ_HELPFUL and false
     * sets STATUS_FAQ_UNHELPFUL, and each match is refreshed on its own.
     */
    public void updateFAQFeedback(final String timeStamp, final boolean success, final String ticketId) {
        for (int i = 0; i < mAdapter.getDataList().size(); i++) {
            ConversationMsg msg = mAdapter.getDataList().get(i);

            if (msg.getMsgType() == ConversationMsg.TYPE_FAQ
                    && String.valueOf(msg.getTimeStamp()).equals(timeStamp)) {
                msg.setMsgStatus(success ? ConversationMsg.STATUS_FAQ_HELPFUL : ConversationMsg.STATUS_FAQ_UNHELPFUL);
                // 最后留下的一个 TicketId 可供 feedback 接口用
                msg.setFaqTicketId(ticketId);
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void updateNetCheckingStatus(boolean isTriggeredManually) {
        if (llChecking != null && ivChecking != null) {
            if (animator != null) {
                animator.cancel();
            }
            if (isTriggeredManually) {
                ((TextView) get("garrimex_tv_net_checking")).setText(ResResolver.getString("garrimex_network_checking"));
                llChecking.setVisibility(View.VISIBLE);

                // Rotates the icon from 0 to 360 degrees with a linear interpolator, so the speed
                // stays even across repeats.
                animator = ObjectAnimator.ofFloat(ivChecking, "rotation", 0, 360);
                animator.setDuration(1000);
                animator.setInterpolator(new LinearInterpolator());
                // The icon turns one full circle per 1000 ms until the check ends.
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.start();
            } else {
                llChecking.setVisibility(View.GONE);
            }
        }
    }
}
