package com.branelor.modules.order.indiapay.listener;

/**
 * Told of the status of the current payment request, or of why it could not be had.
 */
public interface PaymentStatusListener
{
	void onStatusReceived();

	void onError(String message);
}
