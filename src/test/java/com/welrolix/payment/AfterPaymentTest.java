/*
 * Robolectric tests of what MainActivity does once a simulated payment has gone through: refunds
 * handed back to the caller, and connecting a reader by hand. The @Before method runs a fresh
 * payment before each test and keeps its intent id. Each refund goes through App.open and the
 * button of the dialog that shows, and each outcome is read from MainActivity's result code and
 * result Intent.
 */
package com.welrolix.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Refunds and connecting a reader from the main screen, once a payment has run. */
@RunWith(RobolectricTestRunner.class)
public class AfterPaymentTest {

    private String paymentIntentId;

    /**
     * Runs a full simulated payment and presses its dialog button, so MainActivity's result Intent
     * holds the new payment intent id that the refund tests use.
     */
    @Before
    public void pay() throws Exception {
        App.Payment payment = App.pay(true, "action=STRIPE_PAYMENT", "amount=20",
                "currency=usd", "api_key=secret-key", "username=merchant", "cname=A", "cphone=1");
        payment.press();
        paymentIntentId = shadowOf(payment.main).getResultIntent().getStringExtra("paymentIntentId");
    }

    /**
     * Opens MainActivity with refund extras and presses the button of the first dialog that shows.
     * keyExtra sets the extra name the API key goes under, so both apikey and api_key can be
     * tried. App.intent parses the amount text into a double.
     */
    private MainActivity refund(String paymentIntentId, String amount, String keyExtra) throws Exception {
        MainActivity main = App.open(App.intent("action=STRIPE_REFUND", "paymentIntentId=" + paymentIntentId,
                "refundAmount=" + amount, keyExtra + "=secret-key", "username=merchant"));
        App.press(App.awaitDialog(null));
        return main;
    }

    @Test
    public void refundOfCapturedPaymentReachesTheCaller() throws Exception {
        MainActivity main = refund(paymentIntentId, "7.5", "apikey");
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        assertEquals("STRIPE_REFUND_RESPONSE", result.getStringExtra("action"));
        assertEquals(paymentIntentId, result.getStringExtra("paymentIntentId"));
        assertEquals("SUCCESS", result.getStringExtra("Status"));
        // An amount of 7.5 comes back formatted with two decimals, as 7.50.
        assertTrue(result.getStringExtra("RefundResponse").contains("Refunded 7.50 of " + paymentIntentId));

        // the key under the extra name that payments use
        main = refund(paymentIntentId, "2.5", "api_key");
        assertEquals("SUCCESS", shadowOf(main).getResultIntent().getStringExtra("Status"));
    }

    @Test
    public void refundsOfUnknownOrMissingIntentsFail() throws Exception {
        // An id that was never paid gives RESULT_CANCELED and the failed-payment action, with the
        // id named in the description.
        MainActivity main = refund("pi_unknown", "7.5", "apikey");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        assertEquals("STRIPE_PAYMENT_RESPONSE_FAILED", result.getStringExtra("action"));
        assertTrue(result.getStringExtra("description").contains("No captured payment intent pi_unknown"));

        // An empty id gives the fixed description below rather than a backend message.
        main = refund("", "7.5", "apikey");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        assertEquals("Corresponding Stripe Payment Intent Id is not Provided",
                shadowOf(main).getResultIntent().getStringExtra("description"));
    }

    @Test
    public void onConnectConnectsTheReaderAndOpensPaymentActivity() throws Exception {
        // Taken before MainActivity opens, so awaitDialog later waits for a dialog other than the
        // payment's.
        Dialog paymentDialog = ShadowDialog.getLatestDialog();
        MainActivity main = App.open(App.intent());
        // Each call pops one started activity. Draining the queue here means the next one read
        // after onConnect is the activity that onConnect starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // past the activities that the payment started
        }
        // Called directly. The Stripe Simulator switch was left on by pay(true) in @Before and
        // stays on through the saved preference, so the simulated reader is found.
        main.onConnect();
        String connected = "Connected to reader CHIPPER_2X-SIMULATED";
        assertEquals(connected, App.awaitSnackbar(main, connected));
        // Builds and resumes the PaymentActivity that onConnect started, from the very Intent it
        // was started with.
        Robolectric.buildActivity(PaymentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // started with no extras, its payment flow has no amount to take
        assertEquals("createPaymentIntent:A payment intent needs a positive amount and a currency",
                App.message(App.awaitDialog(paymentDialog)));
    }
}
