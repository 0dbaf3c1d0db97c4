package com.branelor.api;

/**
 * A server answered with an HTTP error status.
 */
public class HttpResponseException extends Exception
{
	public HttpResponseException(int statusCode)
	{
		super("HTTP status " + statusCode);
	}
}
