/*
 * What the server stand-ins of stubs/servers share: an HTTP or HTTPS server on loopback, on a free port, that
 * answers each request with the text its answer() gives.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

abstract class LoopbackServer
{
	private final HttpServer server;

	/**
	 * An HTTP server, or an HTTPS server with the self-signed certificate for localhost in localhost.p12 (password
	 * "localhost"), which runs trust through the JVM's trust-store settings.
	 */
	LoopbackServer(boolean https) throws IOException
	{
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		if (https)
		{
			HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(localhostContext()));
			server = httpsServer;
		} else
		{
			server = HttpServer.create(address, 0);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	private static SSLContext localhostContext() throws IOException
	{
		char[] password = "localhost".toCharArray();
		try (InputStream in = LoopbackServer.class.getResourceAsStream("localhost.p12"))
		{
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			// Settles the context's engine with the JDK's provider, before Robolectric installs its own
			context.createSSLEngine();
			return context;
		} catch (Exception e)
		{
			throw new IOException("Unable to load the localhost certificate", e);
		}
	}

	public String url()
	{
		return (server instanceof HttpsServer ? "https" : "http") + "://localhost:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/**
	 * The text that answers a request; null when the path is not served (404). An exception answers 400.
	 */
	abstract String answer(String path, String query, String body) throws Exception;

	private void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		int status;
		try
		{
			synchronized (this)
			{
				reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body);
			}
			status = reply == null ? 404 : 200;
		} catch (Exception e)
		{
			reply = String.valueOf(e.getMessage());
			status = 400;
		}
		byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
