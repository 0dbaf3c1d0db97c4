/*
 * Stand-in for the server of the built-in analytics and in-app messaging SDK (com.valravik.android), which can't be
 * had here: an HTTP server on loopback that records what the SDK posts and serves the in-app payload list from the
 * messages given to it, each message once to each device (the "paid" that asks). Runs and tests point the SDK at
 * it with the system property "pyze.server" = url().
 */
package servers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsServer extends LoopbackServer
{
	private final List<String[]> received = new ArrayList<>();
	private final List<JSONObject> messages = new ArrayList<>();
	private final Map<String, Set<String>> served = new HashMap<>();

	public AnalyticsServer() throws IOException
	{
		super(false);
	}

	/** An in-app message to serve: title, msg, templateId, templateData (a JSON text), mid and cid. */
	public synchronized void addMessage(JSONObject message)
	{
		messages.add(message);
	}

	/** The bodies posted to the path, oldest first. */
	public synchronized List<JSONObject> received(String path) throws JSONException
	{
		List<JSONObject> bodies = new ArrayList<>();
		for (String[] post : received)
		{
			if (post[0].equals(path))
			{
				bodies.add(new JSONObject(post[1]));
			}
		}
		return bodies;
	}

	/** Forgets what it received, its messages and whom they were served to. */
	public synchronized void clear()
	{
		received.clear();
		messages.clear();
		served.clear();
	}

	@Override
	String answer(String path, String query, String body) throws JSONException
	{
		received.add(new String[] { path, body });
		if (!path.equals("/inapp/payloadlist"))
		{
			return new JSONObject().put("result", "OK").toString();
		}
		Set<String> servedToDevice = served.computeIfAbsent(new JSONObject(body).optString("paid"), key -> new HashSet<>());
		JSONArray list = new JSONArray();
		for (JSONObject message : messages)
		{
			if (servedToDevice.add(message.getString("mid")))
			{
				list.put(message);
			}
		}
		return new JSONObject().put("result", "OK").put("payloadlist", list).toString();
	}
}
