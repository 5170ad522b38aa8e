/*
 * Stand-in for Android's legacy android.net.http.AndroidHttpClient (part of the Apache HTTP
 * library that Android no longer ships, and not served): hands on to Apache HttpClient 4.5.14.
 * Only plain http is registered: under the Robolectric host, android-all's own legacy
 * org.apache.http.conn.ssl classes stand in front of HttpClient's, whose TLS factory then fails.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public final class AndroidHttpClient {

	final CloseableHttpClient client;

	AndroidHttpClient(CloseableHttpClient client) {
		this.client = client;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		RegistryBuilder<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent)
				.setConnectionManager(new BasicHttpClientConnectionManager(schemes.build())).build());
	}

	/**
	 * Unlike Android's client, nothing here refuses a request made on the main thread.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			// closing is best effort, as Android's client does it
		}
	}
}
