/*
 * Declares no fields, so a Gson parse into it keeps nothing.
 */
package com.welrolix.payment.pojo;

public class CapturePaymentResponse {
}
