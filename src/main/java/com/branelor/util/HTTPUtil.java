/*
 * Posts a map of parameters as a form body and reads the whole reply as UTF-8 text.
 */
package com.branelor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HTTPUtil
{
	/**
	 * Posts the parameters as a form (their values as given) and returns the reply's text.
	 */
	public static String sendRequest(String url, Map<String, String> params) throws IOException
	{
		// Pairs are joined as key=value with '&' between them, in the map's iteration order and as
		// given; for example {a=1, b=2} gives a=1&b=2.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet())
		{
			if (form.length() > 0)
			{
				form.append('&');
			}
			form.append(param.getKey()).append('=').append(param.getValue());
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream())
		{
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection.getInputStream throws an IOException for an error status, so only a
		// successful reply's text is returned.
		try (InputStream in = connection.getInputStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
