// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.callable;

import com.stripe.stripeterminal.model.external.ConnectionTokenException;

public interface ConnectionTokenCallback {
    void onSuccess(String token);

    void onFailure(ConnectionTokenException e);
}
