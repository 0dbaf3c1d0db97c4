package com.branelor.modules.order.indiapay.model;

/**
 * An IndiaPay payment request: the reference that names it to the API, and its status.
 */
public class PaymentRequest
{
	private final String reference;
	private String status;

	public PaymentRequest(String reference)
	{
		this.reference = reference;
	}

	public String getReference()
	{
		return reference;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
}
