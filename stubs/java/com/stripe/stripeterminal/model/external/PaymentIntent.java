// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.model.external;

import java.util.ArrayList;
import java.util.List;

public class PaymentIntent {

    private final String id;
    private final String clientSecret;
    public final PaymentIntentParameters parameters;
    private final List<Charge> charges = new ArrayList<>();
    // the card the reader collected, until the payment is processed
    public CardPresentDetails card;

    public PaymentIntent(String id, String clientSecret, PaymentIntentParameters parameters) {
        this.id = id;
        this.clientSecret = clientSecret;
        this.parameters = parameters;
    }

    public String getId() {
        return id;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public long getAmount() {
        return parameters.amount;
    }

    // a payment taken at a reader belongs to no invoice or customer
    public String getInvoice() {
        return null;
    }

    public String getCustomer() {
        return null;
    }

    public List<Charge> getCharges() {
        return charges;
    }
}
