// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.callable;

import com.stripe.stripeterminal.model.external.ReaderDisplayMessage;
import com.stripe.stripeterminal.model.external.ReaderInputOptions;

public interface ReaderDisplayListener {
    void onRequestReaderInput(ReaderInputOptions options);

    void onRequestReaderDisplayMessage(ReaderDisplayMessage message);
}
