/*
 * Stand-in for the server of the built-in analytics and in-app messaging SDK (com.valravik.android), which can't be
 * had here: an HTTP server on loopback that records what the SDK posts and serves the in-app payload list from the
 * messages given to it, each message once to each device (the "paid" that asks). Runs and tests point the SDK at
 * it with the system property "pyze.server" = url().
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsServer
{
	private final HttpServer server;
	private final List<String[]> received = new ArrayList<>();
	private final List<JSONObject> messages = new ArrayList<>();
	private final Map<String, Set<String>> served = new HashMap<>();

	public AnalyticsServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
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

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		synchronized (this)
		{
			received.add(new String[] { path, body });
			try
			{
				reply = path.equals("/inapp/payloadlist") ? payloadList(new JSONObject(body).optString("paid"))
						: new JSONObject().put("result", "OK").toString();
			} catch (JSONException e)
			{
				reply = null;
			}
		}
		byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(reply == null ? 400 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private String payloadList(String paid) throws JSONException
	{
		Set<String> servedToDevice = served.computeIfAbsent(paid, key -> new HashSet<>());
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
