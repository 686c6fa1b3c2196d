package net.garrimex.common;

public class Const {
    public static final String APP_ID = "ubermensch_android";
    /** The bot's language: the AIML folder shipped in assets. */
    public static final String CORRECT_LANGUAGE = "en";
}
