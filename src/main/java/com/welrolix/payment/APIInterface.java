/*
 * Declares the Retrofit endpoints that the app calls. There are two user-list calls, one taking a
 * page query and one taking form fields, and three JSON-body posts to backend scripts: one for a
 * connection token, one to capture a payment and one to refund a payment.
 */
package com.welrolix.payment;

import com.welrolix.payment.pojo.CapturePaymentRequest;
import com.welrolix.payment.pojo.CapturePaymentResponse;
import com.welrolix.payment.pojo.StripRefundRequest;
import com.welrolix.payment.pojo.StripeBackendResponse;
import com.welrolix.payment.pojo.StripeRefundResponse;
import com.journaldev.retrofitintro.pojo.ConnectionTokenRequest;
import com.journaldev.retrofitintro.pojo.UserList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface APIInterface {

    @GET("/api/users?")
    Call<UserList> doGetUserList(@Query("page") String page);

    @FormUrlEncoded
    @POST("/api/users?")
    Call<UserList> doCreateUserWithField(@Field("name") String name, @Field("job") String job);

    /**
     * Both this call and capturePayment post to the same script, so only the request body type
     * differs between them.
     */
    @POST("stripeTokenProvider.php")
    Call<StripeBackendResponse> getStripeConnectionToken(@Body ConnectionTokenRequest connectionTokenRequest);

    @POST("stripeTokenProvider.php")
    Call<CapturePaymentResponse> capturePayment(@Body CapturePaymentRequest capturePaymentRequest);

    /**
     * Only the refund call sets the JSON content type explicitly; the others rely on the body
     * converter.
     */
    @Headers("Content-Type: application/json")
    @POST("stripeRefund.php")
    Call<StripeRefundResponse> StripeRefund(@Body StripRefundRequest stripRefundRequest);

}
