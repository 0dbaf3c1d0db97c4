package com.branelor.modules.order.indiapay.model;

/**
 * Holds the current payment request, which the payment flow that creates it sets.
 */
public class PaymentRequestManager
{
	private static final PaymentRequestManager instance = new PaymentRequestManager();

	private PaymentRequest currentRequest;

	public static PaymentRequestManager getInstance()
	{
		return instance;
	}

	public PaymentRequest getCurrentRequest()
	{
		return currentRequest;
	}

	public void setCurrentRequest(PaymentRequest request)
	{
		currentRequest = request;
	}
}
