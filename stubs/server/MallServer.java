package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

/**
 * Stands in for the outside servers the app talks to: the centre's data server (json/lastModified,
 * json/<section> and the images), the culture news feed (rss/...) and the calendar feed
 * (calendar/feeds/...). It serves the files under a data directory on localhost.
 * Run: java stubs/server/MallServer.java [dataDir] [port]   (defaults stubs/data and 8642)
 */
public class MallServer {
	private final Path root;
	private final int port;
	private HttpServer server;

	public MallServer(File dataDir, int port) {
		this.root = dataDir.toPath().toAbsolutePath().normalize();
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		// getPath() is decoded, so ".../events%40mail.example/..." names the folder events@mail.example
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		byte[] body;
		int status = 200;
		try {
			if (path.equals("/json/lastModified")) {
				body = lastModified().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/json/")) {
				String json = new String(Files.readAllBytes(file("json/" + path.substring(6) + ".json")), StandardCharsets.UTF_8);
				body = json.replace("{server}", "http://localhost:" + port + "/").getBytes(StandardCharsets.UTF_8);
			} else {
				Path f = file(path.substring(1));
				body = Files.readAllBytes(f);
				// the data holds PNG images and XML feeds (RSS, Atom) only
				type = f.toString().endsWith(".png") ? "image/png" : "application/xml; charset=utf-8";
			}
		} catch (IOException e) {
			status = 404;
			type = "text/plain; charset=utf-8";
			body = ("Brak pliku: " + path).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A regular file under the data directory; anything else (missing, a folder, outside) is an IOException. */
	private Path file(String relative) throws IOException {
		Path f = root.resolve(relative).normalize();
		if (!f.startsWith(root) || !Files.isRegularFile(f)) {
			throw new IOException("not found: " + relative);
		}
		return f;
	}

	/** {"modified":{"<section>":"<mtime, ISO 8601 UTC>",...}} for every json/<section>.json present. */
	private String lastModified() {
		File[] files = root.resolve("json").toFile().listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		StringBuilder sb = new StringBuilder("{\"modified\":{");
		for (File f : files) {
			String name = f.getName();
			if (!f.isFile() || !name.endsWith(".json") || name.equals("lastModified.json")) {
				continue;
			}
			if (sb.charAt(sb.length() - 1) != '{') {
				sb.append(',');
			}
			Instant mtime = Instant.ofEpochMilli(f.lastModified()).truncatedTo(ChronoUnit.SECONDS);
			sb.append('"').append(name, 0, name.length() - 5).append("\":\"").append(mtime).append('"');
		}
		return sb.append("}}").toString();
	}

	public static void main(String[] args) throws IOException {
		String dir = args.length > 0 ? args[0] : "stubs/data";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
		new MallServer(new File(dir), port).start();
		System.out.println("MallServer: " + new File(dir).getAbsolutePath() + " na http://localhost:" + port + "/");
	}
}
