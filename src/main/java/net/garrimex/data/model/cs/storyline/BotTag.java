/*
 * Immutable tag; the adapter shows tagName after a '#' and joins a reply's tags with spaces.
 */
package net.garrimex.data.model.cs.storyline;

public class BotTag {

    private final int tagId;
    private final String tagName;

    public BotTag(int tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
