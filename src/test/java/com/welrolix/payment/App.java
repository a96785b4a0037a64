package com.welrolix.payment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Plays the calling app and the user under Robolectric, for the tests and the start command (Launcher). */
class App {

    static final List<String> DOUBLE_EXTRAS = Arrays.asList("amount", "applicationFee", "refundAmount");

    /** Starts the backend stand-in when nothing answers at backend.url, and leaves it running. */
    static void startBackend() throws Exception {
        URL url = new URL(APIClient.BASE_URL);
        if (!answers(url)) {
            new ProcessBuilder("python3", "stubs/backend.py", String.valueOf(url.getPort()))
                    .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
            for (int i = 0; i < 100 && !answers(url); i++) {
                Thread.sleep(100);
            }
        }
    }

    private static boolean answers(URL url) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort()), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The calling app's Intent, from key=value extras; amounts are doubles. */
    static Intent intent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (String extra : extras) {
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (DOUBLE_EXTRAS.contains(key)) {
                intent.putExtra(key, Double.parseDouble(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    static void grantPermissions(boolean location) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (location) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens the main screen and taps the Stripe Simulator switch until it shows the given state. */
    static void setSimulator(boolean on) {
        MainActivity main = open(intent());
        if (main.stripeSimulator.isChecked() != on) {
            main.stripeSimulator.performClick();
        }
    }

    /** Answers MainActivity's last permission request with a refusal. */
    static void refusePermission(MainActivity main) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the network replies arrive until a dialog other than the previous one shows. */
    static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog showed");
    }

    /** cbpayment.txt in external storage, where PaymentActivity logs its steps. */
    static String paymentLog() throws IOException {
        return new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "cbpayment.txt").toPath()), "UTF-8");
    }

    static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), R.id.txtresponseMessage);
    }

    static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Lets time pass until a Snackbar with the text (any text, when null) shows; returns the last one seen. */
    static String awaitSnackbar(MainActivity main, String text) throws InterruptedException {
        String shown = null;
        for (int i = 0; i < 100 && (shown == null || text != null && !text.equals(shown)); i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown = text(main.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        }
        return shown;
    }

    /** Presses the dialog's visible button. */
    static void press(Dialog dialog) {
        View ok = dialog.findViewById(R.id.btnOk);
        (ok.getVisibility() == View.VISIBLE ? ok : dialog.findViewById(R.id.btnRetry)).performClick();
    }

    /** The calling app asks for a payment, the user having granted the permissions and set the switch. */
    static Payment pay(boolean simulator, String... extras) throws Exception {
        startBackend();
        grantPermissions(true);
        setSimulator(simulator);
        return new Payment(open(intent(extras)));
    }

    /** A payment that MainActivity started: PaymentActivity runs until its dialog shows. */
    static class Payment {
        final MainActivity main;
        final ShadowActivity.IntentForResult started;
        final PaymentActivity activity;
        final Dialog dialog;

        Payment(MainActivity main) throws InterruptedException {
            this.main = main;
            ShadowActivity.IntentForResult next;
            do {  // past the permission requests
                next = shadowOf(main).getNextStartedActivityForResult();
            } while (!PaymentActivity.class.getName().equals(next.intent.getComponent().getClassName()));
            started = next;
            activity = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
            dialog = awaitDialog(null);
        }

        /** Presses the dialog's button and hands PaymentActivity's result back to MainActivity. */
        void press() {
            App.press(dialog);
            shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }
}
