/*
 * Stand-in for the IndiaPay status API (a billing service), which can't be had here: an HTTP server on loopback
 * that answers GET /payment/status?reference=... with the payment's status. A payment it is told of is "Pending"
 * (unpaid) unless a test's own call sets another status; a payment it doesn't know gets success 0 and a message.
 * Runs point the app at it with the system property "indiapay.apiUrl" = url().
 */
package servers;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndiaPayServer extends LoopbackServer
{
	private final Map<String, String> statuses = new HashMap<>();

	public IndiaPayServer() throws IOException
	{
		super(false);
	}

	/** A payment it knows of, unpaid. */
	public synchronized void addPayment(String reference)
	{
		statuses.put(reference, "Pending");
	}

	/** Only a test's own call sets a status other than "Pending". */
	public synchronized void setStatus(String reference, String status)
	{
		statuses.put(reference, status);
	}

	@Override
	String answer(String path, String query, String body) throws JSONException
	{
		if (!path.equals("/payment/status") || query == null || !query.startsWith("reference="))
		{
			return null;
		}
		String status = statuses.get(URLDecoder.decode(query.substring("reference=".length()), StandardCharsets.UTF_8));
		JSONObject data = status == null
				? new JSONObject().put("success", 0).put("status_code", 404).put("message", "Unknown payment")
				: new JSONObject().put("success", 1).put("data", new JSONObject().put("code", 200).put("result", status));
		return new JSONObject().put("data", data).toString();
	}
}
