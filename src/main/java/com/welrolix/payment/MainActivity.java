/*
 * Acts as the entry point for another app that launches it with an "action" extra. On start it
 * stores the simulator toggle in private preferences and requests storage and location
 * permissions. For STRIPE_PAYMENT it copies the caller's extras into a PaymentActivity started
 * with request 1001, and onActivityResult passes that result back to the caller when it returns
 * 2001. For STRIPE_REFUND it posts a refund request asynchronously and shows a dialog whose
 * buttons set this activity's result and finish it. onConnect separately discovers card readers,
 * connects the first one found and opens PaymentActivity.
 */
package com.welrolix.payment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.welrolix.payment.pojo.StripRefundRequest;
import com.welrolix.payment.pojo.StripeRefundResponse;
import com.welrolix.payment.ui.main.SectionsPagerAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.callable.DiscoveryListener;
import com.stripe.stripeterminal.callable.ReaderCallback;
import com.stripe.stripeterminal.model.external.ConnectionStatus;
import com.stripe.stripeterminal.model.external.DeviceType;
import com.stripe.stripeterminal.model.external.DiscoveryConfiguration;
import com.stripe.stripeterminal.model.external.Reader;
import com.stripe.stripeterminal.model.external.TerminalException;

import java.util.List;

import javax.annotation.Nonnull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Opened in onCreate from the "cbpayment" file; only the IsSimulated flag is read and written
     * here.
     */
    SharedPreferences sharedPreferences;
    private String MyPREFERENCES = "cbpayment";
    /**
     * Used only for the location request, so onRequestPermissionsResult can tell it apart from the
     * storage requests, which use code 1.
     */
    private static final int REQUEST_CODE_LOCATION = 1205;
    APIInterface apiInterface;
    TextView responseText;
    /**
     * Bound two-way to the IsSimulated preference in onCreate.
     */
    Switch stripeSimulator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        stripeSimulator= findViewById(R.id.stripeSimulator);
        sharedPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Seeds the key on first launch so it exists for later readers; the default is false
        // either way, so the switch starts unchecked.
        if (!sharedPreferences.contains("IsSimulated")) {
            sharedPreferences.edit().putBoolean("IsSimulated", false).apply();
        }
        stripeSimulator.setChecked(sharedPreferences.getBoolean("IsSimulated", false));
        stripeSimulator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes in the background, and each toggle is stored at once without
                // needing a save step.
                sharedPreferences.edit().putBoolean("IsSimulated", isChecked).apply();
            }
        });


        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // The pager and tabs are still wired up; only the tab strip is hidden.
        tabs.setVisibility(View.GONE);
        // Each permission is requested separately, so the user may see up to three prompts in a
        // row.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
        }
        // Handles the payment or refund request passed in by the calling app

        Bundle extras = getIntent().getExtras();
        // Without an action the activity just stays open as a plain screen, and no payment or
        // refund is started.
        if (extras == null || !extras.containsKey("action")) {
            return;
        }
        Log.d("STRIPE_CHECK",extras.getString("action"));
        if (extras.getString("action").equals("STRIPE_PAYMENT")) {
            Intent intent = new Intent(this, PaymentActivity.class);
            // getDouble yields 0.0 when the caller omitted the key, so a missing amount or fee
            // arrives as zero.
            intent.putExtra("amount",extras.getDouble("amount"));
            intent.putExtra("currency",extras.getString("currency"));
            intent.putExtra("customIdentifier",extras.getString("customIdentifier"));
            intent.putExtra("applicationFee",extras.getDouble("applicationFee"));
            intent.putExtra("customer_name",extras.getString("customer_name"));
            intent.putExtra("action","STRIPE_PAYMENT");
            intent.putExtra("api_key",extras.getString("api_key"));
            intent.putExtra("username",extras.getString("username"));
            intent.putExtra("cname",extras.getString("cname"));
            intent.putExtra("cphone",extras.getString("cphone"));
            // Copied only when present, so the receiving activity can tell "not given" apart from
            // an empty value.
            if (extras.containsKey("strip_connected_account")){
                intent.putExtra("strip_connected_account",extras.getString("strip_connected_account"));
            }
            // Request code 1001 is the one onActivityResult matches on to pass the payment result
            // back.
            startActivityForResult(intent, 1001);
        }else if (extras.getString("action").equals("STRIPE_REFUND")) {
            // A null or empty id shows the FAILED dialog and makes no network call.
            if (extras.getString("paymentIntentId") == null || extras.getString("paymentIntentId").equals(""))
            {
                showDialog("Corresponding Stripe Payment Intent Id is not Provided",extras.getString("paymentIntentId"),"FAILED");
            }
            else {
                APIInterface apiService =
                        APIClient.getClient().create(APIInterface.class);
                // The key is read from "apikey" first and falls back to "api_key"; refundAmount
                // becomes 0.0 when absent.
                StripRefundRequest stripRefundRequest =new StripRefundRequest(extras.getString("apikey", extras.getString("api_key")),extras.getString("username"),extras.getString("paymentIntentId"),extras.getDouble("refundAmount"));
                Call<StripeRefundResponse> call = apiService.StripeRefund(stripRefundRequest);
                // Retrofit on Android delivers these callbacks on the main thread, which lets them
                // build and show the dialog directly.
                call.enqueue(new Callback<StripeRefundResponse>() {
                    @Override
                    public void onResponse(Call<StripeRefundResponse> call, Response<StripeRefundResponse> response) {
                        // A non-2xx response or an empty body leaves body() null; the dialog then
                        // shows the HTTP code and message, for example "Status       :500 Internal
                        // Server Error".
                        if (response.body() == null) {
                            showDialog("Status       :" + response.code() + " " + response.message(), extras.getString("paymentIntentId"), "FAILED");
                            return;
                        }
                        // With status "SUCCESS" and description "done" this builds "Status
                        // :SUCCESSDescription        : done".
                        String jsonResult = "Status       :";
                        jsonResult =jsonResult+response.body().status;
                        jsonResult =jsonResult+"Description        : "+response.body().description;
                        Log.d("STRIPE", "Process Payment result:" + jsonResult);
                        // Only the exact string "SUCCESS" counts as success; any other status
                        // takes the FAILED branch.
                        if (response.body().status.equals("SUCCESS")) {
                            showDialog(jsonResult, extras.getString("paymentIntentId"), "SUCCESS");
                        } else {
                            showDialog(jsonResult, extras.getString("paymentIntentId"), "FAILED");
                        }
                    }

                    @Override
                    public void onFailure(Call<StripeRefundResponse> call, Throwable t) {
                        // Reached on network or conversion errors, where no HTTP response exists,
                        // so the exception message is shown instead.
                        Log.d("STRIPE", "Process payment onfailure:" + t.getMessage());
                        showDialog(t.getMessage(), extras.getString("paymentIntentId"),"FAILED");
                    }
                });
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 2001 result from the payment request is passed on; any other result leaves this
        // activity open.
        if (requestCode == 1001 && resultCode == 2001) {
            Intent intent = new Intent();
            if (data.hasExtra("action")) {
                intent.putExtra("action", data.getStringExtra("action"));
            }
            // The result code is also put into the extras, so the caller can read it from the data
            // as well.
            intent.putExtra("resultCode",2001);
            if (data.hasExtra("paymentIntentId")) {
                intent.putExtra("paymentIntentId", data.getStringExtra("paymentIntentId"));
            } else {
                // "NA" is used so the caller always finds a paymentIntentId key.
                intent.putExtra("paymentIntentId", "NA");
            }
            if (data.hasExtra("maskedNumber")) {
                intent.putExtra("maskedNumber", data.getStringExtra("maskedNumber"));
            }
            if (data.hasExtra("customer_name")) {
                intent.putExtra("customer_name", data.getStringExtra("customer_name"));
            }
            if (data.hasExtra("cardtype")) {
                intent.putExtra("cardtype", data.getStringExtra("cardtype"));
            }
            // Copied unconditionally, so it is null when PaymentActivity sent no description.
            intent.putExtra("description", data.getStringExtra("description"));
            setResult(2001, intent);
            // Ends the activity and removes its task, returning control to the calling app.
            finishAndRemoveTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request is checked; an empty grantResults array, such as after a
        // cancelled prompt, is ignored.
        if (requestCode == REQUEST_CODE_LOCATION && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(getWindow().getDecorView().getRootView(), "Location services are required in order to connect to a reader", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
    }
    public void onConnect() {
        // Passes a timeout of 0, restricts discovery to CHIPPER_2X readers and sets the simulated
        // flag to true.
        DiscoveryConfiguration config = new DiscoveryConfiguration(0, DeviceType.CHIPPER_2X, true);

        Terminal.getInstance().discoverReaders(config, new DiscoveryListener() {
            @Override
            public void onUpdateDiscoveredReaders(List<? extends Reader> readers) {
                // Discovery may report several times; empty lists are skipped, and so is any
                // update while a connection is already in progress, so only one connect runs at a
                // time.
                if (readers.isEmpty() || Terminal.getInstance().getConnectionStatus() == ConnectionStatus.CONNECTING) {
                    return;
                }
                // No choice is offered: the first reader in the list is the one connected.
                Reader firstReader = readers.get(0);
                Terminal.getInstance().connectReader(firstReader, new ReaderCallback() {
                    @Override
                    public void onSuccess(Reader reader) {
                        System.out.println("Connected to reader");
                        String serial_number = reader.getSerialNumber();
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Connected to reader "+serial_number, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        // Unlike the STRIPE_PAYMENT path, this starts PaymentActivity with no
                        // extras and no result request.
                        Intent intent= new Intent(MainActivity.this, PaymentActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(@Nonnull TerminalException e) {
                        e.printStackTrace();
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Connect Reader Error: "+e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                });

            }
        }, new com.stripe.stripeterminal.callable.Callback() {
            // Called when discovery ends, separately from the per-update reader listener above.
            @Override
            public void onSuccess() {
                System.out.println("Finished discovering readers");
                Snackbar.make(getWindow().getDecorView().getRootView(), "Finished discovering readers", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

            @Override
            public void onFailure(TerminalException e) {
                e.printStackTrace();
                Snackbar.make(getWindow().getDecorView().getRootView(), "Error: "+e.getMessage(), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

            }
        });

    }
    /**
     * Shows the refund outcome in a custom dialog. A status of "SUCCESS" shows only the OK button;
     * any other status shows only Retry. Either button sets this activity's result and finishes
     * it, and both pass back the message and paymentIntentId.
     */
    void showDialog(final String message, final String paymentIntentId, String status) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated with no parent; the dialog gives it a container when setView is called.
        View dialogView = inflater.inflate(R.layout.paymen_response, null);
        TextView textView = dialogView.findViewById(R.id.txtresponseMessage);
        Button ok = dialogView.findViewById(R.id.btnOk);
        Button retry = dialogView.findViewById(R.id.btnRetry);
        textView.setText(message);
        if (status.equals("SUCCESS")) {
            ok.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
        } else {
            ok.setVisibility(View.GONE);
            retry.setVisibility(View.VISIBLE);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent();
                // The success result carries action STRIPE_REFUND_RESPONSE, RESULT_OK and the
                // result code extra 2001.
                data.putExtra("action", "STRIPE_REFUND_RESPONSE");
                data.putExtra("resultCode", 2001);
                data.putExtra("RefundResponse", message);
                data.putExtra("paymentIntentId", paymentIntentId);
                data.putExtra("Status", "SUCCESS");
                data.putExtra("description", "Refund Processed Successfully");
                // The result is set before finish() so the caller receives it.
                setResult(RESULT_OK, data);
                finish();
                dialog.dismiss();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent();
                // The failure result uses this action string together with the result code extra
                // 2002, and RESULT_CANCELED is set below.
                data.putExtra("action", "STRIPE_PAYMENT_RESPONSE_FAILED");
                data.putExtra("resultCode", 2002);
                data.putExtra("RefundResponse", message);
                data.putExtra("paymentIntentId", paymentIntentId);
                data.putExtra("description", message);
                setResult(RESULT_CANCELED, data);
                finish();
                dialog.dismiss();
            }
        });
        // The view must be attached before show() so the dialog displays the inflated layout.
        dialog.setView(dialogView);
        dialog.show();

    }
}
