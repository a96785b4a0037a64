// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.callable;

import com.stripe.stripeterminal.model.external.ConnectionStatus;
import com.stripe.stripeterminal.model.external.PaymentStatus;
import com.stripe.stripeterminal.model.external.Reader;
import com.stripe.stripeterminal.model.external.ReaderEvent;

public interface TerminalListener {
    void onUnexpectedReaderDisconnect(Reader reader);

    void onReportReaderEvent(ReaderEvent event);

    void onReportLowBatteryWarning();

    void onPaymentStatusChange(PaymentStatus status);

    void onConnectionStatusChange(ConnectionStatus status);
}
