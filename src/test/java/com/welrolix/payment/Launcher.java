/*
 * Runs the app once as a calling app and its user would, and prints what the screens show and the
 * result MainActivity hands back. Lines of START_ARGS that contain '=' become Intent extras
 * through App.intent, and the rest are flags. The action extra picks the path. A payment waits for
 * PaymentActivity's dialog and a refund waits for MainActivity's own dialog. Any other action
 * stops after the switch state and any Snackbar are printed.
 */
package com.welrolix.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The start command (./start): runs the app under Robolectric with the arguments in START_ARGS, one per line,
 * as a calling app and its user would, and prints what the screen shows and what MainActivity hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        List<String> args = new ArrayList<>(), extras = new ArrayList<>();
        // A missing variable gives one empty string, which has no '=' and so lands in args, where
        // it matches no flag.
        for (String arg : System.getenv().getOrDefault("START_ARGS", "").split("\n")) {
            (arg.contains("=") ? extras : args).add(arg);
        }
        boolean refuseLocation = args.contains("--refuse-location");
        App.startBackend();
        // Location is granted unless refused. When it is refused, MainActivity's permission
        // request can be answered with a denial below.
        App.grantPermissions(!refuseLocation);
        // Without --simulator the switch keeps whatever state the saved preference holds.
        if (args.contains("--simulator")) {
            App.setSimulator(true);
        }
        Intent intent = App.intent(extras.toArray(new String[0]));
        MainActivity main = App.open(intent);
        System.out.println("Stripe Simulator: " + (main.stripeSimulator.isChecked() ? "on" : "off"));
        if (refuseLocation) {
            App.refusePermission(main);
            System.out.println("Snackbar: " + App.awaitSnackbar(main, null));
        }
        // valueOf turns a missing action into the text "null", so the equals checks below never
        // meet a null.
        String action = String.valueOf(intent.getStringExtra("action"));
        Dialog dialog;
        App.Payment payment = null;
        if (action.equals("STRIPE_PAYMENT")) {
            payment = new App.Payment(main);
            System.out.println("Reader connection: " + payment.activity.txtreaderconnection.getText());
            System.out.println("Payment status: " + payment.activity.txtreaderStatus.getText());
            System.out.println("Reader events: " + payment.activity.lblreaderStatus.getText().toString().trim());
            System.out.println("Messages: " + payment.activity.txtmsg.getText());
            dialog = payment.dialog;
        } else if (action.equals("STRIPE_REFUND")) {
            dialog = App.awaitDialog(null);
        } else {
            // Any other action has no dialog to wait for, so nothing more is printed.
            return;
        }
        System.out.println("Dialog: " + App.message(dialog));
        // A payment's result reaches MainActivity only when Payment.press hands PaymentActivity's
        // result back. A refund's dialog belongs to MainActivity itself, so a plain press is
        // enough.
        if (payment != null) {
            payment.press();
            System.out.println("cbpayment.txt:\n" + App.paymentLog());
        } else {
            App.press(dialog);
        }
        System.out.println("Result code: " + shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        // With no result Intent, an empty Bundle prints no extras. The TreeSet sorts the keys, so
        // the output order stays the same from run to run.
        Bundle bundle = result == null ? new Bundle() : result.getExtras();
        for (String key : new TreeSet<>(bundle.keySet())) {
            System.out.println("  " + key + " = " + bundle.get(key));
        }
    }
}
