// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.model.external;

public class PaymentIntentParameters {

    public final long amount;
    public final String currency;
    public final Long applicationFeeAmount;
    public final String statementDescriptor;
    public final String onBehalfOf;
    public final String transferDataDestination;

    private PaymentIntentParameters(Builder b) {
        amount = b.amount;
        currency = b.currency;
        applicationFeeAmount = b.applicationFeeAmount;
        statementDescriptor = b.statementDescriptor;
        onBehalfOf = b.onBehalfOf;
        transferDataDestination = b.transferDataDestination;
    }

    public static class Builder {
        private long amount;
        private String currency;
        private Long applicationFeeAmount;
        private String statementDescriptor;
        private String onBehalfOf;
        private String transferDataDestination;

        public Builder setAmount(long amount) {
            this.amount = amount;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setApplicationFeeAmount(long applicationFeeAmount) {
            this.applicationFeeAmount = applicationFeeAmount;
            return this;
        }

        public Builder setStatementDescriptor(String statementDescriptor) {
            this.statementDescriptor = statementDescriptor;
            return this;
        }

        public Builder setOnBehalfOf(String onBehalfOf) {
            this.onBehalfOf = onBehalfOf;
            return this;
        }

        public Builder setTransferDataDestination(String transferDataDestination) {
            this.transferDataDestination = transferDataDestination;
            return this;
        }

        public PaymentIntentParameters build() {
            return new PaymentIntentParameters(this);
        }
    }
}
