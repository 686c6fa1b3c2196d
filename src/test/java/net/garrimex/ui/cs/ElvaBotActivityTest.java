/*
 * Drives the support bot page against the test customer-service server: chat replies, links, forms
 * and orders, FAQ ratings and feedback, leaving the page, and how the page reacts to server flags
 * and network loss. One server runs for the whole class. Before each test its flags are reset, and
 * after each test the shared MQTT client is disconnected. Helpers find views by text or resource
 * name, type into the input and run the main looper so replies reach the screen.
 */
package net.garrimex.ui.cs;

import static net.garrimex.core.net.mqtt.config.MqttConfigTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torletia.znb.ubermensch.AppStart;

import java.time.Duration;
import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.net.mqtt.config.MqttConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.CustomerServiceServer;

@RunWith(RobolectricTestRunner.class)
public class ElvaBotActivityTest {

    private static CustomerServiceServer server;
    private ActivityController<ElvaBotActivity> page;

    @Before
    public void startServer() throws Exception {
        // The server is static and started only once, so the messages it has received carry across
        // tests, which is why lastReceived takes the newest one.
        if (server == null) {
            server = CustomerServiceServer.start(RuntimeEnvironment.getApplication());
        }
        server.ticketActive = server.formSubmitted = server.hasUnreadMsg = false;
        // The tests expect the bot's resolve question to be turned on.
        CustomConfig.CustomerService.isBotResolveQueryEnable = true;
    }

    @After
    public void closeLink() {
        MqttConfig.getInstance().disconnect();
    }

    private void open() throws Exception {
        page = Robolectric.buildActivity(ElvaBotActivity.class).setup();
        // The page can only be used once its MQTT link is up.
        waitFor(() -> MqttConfig.getInstance().isConnected());
    }

    private View screen() {
        return page.get().getWindow().getDecorView();
    }

    private List<String> texts() {
        // Running pending main-thread work first makes the collected texts current.
        shadowOf(Looper.getMainLooper()).idle();
        return AppStart.texts(screen());
    }

    private void waitForText(String text) throws Exception {
        waitFor(() -> texts().contains(text));
    }

    /** Taps the last visible TextView with that text under root. */
    private static boolean tap(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Children are tried from last to first, so when several views match, the last one in view
        // order is tapped.
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        // performClick returns false when the view has no click listener, so tapping plain text
        // counts as a failed tap.
        return root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.performClick();
    }

