// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.model.external;

public enum ConnectionStatus {
    NOT_CONNECTED, CONNECTING, CONNECTED
}
