package com.unicom;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A test's own HTTP server on 127.0.0.1: answers by path and keeps each request as
 * "METHOD uri body".
 */
public class LocalServer {
	/** The port of Constants.serviceUrl and of R.string.url in the tests. */
	public static final int SERVER = 18080;
	/** The agent proxy's port, Constants.agentPort in the tests. */
	public static final int AGENT = 18081;

	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public LocalServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.start();
	}

	public LocalServer answer(String path, int code, String body) {
		return answer(path, code, body.getBytes(StandardCharsets.UTF_8));
	}

	public LocalServer answer(String path, int code, byte[] body) {
		server.createContext(path, exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		return this;
	}

	/** Waits up to five seconds for the n-th request. */
	public String request(int n) throws InterruptedException {
		for (int i = 0; i < 100 && requests.size() <= n; i++) {
			Thread.sleep(50);
		}
		return requests.get(n);
	}

	public void stop() {
		server.stop(0);
	}
}
