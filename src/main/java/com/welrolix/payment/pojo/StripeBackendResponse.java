/*
 * Backend reply to a token request: a secret on success, otherwise an error.
 */
package com.welrolix.payment.pojo;

public class StripeBackendResponse {

    public String secret;
    public String error;
}
