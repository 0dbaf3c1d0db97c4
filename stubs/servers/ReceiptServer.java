/*
 * Stand-in for the app server's Alipay receipt endpoint (https://<serverHost>/AlipaySendP2PNotification.ashx),
 * which can't be had here: an HTTPS server on loopback with a self-signed certificate for localhost. It checks the
 * posted receipt's fields and answers OK, or what is wrong with them: invalidPageId (a page id is a number),
 * descriptionIsEmpty, priceIsEmpty, buyerEmailIsEmpty. Runs point the app at it with the system property
 * "branelor.serverHost" = host(), and trust its certificate with javax.net.ssl.trustStore = localhost.p12.
 */
package servers;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptServer extends LoopbackServer
{
	private final List<Map<String, String>> receipts = new ArrayList<>();
	private boolean unavailable;

	public ReceiptServer() throws IOException
	{
		super(true);
	}

	/** Host and port, as the app's serverHost setting names them. */
	public String host()
	{
		return url().substring("https://".length());
	}

	/** The receipts posted, oldest first. */
	public synchronized List<Map<String, String>> receipts()
	{
		return new ArrayList<>(receipts);
	}

	/** While unavailable (a test's own call) it answers no text, with 404. */
	public synchronized void setUnavailable(boolean unavailable)
	{
		this.unavailable = unavailable;
	}

	@Override
	String answer(String path, String query, String body)
	{
		if (unavailable || !path.equals("/AlipaySendP2PNotification.ashx"))
		{
			return null;
		}
		Map<String, String> receipt = new HashMap<>();
		for (String field : body.split("&"))
		{
			int equals = field.indexOf('=');
			if (equals > 0)
			{
				receipt.put(field.substring(0, equals),
						URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		receipts.add(receipt);
		if (!receipt.getOrDefault("pageid", "").matches("[0-9]+"))
		{
			return "invalidPageId";
		}
		if (receipt.getOrDefault("description", "").isEmpty())
		{
			return "descriptionIsEmpty";
		}
		if (receipt.getOrDefault("price", "").isEmpty())
		{
			return "priceIsEmpty";
		}
		if (receipt.getOrDefault("email", "").isEmpty())
		{
			return "buyerEmailIsEmpty";
		}
		return "OK";
	}
}
