// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.callable;

import com.stripe.stripeterminal.model.external.Reader;
import com.stripe.stripeterminal.model.external.TerminalException;

public interface ReaderCallback {
    void onSuccess(Reader reader);

    void onFailure(TerminalException e);
}
