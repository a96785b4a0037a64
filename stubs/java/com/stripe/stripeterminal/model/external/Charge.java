// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.model.external;

public class Charge {

    private final String status;
    private final String currency;
    private final Long applicationFeeAmount;
    private final PaymentMethodDetails paymentMethodDetails;

    public Charge(String status, String currency, Long applicationFeeAmount, CardPresentDetails card) {
        this.status = status;
        this.currency = currency;
        this.applicationFeeAmount = applicationFeeAmount;
        this.paymentMethodDetails = new PaymentMethodDetails(card);
    }

    public String getStatus() {
        return status;
    }

    public String getCurrency() {
        return currency;
    }

    public Long getApplicationFeeAmount() {
        return applicationFeeAmount;
    }

    public PaymentMethodDetails getPaymentMethodDetails() {
        return paymentMethodDetails;
    }
}
