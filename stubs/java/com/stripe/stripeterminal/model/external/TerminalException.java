// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
package com.stripe.stripeterminal.model.external;

public class TerminalException extends Exception {

    public enum TerminalErrorCode {
        LOCATION_PERMISSION_MISSING, NO_READER_FOUND, CONNECTION_TOKEN_FAILED, NOT_CONNECTED_TO_READER,
        INVALID_REQUEST, NO_PAYMENT_METHOD
    }

    private final TerminalErrorCode errorCode;

    public TerminalException(TerminalErrorCode errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public TerminalErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
