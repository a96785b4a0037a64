/*
 * A payment started with no api_key extra fails: the connection token is refused, the reader stays
 * NOT_CONNECTED, and pressing the dialog hands the failure back to MainActivity's caller.
 */
package com.welrolix.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Needs the Terminal's first start: a class of its own, so a process of its own. */
@RunWith(RobolectricTestRunner.class)
public class RefusedTokenTest {

    @Test
    public void refusedConnectionTokenReachesTheCaller() throws Exception {
        App.Payment payment = App.pay(true, "action=STRIPE_PAYMENT", "amount=5",
                "currency=usd", "username=merchant", "cname=A", "cphone=1");
        assertEquals("Reader NOT_CONNECTED", payment.activity.txtreaderconnection.getText().toString());
        payment.press();
        assertEquals(2001, shadowOf(payment.main).getResultCode());
        Intent result = shadowOf(payment.main).getResultIntent();
        assertEquals("STRIPE_PAYMENT_RESPONSE_FAILED", result.getStringExtra("action"));
        // Step label, error code and message run together: "Connect Reader", then
        // CONNECTION_TOKEN_FAILED, then ':' and the token error text.
        assertEquals("Connect ReaderCONNECTION_TOKEN_FAILED:api_key and username are required",
                result.getStringExtra("description"));
    }
}
