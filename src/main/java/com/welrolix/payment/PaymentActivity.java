/*
 * Runs one card-present payment with the Stripe Terminal SDK and returns its outcome to the
 * launching screen. onCreate reads credentials from the launching Intent. On the first launch in a
 * process it initializes the terminal with a TokenProvider and a listener that mirrors reader
 * events into three status views, then discovers and connects the first reader found. Once
 * discovery completes, or at once if the terminal is already initialized, paymentflow chains
 * create, retrieve, collect and process calls, each nested in the previous success callback.
 * CapturePaymentAsync then sends a capture request through the Retrofit client. Failures and the
 * capture outcome open showDialog, whose buttons set result 2001 and finish the activity. writeLog
 * records each step in logcat and a text file.
 */
package com.welrolix.payment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welrolix.payment.pojo.CapturePaymentRequest;
import com.welrolix.payment.pojo.CapturePaymentResponse;
import com.google.android.material.snackbar.Snackbar;
import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.callable.Callback;
import com.stripe.stripeterminal.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.callable.ReaderCallback;
import com.stripe.stripeterminal.callable.ReaderDisplayListener;
import com.stripe.stripeterminal.callable.TerminalListener;
import com.stripe.stripeterminal.log.LogLevel;
import com.stripe.stripeterminal.model.external.ConnectionStatus;
import com.stripe.stripeterminal.model.external.DeviceType;
import com.stripe.stripeterminal.model.external.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.external.PaymentIntent;
import com.stripe.stripeterminal.model.external.PaymentIntentParameters;
import com.stripe.stripeterminal.model.external.PaymentStatus;
import com.stripe.stripeterminal.model.external.Reader;
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage;
import com.stripe.stripeterminal.model.external.ReaderEvent;
import com.stripe.stripeterminal.model.external.ReaderInputOptions;
import com.stripe.stripeterminal.model.external.TerminalException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.annotation.Nonnull;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentActivity extends AppCompatActivity {
    TextView txtmsg, txtreaderStatus, lblreaderStatus, txtreaderconnection;
    SharedPreferences sharedPreferences;
    String PaymentIntentId = "";
    /**
     * Name of the private preferences file; onConnect reads its "IsSimulated" flag to choose a
     * simulated or physical reader.
     */
    private String MyPREFERENCES = "cbpayment";
    /**
     * api_key and username stay null when their extras are absent. strip_connected_account starts
     * as "" so paymentflow can compare it with equals to choose the plain or the connected-account
     * parameters.
     */
    String username, api_key, strip_connected_account="";
    /**
     * Created once in onCreate from api_key and username, and handed to initTerminal so the SDK
     * can fetch connection tokens.
     */
    TokenProvider tokenProvider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The views must be looked up before the listener or any callback can call the Update*
        // helpers that write to them.
        setContentView(R.layout.activity_payment);
        txtmsg = findViewById(R.id.txtmessages);
        txtreaderStatus = findViewById(R.id.txtreaderStatus);
        lblreaderStatus = findViewById(R.id.lblreaderStatus);
        txtreaderconnection = findViewById(R.id.txtreaderconnection);
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Extras must be read before TokenProvider is built below, because its constructor takes
        // api_key and username.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("api_key")) {
                api_key=extras.getString("api_key");
            }
            if (extras.containsKey("username")) {
                username=extras.getString("username");
            }
            if (extras.containsKey("strip_connected_account")) {
                strip_connected_account=extras.getString("strip_connected_account");
            }
        }

        // Each callback goes through an Update* helper, and every helper posts its work with
        // runOnUiThread. Events and battery warnings are appended to lblreaderStatus, while
        // payment status replaces txtreaderStatus.
        TerminalListener listener = new TerminalListener() {
            @Override
            public void onUnexpectedReaderDisconnect(@Nonnull Reader reader) {
                UpdateReaderStatus("", "Reader disconnected unexpectedly");
            }

            @Override
            public void onReportReaderEvent(@Nonnull ReaderEvent event) {
                UpdateReaderStatus("", event.name());
            }

            @Override
            public void onReportLowBatteryWarning() {
                UpdateReaderStatus("", "Warning: Reader Battery Low");
            }

            @Override
            public void onPaymentStatusChange(@Nonnull PaymentStatus status) {
                UpdateReaderStatus(status.name(), "");
            }

            @Override
            public void onConnectionStatusChange(@Nonnull ConnectionStatus status) {
                // With no connected reader the serial and its trailing space are dropped, so the
                // text reads like "Reader CONNECTING".
                Reader reader = Terminal.getInstance().getConnectedReader();
                UpdateReaderConnectionStatus("Reader " + (reader == null ? "" : reader.getSerialNumber() + " ") + status.toString());
            }
        };

        LogLevel level = LogLevel.VERBOSE;


        if (tokenProvider == null) {
            tokenProvider = new TokenProvider(api_key, username);
        }
        // Terminal is a process-wide singleton, so initTerminal runs only once. A later launch in
        // the same process skips discovery and goes straight to paymentflow with whatever reader
        // is already connected.
        if (!Terminal.isInitialized()) {
            try {
                Terminal.initTerminal(PaymentActivity.this, level, tokenProvider, listener);
                // onConnect only starts discovery. Payment begins later from the discovery
                // completion callback, so the log line below is written before any reader is
                // connected.
                onConnect();
                writeLog("after onConnect()");
            } catch (TerminalException e) {
                e.printStackTrace();
                writeLog("Terminal Error" + e.getErrorCode().toString() + ":" + e.getErrorMessage()
                );

                // The second argument fills the paymentIntentId slot, so this title string is what
                // the caller receives as paymentIntentId.
                showDialog("Terminal Error" + e.getErrorCode().toString() + ":" + e.getErrorMessage(), "Connect Reader Init Failure", "FAILED");
            }
        } else {
            writeLog("Terminal is initialized");
            paymentflow();
        }
    }


    public void onConnect() {
        // Only CHIPPER_2X readers are searched for. The simulated flag defaults to false when the
        // preference was never written.
        DiscoveryConfiguration config = new DiscoveryConfiguration(0, DeviceType.CHIPPER_2X, sharedPreferences.getBoolean("IsSimulated", false));

        // The first lambda receives the current list of discovered readers and can run several
        // times. The guard stops a second connectReader while one is still connecting.
        Terminal.getInstance().discoverReaders(config,
                readers -> {
                    // Just select the first reader here, once one is found and none is connecting
                    if (readers.isEmpty() || Terminal.getInstance().getConnectionStatus() == ConnectionStatus.CONNECTING) {
                        return;
                    }
                    // Index 0 is taken in the order the SDK lists readers, with no choice offered
                    // to the user.
                    Reader firstReader = readers.get(0);

                    Terminal.getInstance().connectReader(firstReader, new ReaderCallback() {
                        @Override
                        public void onSuccess(@Nonnull Reader reader) {
                            // Handle successful connection here
                            System.out.println("Connected to reader");
                            writeLog("Connected to reader");

                            Snackbar.make(PaymentActivity.this.getWindow().getDecorView().getRootView(), "Connected to reader " + reader.getSerialNumber(), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();

                        }

                        @Override
                        public void onFailure(@Nonnull TerminalException e) {
                            // Handle connection error here
                            Snackbar.make(PaymentActivity.this.getWindow().getDecorView().getRootView(), "Connected reader ERROR" + e, Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            writeLog("Connect Reader" + e.getErrorCode().toString() + ":" + e.getErrorMessage() + "Connect Reader Failure"
                            );

                            // The dialog's only visible button is Retry, which reports the failure
                            // to the caller and finishes the activity.
                            showDialog("Connect Reader" + e.getErrorCode().toString() + ":" + e.getErrorMessage(), "Connect Reader Failure", "FAILED");
                            e.printStackTrace();
                        }
                    });
                },
                new Callback() {
                    @Override
                    public void onSuccess() {
                        // Payment starts when discovery reports completion. Nothing here waits for
                        // connectReader's onSuccess.
                        paymentflow();
                        System.out.println("Finished discovering readers");
                        writeLog("Finished discovering readers");
                    }

                    @Override
                    public void onFailure(@NonNull TerminalException e) {
                        // Display a message indicating there was a problem
                        e.printStackTrace();

                        writeLog("Stripe Terminal" + e.getErrorCode().toString() + ":" + e.getErrorMessage() + "Stripe Terminal Callback Failure"
                        );

                        // A discovery failure ends the flow here, and paymentflow is never
                        // reached.
                        showDialog("Stripe Terminal" + e.getErrorCode().toString() + ":" + e.getErrorMessage(), "Stripe Terminal Callback Failure", "FAILED");
                    }
                }
        );
    }


    /**
     * Each call writes the text to logcat under "writelog_file" and appends it as one line to
     * cbpayment.txt in the external storage root. An IOException is printed and swallowed, so
     * callers never learn that a write failed.
     */
    public void writeLog(String data) {
        File storageDirectory = Environment.getExternalStorageDirectory();
        File outFile=new File(storageDirectory,"cbpayment.txt");
        Log.i("writelog_file", data);
        // appending creates the file on the first line
        try {
            FileOutputStream fileout = new FileOutputStream(outFile,true);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
            BufferedWriter bf = new BufferedWriter(outputWriter);
            bf.write(data);
            bf.newLine();
            // Closing the BufferedWriter flushes the buffered text to the file. Without this
            // close, the line could be lost.
            bf.close();
            outputWriter.close();
            fileout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Renders a Bundle as text, recursing into nested Bundles, for logging. For example,
     * amount=12.5 plus a nested Bundle x holding a=1 gives "Bundle{amount: 12.5, x: Bundle{a:
     * 1}}". Keys follow keySet iteration order, and a null Bundle gives "null".
     */
    public static String dump(Bundle bundle)
    {
        if(bundle == null)
            return "null";
        String tmp = "Bundle{";
        boolean first = true;
        if(bundle != null)
        {
            for (String key : bundle.keySet()) {
                // The first flag puts ", " only between entries, never before the first.
                if(first) first = false;
                else tmp += ", ";
                tmp += key + ": ";
                if(bundle.get(key) instanceof Bundle)
                    tmp += PaymentActivity.dump((Bundle)bundle.get(key));
                else tmp += String.valueOf(bundle.get(key));
            }
        }
        tmp+="}";
        return tmp;
    }
    /**
     * Reads the payment extras, converts amounts to the smallest currency unit, builds the intent
     * parameters and starts the SDK chain. Only code that runs before createPaymentIntent returns
     * is covered by the catch below. Errors inside later callbacks surface through their own
     * onFailure handlers.
     */
    public void paymentflow() {
        try {
            // These defaults remain when extras are missing or the action is not STRIPE_PAYMENT.
            // The flow then still creates an intent, for amount 0 in USD.
            Double amount = 0.0;
            Double applicationFee = 0.0;
            String strip_currency = "USD";
            String customer_name = "";
            String strip_payment_desc = "";
            String action = "";


            Bundle extras = getIntent().getExtras();
            // A copy without api_key is what gets logged, which keeps the key out of logcat and
            // the log file. The original extras are still read below.
            Bundle loggedExtras = extras == null ? null : new Bundle(extras);
            if (loggedExtras != null) {
                loggedExtras.remove("api_key");
            }
            writeLog(" bundle_1 ###>>" + dump(loggedExtras) + "<<####");
            if (extras != null) {
                if (extras.containsKey("action")) {
                    action = extras.getString("action");

                    if (action.equals("STRIPE_PAYMENT")) {
                        // Bundle.getDouble returns 0.0 when the key is absent.
                        amount = extras.getDouble("amount");
                        strip_currency = extras.getString("currency");
                        applicationFee = extras.getDouble("applicationFee");
                        customer_name = extras.getString("customer_name");
                        // cname and cphone are joined with "-" and cut to 21 characters. For
                        // example, "Jane Smith-555123456789" (23 characters) becomes "Jane
                        // Smith-5551234567". A missing part becomes the text "null" through string
                        // concatenation.
                        strip_payment_desc = extras.getString("cname") + "-" + extras.getString("cphone");
                        strip_payment_desc = strip_payment_desc.substring(0, Math.min(21, strip_payment_desc.length()));
                        Log.d("STRIPE_CHECK payflow", "" + amount + "--"+applicationFee);

                        writeLog( "STRIPE_CHECK payflow " + amount + "--" + applicationFee);
                    } else {
                        writeLog(  "bundle_1 action not euqals STRIPE_PAYMENT " + action.equals("STRIPE_PAYMENT"));
                    }
                } else {
                    writeLog(  "bundle_1 does not contain action");
                }
            } else {
                writeLog(  "bundle_1 is null in paymentflow");

            }
            // amounts are sent in the smallest currency unit
            BigDecimal bd = new BigDecimal(amount);
            // Rounds half-up to cents before scaling. For 19.99, d*100 is 1998.9999999999998 in
            // double arithmetic, and Math.round brings it to 1999 rather than truncating it to
            // 1998.
            bd = bd.setScale(2, RoundingMode.HALF_UP);
            Double d = bd.doubleValue();
            d = d * 100;

            int amt = (int) Math.round(d);


            // A fixed 0.35 is added to the requested fee before conversion. For example, a fee of
            // 1.00 becomes 1.35, which becomes amt_fee 135.
            applicationFee = applicationFee + 0.35;
            BigDecimal bd1 = new BigDecimal(applicationFee);
            bd1 = bd1.setScale(2, RoundingMode.HALF_UP);
            Double d1 = bd1.doubleValue();
            d1 = d1 * 100;
            int amt_fee = (int) Math.round(d1);


            PaymentIntentParameters params;
            // Without a connected account only amount and currency are sent, so the fee and
            // descriptor go unused. With one, the account is set as both on-behalf-of and transfer
            // destination.
            if (strip_connected_account.equals("")) {
                params = new PaymentIntentParameters.Builder()
                        .setAmount(amt)
                        .setCurrency(strip_currency)
                        .build();

                writeLog(  "Stripe Connected Account is blank");
            } else {
                params = new PaymentIntentParameters.Builder()
                        .setAmount(amt)
                        .setCurrency(strip_currency)
                        .setApplicationFeeAmount(amt_fee)
                        .setStatementDescriptor(strip_payment_desc)
                        .setOnBehalfOf(strip_connected_account)
                        .setTransferDataDestination(strip_connected_account)
                        .build();
                writeLog(  "stripe_connected_account is " + strip_connected_account);


            }

            // Each step runs only inside the previous step's onSuccess: create, then retrieve by
            // client secret, then collect the card, then process, then capture on the backend.
            // Each failure shows a FAILED dialog with the step name and, where one exists, the
            // intent id.
            Terminal.getInstance().createPaymentIntent(params, new PaymentIntentCallback() {
                @Override
                public void onSuccess(@Nonnull PaymentIntent paymentIntent) {
                    System.out.println("Create paymentintent success");
                    Log.d("STRIPE_CHECK", "Create payment intent success");
                    String secret = paymentIntent.getClientSecret();

                    writeLog(  "Create payintent success");
                    // The intent is fetched again with its client secret, and the retrieved copy,
                    // not the created one, is passed to collectPaymentMethod.
                    Terminal.getInstance().retrievePaymentIntent(secret, new PaymentIntentCallback() {
                        @Override
                        public void onSuccess(@Nonnull PaymentIntent paymentIntent1) {
                            Log.d("STRIPE_CHECK", "Retrivepamentintent: onsuccess");
                            writeLog(  "REtriepaymentintent on success");
                            // Waits for a card on the reader. The listener relays the SDK's
                            // prompts, such as insert or tap requests, into txtmsg.
                            Terminal.getInstance().collectPaymentMethod(paymentIntent1, new ReaderDisplayListener() {
                                @Override
                                public void onRequestReaderInput(@NonNull ReaderInputOptions reader_input) {
                                    System.out.println("onRequestReaderInput");
                                    Log.d("STRIPE_CHECK", "onRequestReaderInput 0:" + reader_input.toString());
                                    writeLog(  "onrequestreaderinput");
                                    UpdateStatus("ReaderInput:" + reader_input.toString());


                                    Log.d("STRIPE_CHECK", "onRequestReaderInput 1:" + reader_input.toString());
                                }

                                @Override
                                public void onRequestReaderDisplayMessage(@NonNull ReaderDisplayMessage reader_msg) {
                                    System.out.println("onRequestReaderDisplayMessage");
                                    Log.d("STRIPE_CHECK", "onRequestReaderDisplayMessage:" + reader_msg.toString());
                                    UpdateStatus("Reader Message:" + reader_msg.toString());

                                    writeLog(  "Reader Message onRequestReaderDisplayMessage:" + reader_msg.toString()
                                    );
                                }

                            }, new PaymentIntentCallback() {
                                @Override
                                public void onSuccess(@Nonnull PaymentIntent paymentIntent2) {
                                    System.out.println("PaymentIntentCallback onSuccess");
                                    Log.d("STRIPE_CHECK", "PaymentintentCCallback on success");
                                    writeLog(  "PaymentintentCCallback on success");
                                    // Confirms the collected payment method. Capture is done
                                    // separately, after this succeeds.
                                    Terminal.getInstance().processPayment(paymentIntent2, new PaymentIntentCallback() {
                                        @Override
                                        public void onSuccess(@Nonnull PaymentIntent paymentIntent3) {
                                            Log.d("STRIPE_CHECK", "Process payment on success");

                                            writeLog(  "REtriepaymentintent on success123");
                                            // The cardholder name comes from the first charge's
                                            // card-present details and travels to the backend in
                                            // the capture request.
                                            String cholderName = paymentIntent3.getCharges()
                                                    .get(0)
                                                    .getPaymentMethodDetails()
                                                    .getCardPresentDetails()
                                                    .getCardholderName();
                                            CapturePaymentRequest cpr = new CapturePaymentRequest(paymentIntent3.getId(), api_key, username, cholderName);

                                            // The AsyncTask only enqueues the Retrofit call. The
                                            // capture result dialog is shown from Retrofit's
                                            // callback.
                                            new CapturePaymentAsync(cpr, paymentIntent3).execute();

                                        }

                                        @Override
                                        public void onFailure(@Nonnull TerminalException e3) {

                                            Log.d("STRIPE_CHECK", "Payment processed error:" + e3.getErrorMessage());
                                            System.out.println("processPayment failure");
                                            writeLog(  "Payment processed error:" + e3.getErrorMessage()
                                            );

                                            UpdateStatus(e3.getErrorMessage());
                                            // The dialog is built inside runOnUiThread, and
                                            // paymentIntent2 is the enclosing intent captured for
                                            // its id.
                                            PaymentActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showDialog("processPayment:" + e3.getErrorMessage(), paymentIntent2.getId(), "FAILED");

                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(@Nonnull TerminalException e2) {
                                    UpdateStatus("Payment Intent:" + e2.getErrorMessage());
                                    Log.d("STRIPE", "Payment intent Error:" + e2.getErrorMessage());

                                    writeLog(  ("Payment intent Error:" + e2.getErrorMessage())
                                    );

                                    System.out.println("PaymentIntentCallback onFailure");

                                    // paymentIntent1 is the retrieved intent from the enclosing
                                    // callback, so its id is reported with this failure.
                                    showDialog("PaymentIntentCallback " + e2.getErrorCode().toString() + ":" + e2.getErrorMessage(), paymentIntent1.getId(), "FAILED");
                                }
                            });
                        }

                        @Override
                        public void onFailure(@Nonnull TerminalException e1) {
                            UpdateStatus("Retrive Paymentintent:" + e1.getErrorMessage());
                            Log.d("STRIPE", "Retrive payment Error:" + e1.getErrorMessage());
                            writeLog(  "Retrive payment Error:" + e1.getErrorMessage()
                            );

                            showDialog("retrievePaymentIntent " + e1.getErrorCode().toString() + ":" + e1.getErrorMessage(), paymentIntent.getId(), "FAILED");
                        }
                    });
                }

                @Override
                public void onFailure(@Nonnull TerminalException e) {
                    // Log an error

                    System.out.println("terminal exception %s");
                    Log.d("STRIPE_CHECK", "Terminal Error:" + e.getErrorMessage());
                    PaymentActivity.this.UpdateStatus("Terminal Error:" + e.getErrorMessage());
                    PaymentActivity.this.showDialog("createPaymentIntent:" + e.getErrorMessage(), "createPaymentIntent Error", "FAILED");
                    writeLog(  "STRIPE_CHECK Terminal Error:" + e.getErrorMessage());
                }
            });
        }
        catch (Exception e)
        {
            // Catches exceptions thrown while reading extras or building parameters, for example
            // from getString or the Builder. The user then gets a FAILED dialog instead of a
            // crash.
            writeLog("Exception in paymentflow " + e.getMessage() + " ### " + e.getLocalizedMessage());
            showDialog("paymentflow:" + e.getMessage(), "paymentflow Error", "FAILED");

        }
    }

    /**
     * Replaces txtmsg's text and logs it. It posts to the UI thread, so SDK and network callbacks
     * can call it directly.
     */
    void UpdateStatus(String msg) {
        PaymentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtmsg.setText(msg);
                Log.i("UPDATESTATUS", msg);
            }
        });
    }

    /**
     * value replaces txtreaderStatus, while status is appended after a newline, so lblreaderStatus
     * keeps a running history. Callers pass "" for the side they don't update, so a low-battery
     * warning clears txtreaderStatus and adds one line.
     */
    void UpdateReaderStatus(String value, String status) {
        PaymentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtreaderStatus.setText(value);
                lblreaderStatus.setText(lblreaderStatus.getText().toString() + "\n" + status);
                Log.i("UPDATESTATUS", value);
            }
        });


    }

    /**
     * Replaces the connection text on the UI thread; the listener passes strings like "Reader
     * CONNECTING".
     */
    void UpdateReaderConnectionStatus(String status) {
        PaymentActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtreaderconnection.setText(status);
                Log.i("UPDATESTATUS", status);
            }
        });


    }


    /**
     * cardDetails is optional, in the order last four digits, card brand, then customer name.
     * Missing entries default to "", "Unknown" and "". Only the status "SUCCESS" shows OK; any
     * other value shows Retry. Both buttons set result 2001 and finish, differing in action and
     * payload.
     */
    void showDialog(String msg, final String paymentIntentId, final String status, String... cardDetails) {
        AlertDialog alertdialog = new AlertDialog.Builder(this).create();
        LayoutInflater li = getLayoutInflater();
        // Inflated with a null root because the AlertDialog, not a parent view, hosts the layout.
        final View view = li.inflate(R.layout.paymen_response, null);
        String cardnumber = cardDetails.length > 0 ? cardDetails[0] : "";
        String customer_name = cardDetails.length > 2 ? cardDetails[2] : "";
        String cardtype = cardDetails.length > 1 ? cardDetails[1] : "Unknown";
        TextView txtresponseMessage = view.findViewById(R.id.txtresponseMessage);
        Button btnok = view.findViewById(R.id.btnOk);
        Button btnRetry = view.findViewById(R.id.btnRetry);

        txtresponseMessage.setText(msg);

        if (status.equals("SUCCESS")) {
            btnok.setVisibility(View.VISIBLE);
            btnRetry.setVisibility(View.GONE);
        } else {
            btnok.setVisibility(View.GONE);
            btnRetry.setVisibility(View.VISIBLE);
        }
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK returns STRIPE_PAYMENT_RESPONSE with the intent id, last four digits, brand
                // and customer name. The resultCode extra repeats the code passed to setResult.
                Intent i = new Intent(PaymentActivity.this, MainActivity.class);
                i.putExtra("action", "STRIPE_PAYMENT_RESPONSE");
                i.putExtra("resultCode", 2001);
                i.putExtra("paymentIntentId", paymentIntentId);
                i.putExtra("maskedNumber", cardnumber);
                i.putExtra("cardtype", cardtype);
                i.putExtra("customer_name", customer_name);
                i.putExtra("description", "Payment Processed Successfully");
                setResult(2001, i);
                finish();
                alertdialog.dismiss();


            }
        });
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats nothing in this activity. It returns
                // STRIPE_PAYMENT_RESPONSE_FAILED with the dialog message as description, and the
                // caller decides what follows.
                Intent i = new Intent(PaymentActivity.this, MainActivity.class);
                i.putExtra("action", "STRIPE_PAYMENT_RESPONSE_FAILED");
                i.putExtra("resultCode", 2001);
                i.putExtra("paymentIntentId", paymentIntentId);
                i.putExtra("description", msg);
                setResult(2001, i);
                finish();
                alertdialog.dismiss();
            }
        });

        alertdialog.setView(view);
        alertdialog.show();


    }

    /**
     * The capture call is handed off through an AsyncTask. Retrofit's enqueue runs the request on
     * its own thread and, on Android, delivers callbacks on the main thread, which lets them open
     * dialogs.
     */
    public class CapturePaymentAsync extends AsyncTask {

        String api_key;
        String username;
        String paymentIntentid;
        CapturePaymentRequest cpr;
        PaymentIntent payIntent;

        /**
         * Reads api_key, username and paymentIntentId straight from the request's fields. The
         * request itself is kept for the call and for its customer_name at the end.
         */
        public CapturePaymentAsync(CapturePaymentRequest cpr, PaymentIntent paymentIntent) {

            this.api_key = cpr.api_key;
            this.username = cpr.username;
            this.paymentIntentid = cpr.paymentIntentId;
            this.cpr = cpr;
            this.payIntent = paymentIntent;
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            // Builds the API service from the shared client on each capture and posts cpr to the
            // capture endpoint.
            Call<CapturePaymentResponse> call = APIClient.getClient().create(APIInterface.class).capturePayment(cpr);

            call.enqueue(new retrofit2.Callback<CapturePaymentResponse>() {
                @Override
                public void onResponse(Call<CapturePaymentResponse> call, Response<CapturePaymentResponse> response) {
                    Log.d("STRIPE_CHECK", "Process Payment result:" + response.toString());
                    // A non-2xx reply ends in a FAILED dialog such as "Capture Payment:500
                    // Internal Server Error", and the response body is not read.
                    if (!response.isSuccessful()) {
                        writeLog("Process payment onfailure:" + response.code() + " " + response.message());
                        showDialog("Capture Payment:" + response.code() + " " + response.message(), paymentIntentid, "FAILED");
                        return;
                    }
                  

                    String msg = "Capture Payment:";
                    // The summary comes from the intent returned by processPayment, not from the
                    // capture response. When the first charge's status is not "succeeded", msg
                    // stays "Capture Payment:" and the SUCCESS dialog still opens.
                    if (payIntent.getCharges().get(0).getStatus().equals("succeeded")) {
                        msg = "\nPayId     :   " + payIntent.getId();
                        msg += "\nInvoice   :   " + payIntent.getInvoice();
                        msg += "\nCustomer   :   " + payIntent.getCustomer();
                        msg += "\nStatus   :   " + payIntent.getCharges().get(0).getStatus();
                        msg += "\nAmount   :   " + payIntent.getAmount();
                        msg += "\nApplication Fee   :   " + payIntent.getCharges().get(0).getApplicationFeeAmount();
                        msg += "\nCurrency   :   " + payIntent.getCharges().get(0).getCurrency();
                        msg += "\nBrand   :   " + payIntent.getCharges().get(0).getPaymentMethodDetails().getCardPresentDetails().getBrand();
                        msg += "\nCard Number   :   XXXX-XXXX-XXXX-" + payIntent.getCharges().get(0).getPaymentMethodDetails().getCardPresentDetails().getLast4();
                        msg += "\nCard Holder Name   :   " + payIntent.getCharges().get(0).getPaymentMethodDetails().getCardPresentDetails().getCardholderName();
                        msg += "\nStatus   :   " + payIntent.getCharges().get(0).getStatus();
                    }

                    UpdateStatus(msg);
                    // The trailing arguments follow showDialog's cardDetails order: last four
                    // digits, brand, then the customer name stored in the request.
                    showDialog(msg, paymentIntentid, "SUCCESS", payIntent.getCharges().get(0).getPaymentMethodDetails().getCardPresentDetails().getLast4(), payIntent.getCharges().get(0).getPaymentMethodDetails().getCardPresentDetails().getBrand(), cpr.customer_name);

                    writeLog("Capture Payment:" + paymentIntentid);
                }

                @Override
                public void onFailure(Call<CapturePaymentResponse> call, Throwable t) {
                    Log.d("STRIPE_CHECK", "Process payment onfailure:" + t.getMessage());
                    // The call is cancelled before the FAILED dialog opens with the Throwable's
                    // message.
                    call.cancel();

                    writeLog(
                            "Process payment onfailure:" + t.getMessage()
                    );

                    showDialog(t.getMessage(), paymentIntentid, "FAILED");
                }
            });
            return true;
        }


    }


}