    /** Taps, then lets the bot's reply, 800 ms later, show. */
    private void tap(String text) {
        assertTrue(text, tap(screen(), text));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private void type(String text) {
        ((EditText) screen().findViewById(id("garrimex_et_input"))).setText(text);
    }

    private void send(String text) {
        type(text);
        tap("Send");
    }

    private int id(String name) {
        return page.get().getResources().getIdentifier(name, "id", page.get().getPackageName());
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = page.get().getSystemService(ConnectivityManager.class);
        // No active network info means offline, and the connectivity broadcast makes the page
        // check the network again.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        page.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The network goes; the page offers a check, which the user starts. Returns its overlay. */
    private View loseNetworkAndCheck() {
        setNetwork(false);
        assertTrue(screen().findViewById(id("garrimex_tv_net_error")).performClick());
        return screen().findViewById(id("garrimex_ll_net_checking"));
    }

    private JSONObject lastReceived(String type) throws Exception {
        // Waits until the server has received at least one message of that type, then returns the
        // newest.
        waitFor(() -> !server.received(type).isEmpty());
        List<JSONObject> received = server.received(type);
        return received.get(received.size() - 1);
    }

    @Test
    public void chatAnswersLocallyThenFromTheServer() throws Exception {
        open();
        assertTrue(texts().contains("Hi, I am Elva, the support bot. How can I help you?"));
        // Send starts disabled while the input is empty.
        assertFalse(screen().findViewById(id("garrimex_btn_send")).isEnabled());

        tap("Report a bug");
        assertTrue(texts().containsAll(List.of("Report a bug", "Please tell us about the bug in this form.", "#Bug #Gameplay")));

        // Typing LINK my still shows the suggestion despite the case difference, and a lone space
        // clears the suggestions.
        type("LINK my");
        waitForText("How do I link my account?");
        type(" ");
        assertFalse(texts().contains("How do I link my account?"));
        type("cheater");
        waitForText("How do I report a cheater?");
        tap("How do I report a cheater?");
        waitForText("Helpful");

        // A question with no local answer goes to the server, whose answer repeats the question.
        send("Where is the castle");
        waitForText("Thanks, a support agent has your question \"Where is the castle\" and will answer here.");

        // Offline, a question of the same kind gets the local fallback answer instead.
        setNetwork(false);
        send("Where is the tower");
        assertTrue(texts().contains("I am not sure I understand."));
    }

    @Test
    public void linksFormsAndOrdersGoThroughTheHost() throws Exception {
        open();
        send("Recharge failed");
        // A link reply opens through an intent the host starts. Picking an order asks for
        // confirmation, and Yes publishes the order.
        tap("Check my order");
        assertEquals("https://cs.torletia.example/order", shadowOf(page.get()).getNextStartedActivity().getDataString());
        tap("Gems pack");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("ord-1", lastReceived("order").getString("id"));

        tap("Report a bug");
        tap("Bug report");
        assertEquals("https://cs.torletia.example/form/bug", shadowOf(page.get()).getNextStartedActivity().getDataString());
        // Opening the form is reported as a stat with formEvent 2.
        waitFor(() -> server.received("stat").stream().anyMatch(stat -> stat.optInt("formEvent") == 2));
    }

    @Test
    public void faqAnswersAreRatedAndGetFeedback() throws Exception {
        open();
        send("How do I recharge gems?");
        waitForText("Helpful");
        // Rating an answer helpful shows a note and sends faqMark with helpful set to true.
        tap("Helpful");
        waitForText("You found this helpful.");
        assertTrue(lastReceived("faqMark").getBoolean("helpful"));

        type("link");
        waitForText("How do I link my account?");
        tap("How do I link my account?");
        waitForText("Not helpful");
        // Tapping the answered question again opens its FAQ page in a dialog; the WebView is the
        // first child of the content view's first child.
        tap("How do I link my account?");
        Dialog sheet = ShadowDialog.getLatestDialog();
        WebView faqPage = (WebView) ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("https://cs.torletia.example/faq?id=1002&isCustom=1", shadowOf(faqPage).getLastLoadedUrl());
        // Not helpful in that dialog leads to the feedback prompt.
        assertTrue(tap(sheet.getWindow().getDecorView(), "Not helpful"));
        waitForText("Tell us what was missing");
        tap("Tell us what was missing");

        Dialog advice = ShadowDialog.getLatestDialog();
        View confirm = advice.findViewById(id("garrimex_tv_confirm"));
        EditText feedback = advice.findViewById(id("garrimex_et_feedback"));
        feedback.setText("  ");
        // Blank feedback keeps confirm disabled, while real text enables it and is sent to the
        // server.
        assertFalse(confirm.isEnabled());
        feedback.setText("It did not say where Account is");
        confirm.performClick();
        assertEquals("It did not say where Account is", lastReceived("feedback").getString("feedback"));
        assertTrue(texts().contains("Thanks for your feedback."));
    }

    @Test
    public void leavingAsksIfResolvedAndLogsOut() throws Exception {
        open();
        tap("Report a bug");
        // Back asks whether the issue is resolved. Yes finishes the page, and destroying it sends
        // logout with resolveType 1.
        page.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().isFinishing());
        page.destroy();
        assertEquals(1, lastReceived("logout").getInt("resolveType"));

        // The next visit shows what the server kept of this one.
        open();
        waitForText("Please tell us about the bug in this form.");
    }

    @Test
    public void hostFollowsTheServerAndTheNetwork() throws Exception {
        // An unread message at login shows as the action bar subtitle.
        server.hasUnreadMsg = true;
        open();
        waitFor(() -> "New reply from support".equals(String.valueOf(page.get().getActionBar().getSubtitle())));

        int logins = server.received("login").size();
        // Losing the network and starting the check shows the overlay until the check ends, and
        // the network coming back leads to two more logins.
        View checking = loseNetworkAndCheck();
        assertEquals(View.VISIBLE, checking.getVisibility());
        waitFor(() -> checking.getVisibility() == View.GONE);
        setNetwork(true);
        waitFor(() -> server.received("login").size() == logins + 2);

        // Leaving while offline shows a dialog, and Yes finishes the page.
        loseNetworkAndCheck();
        page.get().onBackPressed();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        assertTrue(page.get().isFinishing());
        setNetwork(true);

        // With an active ticket at login, the page closes itself.
        server.ticketActive = true;
        open();
        waitFor(() -> page.get().isFinishing());
        server.ticketActive = false;

        // With a submitted form the page stays open at first, then closes after a pause and
        // resume.
        server.formSubmitted = true;
        open();
        waitFor(() -> !page.get().isFinishing() && server.received("login").size() > logins + 4);
        page.pause().resume();
        waitFor(() -> page.get().isFinishing());
    }
}
