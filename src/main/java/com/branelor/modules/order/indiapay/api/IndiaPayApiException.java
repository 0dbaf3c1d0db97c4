package com.branelor.modules.order.indiapay.api;

/**
 * A payment the IndiaPay API can't be asked about.
 */
public class IndiaPayApiException extends Exception
{
	public IndiaPayApiException(String message)
	{
		super(message);
	}
}
