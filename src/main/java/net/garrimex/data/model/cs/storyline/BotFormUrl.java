/*
 * Immutable link to a form: the adapter shows formTitle and, on click, passes formAddress together
 * with the message timestamp to onFormUrlClicked.
 */
package net.garrimex.data.model.cs.storyline;

public class BotFormUrl {

    private final String formTitle;
    private final String formAddress;
    private final String formType;

    public BotFormUrl(String formTitle, String formAddress, String formType) {
        this.formTitle = formTitle;
        this.formAddress = formAddress;
        this.formType = formType;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getFormAddress() {
        return formAddress;
    }

    public String getFormType() {
        return formType;
    }
}
