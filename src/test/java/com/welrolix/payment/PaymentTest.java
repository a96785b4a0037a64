/*
 * Runs one payment through the simulated reader with a connected account and an application fee.
 * It checks the dialog text, the reader status, the result handed back to MainActivity and the
 * payment log. A second payment without a connected account then checks the fee line.
 */
package com.welrolix.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void paymentWithConnectedAccountReachesTheCaller() throws Exception {
        App.Payment payment = App.pay(true, "action=STRIPE_PAYMENT", "amount=12.5", "currency=usd",
                "customIdentifier=order-7", "applicationFee=1.2", "customer_name=Jane Doe", "api_key=secret-key",
                "username=merchant", "cname=Corner Bakery", "cphone=5551234567", "strip_connected_account=acct_42");
        String message = App.message(payment.dialog);
        // The dialog shows amounts in cents: amount 12.5 appears as 1250.
        assertTrue(message, message.contains("Amount   :   1250\nApplication Fee   :   155\nCurrency   :   usd"));
        assertTrue(message, message.contains("Card Number   :   XXXX-XXXX-XXXX-4242"));
        assertEquals("Reader CHIPPER_2X-SIMULATED CONNECTED", payment.activity.txtreaderconnection.getText().toString());
        assertTrue(payment.activity.lblreaderStatus.getText().toString().contains("CARD_INSERTED"));

        payment.press();
        // 2001 is the result code MainActivity hands back for payments. RefusedTokenTest expects
        // the same code for a failed one.
        assertEquals(2001, shadowOf(payment.main).getResultCode());
        Intent result = shadowOf(payment.main).getResultIntent();
        assertEquals("STRIPE_PAYMENT_RESPONSE", result.getStringExtra("action"));
        // The payment intent id is checked only by its appearing somewhere in the dialog text.
        assertTrue(message.contains(result.getStringExtra("paymentIntentId")));
        assertEquals("4242", result.getStringExtra("maskedNumber"));
        assertEquals("visa", result.getStringExtra("cardtype"));
        assertEquals("Payment Processed Successfully", result.getStringExtra("description"));

        String log = App.paymentLog();
        assertTrue(log, log.startsWith("after onConnect()"));
        assertTrue(log, log.contains("stripe_connected_account is acct_42"));
        // The log must not hold the API key, the card's last four digits or the cardholder name
        // that the Terminal puts on every card.
        assertFalse(log, log.contains("secret-key"));
        assertFalse(log, log.contains("4242") || log.contains("SIMULATED CARDHOLDER"));

        // a second payment finds the reader connected; without a connected account it carries no fee
        message = App.message(App.pay(true, "action=STRIPE_PAYMENT", "amount=3", "currency=usd",
                "api_key=secret-key", "username=merchant", "cname=A", "cphone=1").dialog);
        // Amount 3 appears as 300 cents.
        assertTrue(message, message.contains("Amount   :   300\nApplication Fee   :   null"));
    }
}
