/*
 * Keeps categories as two parallel lists, token arrays and templates, filled by addCategory in
 * load order. respondXml applies the substitutions, splits the text at any splitter, normalises
 * each sentence and uses bestMatch to pick the most specific category matching all its words, then
 * fills bot tags from the Context and writes the exchange there.
 */
package net.garrimex.core.util.elva;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.core.util.logger.GarriMexLogger;

/**
 * A small AIML bot: it normalises the input and answers with the template of the best matching
 * category, as XML text.
 */
public class ElvaBot {

    private static final Pattern BOT_PROPERTY = Pattern.compile("<bot\\s+name=\"([^\"]*)\"\\s*/>");

    private final Context context = new Context();
    private final List<String[]> patterns = new ArrayList<>();
    private final List<String> templates = new ArrayList<>();
    private final Map<String, String> substitutions = new LinkedHashMap<>();
    private final StringBuilder splitters = new StringBuilder();

    public Context getContext() {
        return context;
    }

    public void addSplitter(String splitter) {
        splitters.append(splitters.length() == 0 ? "" : "|").append(Pattern.quote(splitter));
    }

    public void addSubstitution(String find, String replace) {
        // Substitutions run in insertion order, each on the result of those before; adding the
        // same find again changes its replacement but not its position.
        substitutions.put(find, replace);
    }

    public void addCategory(String pattern, String template) {
        patterns.add(pattern.trim().toUpperCase(Locale.ROOT).split("\\s+"));
        templates.add(template.trim());
    }

    /**
     * The template answering the first sentence that a category other than the lone "*" matches;
     * else the catch-all's, else "".
     */
    public String respondXml(String input) {
        String text = input;
        for (Map.Entry<String, String> substitution : substitutions.entrySet()) {
            // Case-insensitive and whole-word: the find must not touch a letter, digit or
            // apostrophe; find "u" with "you" turns "can u help" into "can you help" but leaves
            // "u's".
            text = text.replaceAll("(?i)(?<![\\p{L}\\p{N}'])" + Pattern.quote(substitution.getKey()) + "(?![\\p{L}\\p{N}'])",
                    Matcher.quoteReplacement(substitution.getValue()));
        }
        String reply = "";
        for (String sentence : splitters.length() == 0 ? new String[]{text} : text.split(splitters.toString())) {
            // Every character that is not a letter, digit or whitespace becomes a space; for
            // example "Hi, there!" gives "HI  THERE", split into HI and THERE.
            String normalised = sentence.toUpperCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}\\s]", " ").trim();
            int match = normalised.isEmpty() ? -1 : bestMatch(normalised.split("\\s+"));
            if (match >= 0) {
                reply = templates.get(match);
                // A match on the lone "*" is only a fallback and the search goes on, so a later
                // specific match replaces it; a lone "_" ends the search.
                if (!isCatchAll(patterns.get(match))) {
                    break;
                }
            }
        }
        reply = fillProperties(reply);
        // The exchange is written with the raw input, before substitution.
        context.write(input, reply);
        return reply;
    }

    private String fillProperties(String template) {
        Matcher matcher = BOT_PROPERTY.matcher(template);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            // Unknown property names become empty text; quoteReplacement keeps $ and \ in values
            // literal.
            matcher.appendReplacement(filled, Matcher.quoteReplacement(context.getProperty(matcher.group(1))));
        }
        return matcher.appendTail(filled).toString();
    }

    private static boolean isCatchAll(String[] pattern) {
        return pattern.length == 1 && "*".equals(pattern[0]);
    }

    private int bestMatch(String[] words) {
        int best = -1;
        for (int i = 0; i < patterns.size(); i++) {
            // Strictly smaller only, so among equally specific patterns the one added first wins.
            if (matches(patterns.get(i), 0, words, 0) && (best < 0 || compare(patterns.get(i), patterns.get(best)) < 0)) {
                best = i;
            }
        }
        return best;
    }

    /** "*" and "_" take one or more words; every other token is a word that must match. */
    private static boolean matches(String[] pattern, int p, String[] words, int w) {
        if (p == pattern.length) {
            return w == words.length;
        }
        if (rank(pattern[p]) != 1) {
            // A wildcard tries the shortest span first; [HELLO, *] against HELLO THERE BOB lets *
            // try THERE, then THERE BOB, which ends both arrays together.
            for (int end = w + 1; end <= words.length; end++) {
                if (matches(pattern, p + 1, words, end)) {
                    return true;
                }
            }
            return false;
        }
        return w < words.length && pattern[p].equals(words[w]) && matches(pattern, p + 1, words, w + 1);
    }

    /** AIML order: "_" before a word before "*", token by token; the longer pattern is the more specific. */
    private static int compare(String[] a, String[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int diff = rank(a[i]) - rank(b[i]);
            if (diff != 0) {
                return diff;
            }
        }
        // A negative result means a is more specific: [HELLO, *] against [*] gives 1 - 2 = -1 at
        // the first token, and [HI, THERE] against [HI] gives 1 - 2 = -1 from the lengths.
        return b.length - a.length;
    }

    private static int rank(String token) {
        return "_".equals(token) ? 0 : "*".equals(token) ? 2 : 1;
    }

    /** The bot's properties, and where each exchange is written when a stream is set. */
    public static class Context {

        private final Map<String, String> properties = new HashMap<>();
        private OutputStream output;

        public void setProperty(String name, String value) {
            properties.put(name, value);
        }

        public String getProperty(String name) {
            String value = properties.get(name);
            return value == null ? "" : value;
        }

        public void outputStream(OutputStream output) {
            this.output = output;
        }

        void write(String input, String reply) {
            if (output == null) {
                return;
            }
            try {
                // Each exchange is "> " plus the input on one line and the reply on the next; a
                // failed write is logged, not thrown.
                output.write(("> " + input + "\n" + reply + "\n").getBytes(StandardCharsets.UTF_8));
                output.flush();
            } catch (IOException e) {
                GarriMexLogger.error("ElvaBot output", e);
            }
        }
    }
}
