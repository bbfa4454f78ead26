package com.oblevia.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of makePayment: status 1 when the server has accepted the payment, 2 an expired session.
 */
public class MakePaymentResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
