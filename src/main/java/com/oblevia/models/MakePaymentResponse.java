package com.oblevia.models;

/**
 * Reply of makePayment: status 1 when the server has accepted the payment, 2 an expired session.
 * It carries the same status and message as SuccessResponse.
 */
public class MakePaymentResponse extends SuccessResponse {
}
