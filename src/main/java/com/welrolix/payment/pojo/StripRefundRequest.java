/*
 * Holds the fields of a refund request: API key, username, payment intent id and a double refund
 * amount. Gson uses the field names as written for the JSON keys.
 */
package com.welrolix.payment.pojo;

public class StripRefundRequest {

    public String api_key;
    public String username;
    public String paymentIntentId;
    public double refundAmount;

    public StripRefundRequest(String api_key, String username, String paymentIntentId, double refundAmount) {
        this.api_key = api_key;
        this.username = username;
        this.paymentIntentId = paymentIntentId;
        this.refundAmount = refundAmount;
    }
}
