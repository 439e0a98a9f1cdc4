// Stand-in for the feed service: serves the video and artist feeds and their pictures from the
// sample files under data/, on the loopback address only.
package feedservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FeedServer {

	private static final String JSON = "application/json; charset=utf-8";

	/** Feed paths and the data files they serve. */
	private static final Map<String, String> FEEDS = new HashMap<String, String>();

	static {
		FEEDS.put("/Videos/JSON2/Channel/afro_music/10", "data/videoclips.json");
		FEEDS.put("/Videos/JSON2/Channel/afro_music/9", "data/interviews.json");
		FEEDS.put("/Channel/Music/Afro/GetArtists", "data/artists.json");
	}

	private final HttpServer server;
	private final String baseUrl;

	private FeedServer(HttpServer server) {
		this.server = server;
		this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static FeedServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final FeedServer feeds = new FeedServer(server);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				feeds.serve(exchange);
			}
		});
		server.start();
		return feeds;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = null;
		if (FEEDS.containsKey(path)) {
			byte[] data = read(FEEDS.get(path));
			if (data != null) {
				body = new String(data, StandardCharsets.UTF_8).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
				type = JSON;
			}
		} else if (path.matches("/images/[A-Za-z0-9_]+\\.png")) {
			body = read("data" + path);
			type = "image/png";
		}
		try {
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			exchange.close();
		}
	}

	private static byte[] read(String name) throws IOException {
		InputStream in = FeedServer.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void main(String[] args) throws IOException {
		FeedServer feeds = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(feeds.getBaseUrl());
	}
}
