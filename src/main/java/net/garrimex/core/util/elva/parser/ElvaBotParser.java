/*
 * Builds an ElvaBot from four inputs read in a fixed order: properties from set tags, splitters,
 * substitutions, then every AIML stream's categories. The three XML inputs go through the platform
 * pull parser, while each AIML file is read whole and scanned with a regex.
 */
package net.garrimex.core.util.elva.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.core.util.elva.ElvaBot;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElvaBotParser {

    /**
     * DOTALL lets pattern and template span lines; the template's inner markup is kept raw, so bot
     * tags survive for ElvaBot to fill.
     */
    private static final Pattern CATEGORY = Pattern.compile(
            "<category>\\s*<pattern>(.*?)</pattern>\\s*<template>(.*?)</template>\\s*</category>", Pattern.DOTALL);

    private final String appId;
    private final String language;

    public ElvaBotParser(String appId, String language) {
        this.appId = appId;
        this.language = language;
    }

    public ElvaBot parse(InputStream context, InputStream splitters, InputStream substitutions, InputStream[] aiml)
            throws IOException, XmlPullParserException {
        ElvaBot bot = new ElvaBot();
        // Set before the set tags are read, so a set tag named appId or language overrides these.
        bot.getContext().setProperty("appId", appId);
        bot.getContext().setProperty("language", language);
        // Each loop takes start tags of one name anywhere in its document, at any depth.
        for (XmlPullParser parser = open(context); next(parser, "set"); ) {
            bot.getContext().setProperty(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
        }
        for (XmlPullParser parser = open(splitters); next(parser, "splitter"); ) {
            bot.addSplitter(parser.getAttributeValue(null, "value"));
        }
        for (XmlPullParser parser = open(substitutions); next(parser, "substitute"); ) {
            bot.addSubstitution(parser.getAttributeValue(null, "find"), parser.getAttributeValue(null, "replace"));
        }
        for (InputStream file : aiml) {
            Matcher category = CATEGORY.matcher(read(file));
            while (category.find()) {
                bot.addCategory(category.group(1), category.group(2));
            }
        }
        return bot;
    }

    private static XmlPullParser open(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        return parser;
    }

    /** Moves to the next start tag of that name; false at the end of the document. */
    private static boolean next(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                return true;
            }
        }
        return false;
    }

    private static String read(InputStream in) throws IOException {
        // The \A delimiter makes the whole stream one token, and an empty stream gives empty text;
        // closing the Scanner also closes the AIML stream, while the other three inputs stay with
        // the caller.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String text = scanner.hasNext() ? scanner.next() : "";
            // Scanner keeps read errors to itself, so this rethrows one instead of returning
            // cut-off text.
            if (scanner.ioException() != null) {
                throw scanner.ioException();
            }
            return text;
        }
    }
}
