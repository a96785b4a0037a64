// Stand-in for the Stripe Terminal SDK (the card reader and Stripe's service), which no registry here serves.
// One Terminal per process; the only reader it finds is the simulated one, which reads the simulated card.
package com.stripe.stripeterminal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.stripe.stripeterminal.callable.Callback;
import com.stripe.stripeterminal.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.callable.DiscoveryListener;
import com.stripe.stripeterminal.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.callable.ReaderCallback;
import com.stripe.stripeterminal.callable.ReaderDisplayListener;
import com.stripe.stripeterminal.callable.TerminalListener;
import com.stripe.stripeterminal.log.LogLevel;
import com.stripe.stripeterminal.model.external.CardPresentDetails;
import com.stripe.stripeterminal.model.external.Charge;
import com.stripe.stripeterminal.model.external.ConnectionStatus;
import com.stripe.stripeterminal.model.external.ConnectionTokenException;
import com.stripe.stripeterminal.model.external.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.external.PaymentIntent;
import com.stripe.stripeterminal.model.external.PaymentIntentParameters;
import com.stripe.stripeterminal.model.external.PaymentStatus;
import com.stripe.stripeterminal.model.external.Reader;
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage;
import com.stripe.stripeterminal.model.external.ReaderEvent;
import com.stripe.stripeterminal.model.external.ReaderInputOptions;
import com.stripe.stripeterminal.model.external.TerminalException;
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Terminal {

    private static final CardPresentDetails SIMULATED_CARD = new CardPresentDetails("visa", "4242", "SIMULATED CARDHOLDER");
    private static Terminal instance;

    private final ConnectionTokenProvider tokenProvider;
    private final TerminalListener listener;
    private final Map<String, PaymentIntent> intentsBySecret = new HashMap<>();
    private Callback discoveryCallback;
    private Reader connectedReader;
    private ConnectionStatus connectionStatus = ConnectionStatus.NOT_CONNECTED;

    private Terminal(ConnectionTokenProvider tokenProvider, TerminalListener listener) {
        this.tokenProvider = tokenProvider;
        this.listener = listener;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void initTerminal(Context context, LogLevel logLevel, ConnectionTokenProvider tokenProvider,
                                    TerminalListener listener) throws TerminalException {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new TerminalException(TerminalErrorCode.LOCATION_PERMISSION_MISSING,
                    "Readers can only be used with the location permission granted");
        }
        instance = new Terminal(tokenProvider, listener);
    }

    public static Terminal getInstance() {
        if (instance == null) {
            throw new IllegalStateException("initTerminal must be called before getInstance");
        }
        return instance;
    }

    public Reader getConnectedReader() {
        return connectedReader;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    private void setConnectionStatus(ConnectionStatus status) {
        connectionStatus = status;
        listener.onConnectionStatusChange(status);
    }

    /**
     * Unlike the SDK, which scans for nearby readers, this stub fails at once when discovery is
     * not simulated. Otherwise it reports one made-up reader.
     */
    public void discoverReaders(DiscoveryConfiguration config, DiscoveryListener discoveryListener, Callback callback) {
        // the scan reports the readers found so far: none when it starts
        discoveryListener.onUpdateDiscoveredReaders(Collections.emptyList());
        if (!config.isSimulated) {
            callback.onFailure(new TerminalException(TerminalErrorCode.NO_READER_FOUND,
                    "No " + config.deviceType + " reader was found near this device"));
            return;
        }
        discoveryCallback = callback;
        discoveryListener.onUpdateDiscoveredReaders(
                Collections.singletonList(new Reader(config.deviceType + "-SIMULATED")));
    }

    /**
     * Connecting here only fetches a connection token and makes no link to any reader, unlike the
     * SDK.
     */
    public void connectReader(Reader reader, ReaderCallback callback) {
        setConnectionStatus(ConnectionStatus.CONNECTING);
        tokenProvider.fetchConnectionToken(new ConnectionTokenCallback() {
            @Override
            public void onSuccess(String token) {
                connectedReader = reader;
                setConnectionStatus(ConnectionStatus.CONNECTED);
                // connecting ends the discovery
                Callback discovery = discoveryCallback;
                discoveryCallback = null;
                if (discovery != null) {
                    discovery.onSuccess();
                }
                callback.onSuccess(reader);
            }

            @Override
            public void onFailure(ConnectionTokenException e) {
                setConnectionStatus(ConnectionStatus.NOT_CONNECTED);
                callback.onFailure(new TerminalException(TerminalErrorCode.CONNECTION_TOKEN_FAILED, e.getMessage()));
            }
        });
    }

    /**
     * The SDK creates the intent through Stripe's API. This stub makes random ids locally and
     * keeps the intents only in memory.
     */
    public void createPaymentIntent(PaymentIntentParameters params, PaymentIntentCallback callback) {
        if (params.amount <= 0 || params.currency == null || params.currency.isEmpty()) {
            callback.onFailure(new TerminalException(TerminalErrorCode.INVALID_REQUEST,
                    "A payment intent needs a positive amount and a currency"));
            return;
        }
        String id = "pi_" + UUID.randomUUID().toString().replace("-", "");
        PaymentIntent intent = new PaymentIntent(id, id + "_secret_" + UUID.randomUUID().toString().replace("-", ""), params);
        intentsBySecret.put(intent.getClientSecret(), intent);
        callback.onSuccess(intent);
    }

    /**
     * Only intents created by this stub in this process are found, whereas the SDK retrieves them
     * from Stripe.
     */
    public void retrievePaymentIntent(String clientSecret, PaymentIntentCallback callback) {
        PaymentIntent intent = intentsBySecret.get(clientSecret);
        if (intent == null) {
            callback.onFailure(new TerminalException(TerminalErrorCode.INVALID_REQUEST,
                    "No payment intent has that client secret"));
        } else {
            callback.onSuccess(intent);
        }
    }

    /**
     * No card is awaited, unlike the SDK. Events fire in a fixed order and the same fixed visa
     * card is attached at once.
     */
    public void collectPaymentMethod(PaymentIntent intent, ReaderDisplayListener display, PaymentIntentCallback callback) {
        if (connectedReader == null) {
            callback.onFailure(new TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected"));
            return;
        }
        listener.onPaymentStatusChange(PaymentStatus.WAITING_FOR_INPUT);
        display.onRequestReaderInput(new ReaderInputOptions("Swipe", "Insert", "Tap"));
        listener.onReportReaderEvent(ReaderEvent.CARD_INSERTED);
        display.onRequestReaderDisplayMessage(ReaderDisplayMessage.REMOVE_CARD);
        listener.onReportReaderEvent(ReaderEvent.CARD_REMOVED);
        intent.card = SIMULATED_CARD;
        listener.onPaymentStatusChange(PaymentStatus.READY);
        callback.onSuccess(intent);
    }

    /**
     * The SDK sends the payment to Stripe. Here a succeeded charge is simply added to the intent.
     */
    public void processPayment(PaymentIntent intent, PaymentIntentCallback callback) {
        if (intent.card == null) {
            callback.onFailure(new TerminalException(TerminalErrorCode.NO_PAYMENT_METHOD,
                    "No card was collected for " + intent.getId()));
            return;
        }
        listener.onPaymentStatusChange(PaymentStatus.PROCESSING);
        intent.getCharges().add(new Charge("succeeded", intent.parameters.currency,
                intent.parameters.applicationFeeAmount, intent.card));
        listener.onPaymentStatusChange(PaymentStatus.READY);
        callback.onSuccess(intent);
    }
}
