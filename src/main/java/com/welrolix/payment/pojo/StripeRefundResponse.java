/*
 * Two string fields, status and description, that Gson fills from a parsed reply.
 */
package com.welrolix.payment.pojo;

public class StripeRefundResponse {

    public String status;
    public String description;
}
