package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Plain stand-in for the game's servers, which can't be had: the ad configuration, the global
 * scores and the duels, on 127.0.0.1 at the port of the app's server_url setting. Tests and the
 * start command start it; the app reaches it through that setting.
 */
public class StandInServer
{
	public static final int PORT = 8765;
	static HttpServer server;

	public static synchronized void start() throws IOException
	{
		if(server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		// The ad configuration files are served as they are kept in stubs/standin.
		server.createContext("/javagames/", exchange -> {
			Path file = Paths.get("stubs", "standin", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
			if(Files.isRegularFile(file))
				reply(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			else
				reply(exchange, 404, "");
		});
		server.createContext("/scores", new ScoreHandler());
		server.createContext("/duel", new DuelHandler());
		server.start();
	}

	public static synchronized void stop()
	{
		if(server != null)
			server.stop(0);
		server = null;
	}

	static void reply(HttpExchange exchange, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
