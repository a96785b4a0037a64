/*
 * Checks MainActivity's first screen: the tabs are hidden, the Stripe Simulator switch is off by
 * default, fine location is requested, and refusing it shows an explaining Snackbar. It also
 * checks that a tap on the switch is saved and seen by the next MainActivity opened.
 */
package com.welrolix.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void switchIsSavedAndLocationRefusalIsExplained() throws Exception {
        // Grants only the storage permissions, so MainActivity asks for fine location and that
        // request can then be refused.
        App.grantPermissions(false);
        MainActivity main = App.open(App.intent());
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        assertFalse(main.stripeSimulator.isChecked());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        App.refusePermission(main);
        String refusal = "Location services are required in order to connect to a reader";
        assertEquals(refusal, App.awaitSnackbar(main, refusal));

        main.stripeSimulator.performClick();
        // The switch state is kept in the cbpayment preferences under IsSimulated. That stored
        // value is why the next MainActivity opens with the switch checked.
        assertTrue(main.getSharedPreferences("cbpayment", Context.MODE_PRIVATE).getBoolean("IsSimulated", false));
        assertTrue(App.open(App.intent()).stripeSimulator.isChecked());
    }
}
