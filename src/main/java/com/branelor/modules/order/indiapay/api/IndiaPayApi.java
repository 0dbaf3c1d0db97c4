/*
 * Asks a payment HTTP API for a request's status. checkPaymentStatus builds a GET URL from the
 * base URL and the request's reference, rejects HTTP statuses of 400 and above, and parses the
 * reply body as one JSON object.
 */
package com.branelor.modules.order.indiapay.api;

import com.branelor.api.HttpResponseException;
import com.branelor.modules.order.indiapay.model.PaymentRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IndiaPay API. Its URL is a setting: the system property "indiapay.apiUrl", by default IndiaPay's host.
 */
public class IndiaPayApi
{
	private static final String DEFAULT_API_URL = "https://api.indiapay.example";
	private static final IndiaPayApi instance = new IndiaPayApi();

	public static IndiaPayApi getInstance()
	{
		return instance;
	}

	/**
	 * The API's reply on the status of the payment.
	 */
	public JSONObject checkPaymentStatus(PaymentRequest request)
			throws IOException, JSONException, HttpResponseException, IndiaPayApiException
	{
		// A null request, a null reference and an empty reference all throw before any connection
		// is made.
		if (request == null || request.getReference() == null || request.getReference().isEmpty())
		{
			throw new IndiaPayApiException("No payment request to ask about");
		}
		// The property is read on each call, so a change takes effect on the next call. The
		// reference is form-encoded, so "a b&c" is sent as "a+b%26c".
		URL url = new URL(System.getProperty("indiapay.apiUrl", DEFAULT_API_URL) + "/payment/status?reference="
				+ URLEncoder.encode(request.getReference(), "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// This sends the request; getResponseCode throws IOException when no answer arrives.
		int statusCode = connection.getResponseCode();
		// Every 4xx and 5xx status throws; any lower status has its body read.
		if (statusCode >= 400)
		{
			throw new HttpResponseException(statusCode);
		}
		try (InputStream in = connection.getInputStream())
		{
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
