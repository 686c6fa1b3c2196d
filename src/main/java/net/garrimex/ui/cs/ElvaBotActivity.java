/*
 * Hosts ElvaBotFragment full screen and turns bus events into navigation: opening a URL,
 * finishing, or showing an unread subtitle. It registers on the EventBus in onCreate and
 * unregisters in onDestroy.
 */
package net.garrimex.ui.cs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.SupportActionEvent;
import net.garrimex.ui.helper.ElvaBotHelper;
import net.garrimex.utils.ResResolver;

/** Hosts the support bot page; the Intent's extras are the page's arguments. */
public class ElvaBotActivity extends Activity implements EventBus.Subscriber {

    private ElvaBotFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResResolver.init(this);
        // The bot is set up before the fragment is created or restored.
        ElvaBotHelper.initBot(this);
        if (savedInstanceState == null) {
            fragment = ElvaBotFragment.newInstance(getIntent().getExtras());
            // commitNow attaches the fragment at once, so it exists before the rest of onCreate
            // runs.
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        } else {
            // After recreation the framework has already restored the fragment, so it is looked up
            // here rather than added a second time.
            fragment = (ElvaBotFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // The fragment decides: true lets the activity handle back as usual, and false keeps the
        // page open.
        if (fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof PageHoppingEvent) {
            PageHoppingEvent hop = (PageHoppingEvent) event;
            if (hop.getEventType() == 1009) {
                // Opens the "intent_url" string from the event's bundle with ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hop.getBundle().getString("intent_url"))));
            } else if (hop.getEventType() == 1008) {
                finish();
            }
        } else if (event instanceof SupportActionEvent && ((SupportActionEvent) event).getEventType() == 1001) {
            // State 1007 shows the unread subtitle; any other state clears it.
            boolean unread = ((SupportActionEvent) event).getState() == 1007;
            getActionBar().setSubtitle(unread ? ResResolver.getString("garrimex_unread") : null);
        }
    }
}
