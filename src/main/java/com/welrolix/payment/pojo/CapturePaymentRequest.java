/*
 * Holds the fields of a capture request: payment intent id, API key, username and customer name.
 * Gson uses the field names as written for the JSON keys.
 */
package com.welrolix.payment.pojo;

public class CapturePaymentRequest {

    public String paymentIntentId;
    public String api_key;
    public String username;
    public String customer_name;

    public CapturePaymentRequest(String paymentIntentId, String api_key, String username, String customer_name) {
        this.paymentIntentId = paymentIntentId;
        this.api_key = api_key;
        this.username = username;
        this.customer_name = customer_name;
    }
}
