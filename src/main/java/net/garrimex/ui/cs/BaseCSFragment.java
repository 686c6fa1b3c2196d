/*
 * Base class for chat pages. onCreateView inflates getLayout, then initEventAndData reads the
 * arguments, builds the presenter by reflection, wires the list, input and network banner, and
 * shows the default bot reply. The MQTT connection reports back through mqttCallback, network
 * changes arrive through networkReceiver, and server history comes through onMqttLogin, which
 * inserts it ahead of everything already shown. Subclasses supply the layout, the reply logic in
 * handleMsg and the network-check display.
 */
package net.garrimex.ui.cs;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import net.garrimex.core.net.monitor.NetworkState;
import net.garrimex.core.net.mqtt.config.MqttConfig;
import net.garrimex.data.logic.ElvaBotPresenter;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.helper.ElvaBotHelper;
import net.garrimex.ui.wrapper.TextWatcherWrapper;
import net.garrimex.utils.ResResolver;

/** A customer-service chat page. Its presenter is made from the type argument, with the page as its view. */
public abstract class BaseCSFragment<P extends ElvaBotPresenter> extends Fragment implements View.OnClickListener {

    protected P mPresenter;
    protected MessageListAdapter mAdapter;
    protected RecyclerView rvMsgList;
    protected EditText etInput;
    protected boolean isOperateBot;
    protected boolean isAlwaysShowSupportInElva;

    /**
     * Runs handleMsg on the main thread, whatever thread posts the Message.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    protected final MqttConfig.ConnectCallback mqttCallback = new MqttConfig.ConnectCallback() {
        @Override
        public void onMqttSuccess() {
            // Success hides the error banner and failure shows it; either way, the checking
            // display ends with false passed as isTriggeredManually.
            tvNetError.setVisibility(View.GONE);
            updateNetCheckingStatus(false);
        }

        @Override
        public void onMqttFailure(Throwable cause) {
            tvNetError.setVisibility(View.VISIBLE);
            updateNetCheckingStatus(false);
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for CONNECTIVITY_ACTION delivers the last sticky broadcast at once.
            // Skipping it means only later changes reach onNetworkStateChanged, as CONNECTED or
            // NONE from the presenter's check.
            if (!isInitialStickyBroadcast()) {
                onNetworkStateChanged(mPresenter.isNetworkAvailable() ? NetworkState.CONNECTED : NetworkState.NONE);
            }
        }
    };

    private View rootView;
    private View tvNetError;
    private boolean historyShown;

    protected abstract int getLayout();

    protected abstract int getLoadingTargetViewId();

    /** Works out the reply to the question in msg.obj. */
    protected abstract void handleMsg(Message msg);

    protected abstract void onTextChange(CharSequence text);

    public abstract boolean isNetCheckingInProgress();

    public abstract void onNetworkStateChanged(NetworkState state);

    public abstract void updateNetCheckingStatus(boolean isTriggeredManually);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resource lookups by name in get depend on this init running first.
        ResResolver.init(inflater.getContext());
        rootView = inflater.inflate(getLayout(), container, false);
        initEventAndData(rootView);
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T get(String name) {
        // Looks views up by resource name; because of the unchecked cast, a wrong target type
        // fails with ClassCastException at the caller.
        return (T) rootView.findViewById(ResResolver.getViewId(name));
    }

    @SuppressWarnings("unchecked")
    protected void initEventAndData(View rootView) {
        Bundle arguments = getArguments();
        // Without arguments, both flags stay false.
        if (arguments != null) {
            isOperateBot = arguments.getBoolean("isOperateBot");
            isAlwaysShowSupportInElva = arguments.getBoolean("isAlwaysShowSupportInElva");
        }
        try {
            // Reads P from the concrete class's generic superclass, so a page must directly extend
            // BaseCSFragment with a real presenter class as the type argument, or the cast fails.
            // P also needs a public constructor that takes a BaseCSFragment.
            Class<P> type = (Class<P>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // The presenter is built before the adapter and views exist, so its constructor must
            // not call back into the page's list or views.
            mPresenter = type.getConstructor(BaseCSFragment.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            // Reflection errors become an IllegalStateException, so the page fails to open rather
            // than running without a presenter.
            throw new IllegalStateException(e);
        }
        mAdapter = new MessageListAdapter(getContext());
        rvMsgList = get("garrimex_rv_msg_list");
        rvMsgList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMsgList.setAdapter(mAdapter);

        final View btnSend = get("garrimex_btn_send");
        btnSend.setOnClickListener(this);
        // Send starts disabled; the watcher enables it only when the trimmed input is non-empty,
        // so input of only spaces keeps it off.
        btnSend.setEnabled(false);
        etInput = get("garrimex_et_input");
        etInput.addTextChangedListener(new TextWatcherWrapper() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnSend.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                onTextChange(s);
            }
        });

        tvNetError = get("garrimex_tv_net_error");
        tvNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the check as manual before reconnecting; mqttCallback ends the check
                // either way.
                updateNetCheckingStatus(true);
                mPresenter.prepareMqttConnection(mqttCallback);
            }
        });
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The default reply becomes the first row; history from onMqttLogin is inserted above it
        // later.
        updateChatList(ElvaBotHelper.getDefaultReply());
    }

    public void updateChatList(ConversationMsg msg) {
        mAdapter.getDataList().add(msg);
        mAdapter.notifyDataSetChanged();
        // Scrolls to the new last row, at index size - 1.
        rvMsgList.scrollToPosition(mAdapter.getItemCount() - 1);
        if (!(msg instanceof ElvaBotMsg)) {
            // Clearing the user's input also fires the watcher, which disables send again.
            etInput.setText("");
        }
    }

    /** Shows the history that the server kept, before this visit's messages, once per page. */
    public void onMqttLogin(List<ConversationMsg> historyList) {
        // Only the first login adds history, so a reconnect from the error banner does not
        // duplicate it.
        if (!historyShown) {
            historyShown = true;
            mAdapter.getDataList().addAll(0, historyList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in initEventAndData, which runs on each onCreateView.
        getContext().unregisterReceiver(networkReceiver);
        super.onDestroyView();
    }
}
