/*
 * Tests, under Robolectric, how ElvaBotHelper answers from its bundled bot files and how it parses
 * raw bot JSON into an ElvaBotMsg. Before each test the helper's static sBotInstance is cleared
 * through reflection. This keeps a bot loaded by initBot in one test from carrying over into the
 * next. The local-reply test feeds each reply's raw response back through getMqttReply and expects
 * the same parts, which ties the two parsing paths together. The other tests cover a bot whose
 * context file path is a directory, and field-by-field JSON parsing, including input that is not
 * JSON.
 */
package net.garrimex.ui.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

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
        // The field is static, which is why set(null, null) works with a null target; without this
        // reset the next test would start with the previous test's bot.
        Field bot = ElvaBotHelper.class.getDeclaredField("sBotInstance");
        bot.setAccessible(true);
        bot.set(null, null);
    }

    /** The parts that the shipped categories give, on a local reply and on its raw response read back. */
    private static void assertParts(ElvaBotMsg msg, String... parts) {
        StringBuilder tags = new StringBuilder();
        // isHasTag is checked before the list is read, so a message without tags appends nothing
        // and the tag part stays "", as the expected rows show.
        for (int i = 0; msg.isHasTag() && i < msg.getBotTagList().size(); i++) {
            tags.append(msg.getBotTagList().get(i).getTagId()).append(msg.getBotTagList().get(i).getTagName());
        }
        // Parts are compared in this order: text, actions, order id, form address, tags.
        // String.valueOf turns absent actions into the string "null", which is why the rows below
        // expect "null" there rather than null.
        assertArrayEquals(parts, new String[]{msg.getBotMsg(), String.valueOf(msg.isHasAction() ? msg.getActions() : null),
                msg.isHasOrderInfo() ? msg.getBotOrderInfo().getId() : null,
                msg.isHasFormUrl() ? msg.getBotFormUrl().getFormAddress() : null, tags.toString()});
    }

    @Test
    public void localBotAnswersFromTheShippedFiles() {
        ElvaBotHelper.initBot(app);
        // The expected default reply; its actions print as a list's toString, with three entries.
        String[] welcome = {"Hi, I am Elva, the support bot. How can I help you?",
                "[Recharge did not arrive, Report a bug, Contact support]", null, null, ""};
        assertParts(ElvaBotHelper.getDefaultReply(), welcome);

        // Each row is an input followed by its five expected parts, and a one-element row expects
        // the welcome reply. The inputs differ in case, punctuation and extra words, and the test
        // expects them to match all the same.
        String[][] cases = {
                {"DEFAULTWELCOMETEXT"},
                {"recharge DIDN'T arrive!!", "Sorry about that. Please pick the order that did not arrive.", "null", "ord-1", null, ""},
                {"Hello. report a bug?", "Please tell us about the bug in this form.", "null", null, "https://cs.torletia.example/form/bug", "7Bug8Gameplay"},
        };
        for (String[] c : cases) {
            // For a six-element row, copyOfRange(c, 1, 6) drops the input and keeps the five
            // expected parts.
            String[] parts = c.length == 1 ? welcome : Arrays.copyOfRange(c, 1, c.length);
            ElvaBotMsg local = ElvaBotHelper.getLocalReply(c[0]);
            assertFalse(c[0], local.isBotStupid());
            assertParts(local, parts);
            // Reading the raw response back must give the same parts, so a local reply and a
            // remote reply built from the same text agree.
            assertParts((ElvaBotMsg) ElvaBotHelper.getMqttReply(local.getRawResponse()), parts);
        }
        // "RECHARGE *" wins over the lone "*".
        assertEquals("Check my order", ElvaBotHelper.getLocalReply("Recharge failed").getBotUrl().getUrlTitle());

        // Input that no category covers gives a bot-stupid reply whose raw response is "" rather
        // than null.
        ElvaBotMsg unknown = ElvaBotHelper.getLocalReply("Where is the castle");
        assertTrue(unknown.isBotStupid());
        assertEquals("", unknown.getRawResponse());
    }

    @Test
    public void botStaysUnsetWithoutItsFiles() {
        // mkdirs makes context.xml a folder, so it cannot be read as the bot's file; the test
        // expects initBot to leave no bot, so even a known input gets no raw response.
        File context = new File(app.getFilesDir(), "GarriMex/bot/context.xml");
        assertTrue(context.mkdirs());
        ElvaBotHelper.initBot(app);
        assertTrue(ElvaBotHelper.getDefaultReply().isBotStupid());
        assertEquals("", ElvaBotHelper.getLocalReply("Report a bug").getRawResponse());
    }

    @Test
    public void mqttReplyReadsEachPart() {
        // The tags mix a nested {"tag":{…}} entry, a flat entry and one with no id. Only the first
        // two show up in "1One2Two", so the third is expected to be dropped. The empty reply gives
        // the blank item in "[A, ]", and orderInfo is itself a JSON string holding the order id.
        ElvaBotMsg msg = (ElvaBotMsg) ElvaBotHelper.getMqttReply("{\"timeMillis\":42,\"msg\":\"Hi\",\"question\":\"q\","
                + "\"actions\":[{\"reply\":\"A\"},{\"reply\":\"\"}],\"template\":\"t\","
                + "\"url\":{\"title\":\"T\",\"content\":\"https://x.example\",\"orderInfo\":\"{\\\"id\\\":\\\"o9\\\"}\"},"
                + "\"tags\":[{\"tag\":{\"id\":1,\"name\":\"One\"}},{\"id\":2,\"name\":\"Two\"},{\"name\":\"none\"}],"
                + "\"alicekm\":{\"type\":\"faq\",\"id\":\"101\"}}");
        assertEquals(42, msg.getTimeStamp());
        assertParts(msg, "Hi", "[A, ]", "o9", null, "1One2Two");
        assertEquals("q", msg.getUserInput());
        // Parsing also sets LogoutMqttHelper's static type, and the wildcard reply below leaves a
        // different value there.
        assertEquals(5, msg.getMsgType());
        assertEquals(100, msg.getMsgStatus());
        assertEquals("101", msg.getFaqMainId());
        assertEquals("5", LogoutMqttHelper.getType());

        // With the two-argument call and a wildcard alicekm type, the reply is bot-stupid with a
        // null raw response, unlike the local unknown case, which gives "".
        ElvaBotMsg wildcard = (ElvaBotMsg) ElvaBotHelper.getMqttReply("{\"msg\":\"?\",\"alicekm\":{\"type\":\"wildcard\"}}", true);
        assertTrue(wildcard.isBotStupid());
        assertNull(wildcard.getRawResponse());
        assertEquals("3", LogoutMqttHelper.getType());

        // Unparseable input still yields a message, with no text and the original string kept as
        // its raw response.
        ElvaBotMsg bad = (ElvaBotMsg) ElvaBotHelper.getMqttReply("not json");
        assertNull(bad.getBotMsg());
        assertEquals("not json", bad.getRawResponse());
    }
}
