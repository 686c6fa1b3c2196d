package net.garrimex.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;

import net.garrimex.data.model.cs.ElvaBotMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElvaBotHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetBot() throws Exception {
        Field bot = ElvaBotHelper.class.getDeclaredField("sBotInstance");
        bot.setAccessible(true);
        bot.set(null, null);
    }

    /** Checks the parts that the shipped categories give, on a local reply and on its raw response read back. */
    private static void assertParts(ElvaBotMsg msg, String text, int actions, String orderId, String formUrl, String tags) {
        assertEquals(text, msg.getBotMsg());
        assertEquals(actions, msg.isHasAction() ? msg.getActions().size() : 0);
        assertEquals(orderId, msg.isHasOrderInfo() ? msg.getBotOrderInfo().getId() : null);
        assertEquals(formUrl, msg.isHasFormUrl() ? msg.getBotFormUrl().getFormAddress() : null);
        StringBuilder names = new StringBuilder();
        for (int i = 0; msg.isHasTag() && i < msg.getBotTagList().size(); i++) {
            names.append(msg.getBotTagList().get(i).getTagId()).append(msg.getBotTagList().get(i).getTagName());
        }
        assertEquals(tags, names.toString());
    }

    @Test
    public void localBotAnswersFromTheShippedFiles() {
        ElvaBotHelper.initBot(app);
        ElvaBotMsg welcome = ElvaBotHelper.getDefaultReply();
        assertFalse(welcome.isBotStupid());
        assertParts(welcome, "Hi, I am Elva, the support bot. How can I help you?", 3, null, null, "");
        assertEquals("Report a bug", welcome.getActions().get(1));

        String[][] cases = {
                {"recharge DIDN'T arrive!!", "Sorry about that. Please pick the order that did not arrive.", "ord-1", null, ""},
                {"Hello. report a bug?", "Please tell us about the bug in this form.", null, "https://cs.torletia.example/form/bug", "7Bug8Gameplay"},
                {"I forgot my password", "Your account is kept by your Google or Facebook sign-in: sign in there again.", null, null, "3Account"},
        };
        for (String[] c : cases) {
            ElvaBotMsg local = ElvaBotHelper.getLocalReply(c[0]);
            assertFalse(c[0], local.isBotStupid());
            assertParts(local, c[1], 0, c[2], c[3], c[4]);
            assertParts((ElvaBotMsg) ElvaBotHelper.getMqttReply(local.getRawResponse()), c[1], 0, c[2], c[3], c[4]);
        }
        assertEquals("Check my order", ElvaBotHelper.getLocalReply("Recharge failed").getBotUrl().getUrlTitle());

        ElvaBotMsg unknown = ElvaBotHelper.getLocalReply("Where is the castle");
        assertTrue(unknown.isBotStupid());
        assertEquals("", unknown.getRawResponse());
    }

    @Test
    public void botStaysUnsetWithoutItsFiles() {
        File context = new File(app.getFilesDir(), "GarriMex/bot/context.xml");
        assertTrue(context.mkdirs());
        ElvaBotHelper.initBot(app);
        assertTrue(ElvaBotHelper.getDefaultReply().isBotStupid());
        assertEquals("", ElvaBotHelper.getLocalReply("Report a bug").getRawResponse());
    }

    @Test
    public void mqttReplyReadsEachPart() {
        ElvaBotMsg msg = (ElvaBotMsg) ElvaBotHelper.getMqttReply("{\"timeMillis\":42,\"msg\":\"Hi\",\"question\":\"q\","
                + "\"actions\":[{\"reply\":\"A\"},{\"reply\":\"\"}],\"template\":\"t\","
                + "\"url\":{\"title\":\"T\",\"content\":\"https://x.example\",\"orderInfo\":\"{\\\"id\\\":\\\"o9\\\"}\"},"
                + "\"tags\":[{\"tag\":{\"id\":1,\"name\":\"One\"}},{\"id\":2,\"name\":\"Two\"},{\"name\":\"none\"}],"
                + "\"alicekm\":{\"type\":\"faq\",\"id\":\"101\"}}");
        assertEquals(42, msg.getTimeStamp());
        assertParts(msg, "Hi", 2, "o9", null, "1One2Two");
        assertEquals("q", msg.getUserInput());
        assertEquals(5, msg.getMsgType());
        assertEquals(100, msg.getMsgStatus());
        assertEquals("101", msg.getFaqMainId());
        assertEquals("5", LogoutMqttHelper.getType());

        ElvaBotMsg wildcard = (ElvaBotMsg) ElvaBotHelper.getMqttReply("{\"msg\":\"?\",\"alicekm\":{\"type\":\"wildcard\"}}", true);
        assertTrue(wildcard.isBotStupid());
        assertNull(wildcard.getRawResponse());
        assertEquals("3", LogoutMqttHelper.getType());

        ElvaBotMsg bad = (ElvaBotMsg) ElvaBotHelper.getMqttReply("not json");
        assertNull(bad.getBotMsg());
        assertEquals("not json", bad.getRawResponse());
    }
}
