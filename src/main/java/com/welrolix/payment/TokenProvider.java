/*
 * Supplies Stripe Terminal connection tokens by asking the merchant backend through Retrofit. Each
 * fetchConnectionToken call builds a new client, sends the stored API key and username, and
 * answers the Terminal's callback once: with the secret on success, otherwise with a
 * ConnectionTokenException.
 */
package com.welrolix.payment;

import com.journaldev.retrofitintro.pojo.ConnectionTokenRequest;
import com.stripe.stripeterminal.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.model.external.ConnectionTokenException;
import com.welrolix.payment.pojo.StripeBackendResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenProvider implements ConnectionTokenProvider {

    private final String api_key;
    private final String username;

    public TokenProvider(String api_key, String username) {
        this.api_key = api_key;
        this.username = username;
    }

    @Override
    public void fetchConnectionToken(ConnectionTokenCallback callback) {
        // enqueue runs the request off the calling thread, and APIClient's callback executor
        // delivers onResponse or onFailure on the main looper.
        APIClient.getClient().create(APIInterface.class)
                .getStripeConnectionToken(new ConnectionTokenRequest(api_key, username))
                .enqueue(new Callback<StripeBackendResponse>() {
                    @Override
                    public void onResponse(Call<StripeBackendResponse> call, Response<StripeBackendResponse> response) {
                        StripeBackendResponse body = response.body();
                        // A reply counts only when it parses to a body that has a secret. Retrofit
                        // gives a null body for an HTTP error status, so that case falls back to
                        // the status message.
                        if (body != null && body.secret != null) {
                            callback.onSuccess(body.secret);
                        } else {
                            // A body without a secret passes its own error text on unprefixed, and
                            // that text may be null. With no body, "Connection token: " is put
                            // before the HTTP status message.
                            callback.onFailure(new ConnectionTokenException(
                                    body != null ? body.error : "Connection token: " + response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<StripeBackendResponse> call, Throwable t) {
                        // Transport failures, such as nothing listening at BASE_URL, carry the
                        // throwable's message after the same prefix.
                        callback.onFailure(new ConnectionTokenException("Connection token: " + t.getMessage()));
                    }
                });
    }
}
