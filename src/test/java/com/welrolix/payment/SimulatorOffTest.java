/*
 * With the Stripe Simulator switch off, reader discovery fails. Pressing the dialog then hands a
 * failed payment back to the caller, naming NO_READER_FOUND.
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
public class SimulatorOffTest {

    @Test
    public void noReaderIsFoundWithTheSimulatorOff() throws Exception {
        App.Payment payment = App.pay(false, "action=STRIPE_PAYMENT", "amount=5",
                "currency=usd", "api_key=secret-key", "username=merchant", "cname=A", "cphone=1");
        payment.press();
        Intent result = shadowOf(payment.main).getResultIntent();
        assertEquals("STRIPE_PAYMENT_RESPONSE_FAILED", result.getStringExtra("action"));
        // The Terminal builds this message from the device type that discovery was asked for, here
        // CHIPPER_2X.
        assertEquals("Stripe TerminalNO_READER_FOUND:No CHIPPER_2X reader was found near this device",
                result.getStringExtra("description"));
    }
}
