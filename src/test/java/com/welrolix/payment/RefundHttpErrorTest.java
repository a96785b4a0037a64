package com.welrolix.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** backend.url points at a path that the backend doesn't serve: a class of its own, so a process of its own. */
@RunWith(RobolectricTestRunner.class)
public class RefundHttpErrorTest {

    @Test
    public void refundAnsweredWithHttpErrorFails() throws Exception {
        System.setProperty("backend.url", System.getProperty("backend.url", "http://localhost:8091/") + "missing/");
        App.startBackend();
        MainActivity main = App.open(App.intent("action=STRIPE_REFUND", "paymentIntentId=pi_1",
                "refundAmount=5", "apikey=secret-key", "username=merchant"));
        App.press(App.awaitDialog(null));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        assertTrue(shadowOf(main).getResultIntent().getStringExtra("description").contains("404"));
    }
}
