import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's servers: one HTTP server on loopback that the app reaches as an HTTP
 * proxy (http.proxyHost / http.proxyPort) and that answers by host and path.
 */
public class StandIn {
	private final HttpServer server;

	public StandIn(int port, File dataDir) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/Ping.html"))
			send(exchange, 200, "text/html", "<html><body>2C611E30-8100-478B-86EC-EAA621609256</body></html>".getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		new StandIn(port, new File(args.length > 1 ? args[1] : "stubs/data")).start();
		System.out.println("stand-in listening on 127.0.0.1:" + port);
	}
}
