/*
 * Immutable order reference attached to a bot reply; the adapter shows name as a link and hands
 * the whole object to onOrderInfoClicked.
 */
package net.garrimex.data.model.cs.storyline;

public class BotOrderInfo {

    private final String id;
    private final String type;
    private final String name;
    private final String url;

    public BotOrderInfo(String id, String type, String name, String url) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
