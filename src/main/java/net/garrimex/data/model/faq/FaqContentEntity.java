/*
 * Immutable record that ties a FAQ's title to its main id and content id, all set once in the
 * constructor.
 */
package net.garrimex.data.model.faq;

public class FaqContentEntity {

    private final String faqMainId;
    private final String contentId;
    private final String title;

    public FaqContentEntity(String faqMainId, String contentId, String title) {
        this.faqMainId = faqMainId;
        this.contentId = contentId;
        this.title = title;
    }

    public String getFaqMainId() {
        return faqMainId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }
}
