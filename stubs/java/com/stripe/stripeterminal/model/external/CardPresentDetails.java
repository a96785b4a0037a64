// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.model.external;

public class CardPresentDetails {

    private final String brand;
    private final String last4;
    private final String cardholderName;

    public CardPresentDetails(String brand, String last4, String cardholderName) {
        this.brand = brand;
        this.last4 = last4;
        this.cardholderName = cardholderName;
    }

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }

    public String getCardholderName() {
        return cardholderName;
    }
}
