// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.model.external;

public class ReaderInputOptions {

    private final String[] options;

    public ReaderInputOptions(String... options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return String.join(" / ", options);
    }
}
