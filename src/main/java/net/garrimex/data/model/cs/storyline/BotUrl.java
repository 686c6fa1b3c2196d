/*
 * Immutable link: the adapter shows urlTitle and opens urlAddress, except on FAQ messages, where a
 * click reports the message instead.
 */
package net.garrimex.data.model.cs.storyline;

public class BotUrl {

    private final String urlTitle;
    private final String urlAddress;

    public BotUrl(String urlTitle, String urlAddress) {
        this.urlTitle = urlTitle;
        this.urlAddress = urlAddress;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public String getUrlAddress() {
        return urlAddress;
    }
}
