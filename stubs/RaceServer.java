/*
 * RaceServer: a stand-in for the race server of GpsarPro's live races (getdata.php, senddata.php, the maps
 * folder) and for the web server of the applet's document base. JDK only; it answers from a data folder and
 * from what it was sent, as an HTTP server and as an HTTP proxy (absolute URIs) for the race hosts
 * remote-tracking.example, upload.example, remote.example and racedata.example.
 *
 *   java stubs/RaceServer.java <port> <data folder>
 *
 * Data folder:
 *   races/<race id>.txt    line 1 = the race header (shown as the race's name), then the ids of its tracks;
 *                          the race version (request 99) is its number of lines, so adding a track reloads the race
 *   races/<race id>.data   the race's sections, "header=<n>=<race id>=<type>" then its lines (1 maps file,
 *                          2 regatta, 3 virtual runs, 4 speed results, 10 annotations "<millis>#<text>");
 *                          senddata.php appends what it receives here, numbered after the last section
 *   tracks/<track id>.txt  a track in the race server's text format: 0#<name>, 1#<r>#<g>#<b>,
 *                          2#<lon>#<lat>#<alt>#<epoch ms>[#<speed m/s>], 3#<dlon>#<dlat>#<dalt>#<dt ms>[#<speed>]
 *                          (deltas in 1e-7 degrees); its version is its number of lines, so appended lines are
 *                          what a later poll receives
 *   maps/                  served as http://remote.example/remotedata/maps/
 *   www/                   any other path (e.g. an applet document base): static files, folders listed
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RaceServer {

	static final List<String> RACE_HOSTS = Arrays.asList("remote-tracking.example", "upload.example",
			"remote.example", "racedata.example");
	static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

	final File data;

	RaceServer(File data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java stubs/RaceServer.java <port> <data folder>");
			System.exit(2);
		}
		RaceServer server = new RaceServer(new File(args[1]).getAbsoluteFile());
		HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("RaceServer on port " + http.getAddress().getPort() + ", data " + server.data);
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = uri.getPath();
			System.out.println(ex.getRequestMethod() + " " + uri);
			if (uri.getHost() != null && !RACE_HOSTS.contains(uri.getHost())) {
				reply(ex, 502, "RaceServer answers the race hosts only, not " + uri.getHost() + "\n");
			} else if (path.equals("/remotedata/getdata.php")) {
				Map<String, String> q = form(uri.getRawQuery());
				reply(ex, 200, getData(Integer.parseInt(q.get("type")), q.get("id"), Integer.parseInt(q.get("lastread"))));
			} else if (path.equals("/remotedata/senddata.php")) {
				reply(ex, 200, sendData(form(new String(body, LATIN1)).get("packet")));
			} else if (path.startsWith("/remotedata/maps/")) {
				serveFile(ex, new File(data, "maps"), path.substring("/remotedata/maps".length()));
			} else {
				serveFile(ex, new File(data, "www"), path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 400, e + "\n");
		} finally {
			ex.close();
		}
	}

	/** getdata.php: the request types of RaceClient. */
	synchronized String getData(int type, String id, int lastRead) throws IOException {
		StringBuilder out = new StringBuilder();
		switch (type) {
		case 4: // the tracks that exist
			for (String name : names("tracks"))
				out.append(name).append('\n');
			break;
		case 6: // the races that exist
			for (String name : names("races"))
				out.append(name).append('\n');
			break;
		case 7: // the race header, then the ids of its tracks
			for (String line : lines(file("races", id, ".txt")))
				out.append(line).append('\n');
			break;
		case 0: { // the track's lines after the version the client has read
			List<String> lines = lines(file("tracks", id, ".txt"));
			out.append("header=").append(lines.size()).append('\n');
			for (int i = Math.max(lastRead, 0); i < lines.size(); i++)
				out.append(lines.get(i)).append('\n');
			break;
		}
		case 8: { // the race's sections numbered after lastread
			boolean keep = false;
			for (String line : lines(file("races", id, ".data"))) {
				if (line.startsWith("header="))
					keep = Integer.parseInt(line.split("=")[1]) > lastRead;
				if (keep)
					out.append(line).append('\n');
			}
			break;
		}
		case 99: // the race version
			File race = file("races", id, ".txt");
			out.append(race != null && race.exists() ? lines(race).size() : 0).append('\n');
			break;
		default:
			throw new IllegalArgumentException("unknown request type " + type);
		}
		return out.toString();
	}

	/** senddata.php: "header=<type>=<race id>=0=" then the data, stored as a new section of the race. */
	synchronized String sendData(String packet) throws IOException {
		if (packet == null)
			throw new IllegalArgumentException("no packet");
		String[] lines = packet.split("\r?\n");
		String[] header = lines[0].split("=");
		int type = Integer.parseInt(header[1]);
		String raceId = header[2];
		File race = file("races", raceId, ".txt");
		if (race == null || !race.exists())
			return "unknown race " + raceId + "\n";
		File sections = file("races", raceId, ".data");
		int last = 0;
		for (String line : lines(sections))
			if (line.startsWith("header="))
				last = Math.max(last, Integer.parseInt(line.split("=")[1]));
		StringBuilder section = new StringBuilder();
		section.append("header=").append(last + 1).append('=').append(raceId).append('=').append(type).append('\n');
		for (int i = 1; i < lines.length; i++)
			if (lines[i].length() > 0)
				section.append(lines[i]).append('\n');
		Files.write(sections.toPath(), section.toString().getBytes(LATIN1), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		return "stored section " + (last + 1) + " of race " + raceId + " (type " + type + ")\n";
	}

	void serveFile(HttpExchange ex, File root, String path) throws IOException {
		File f = new File(root, path);
		if (!f.getCanonicalPath().startsWith(root.getCanonicalPath()) || !f.exists()) {
			reply(ex, 404, "not found: " + path + "\n");
		} else if (f.isDirectory()) {
			if (!path.endsWith("/")) {
				ex.getResponseHeaders().set("Location", path + "/");
				reply(ex, 301, "");
			} else if (new File(f, "index.html").exists()) {
				serveFile(ex, root, path + "index.html");
			} else {
				StringBuilder page = new StringBuilder("<html><head><title>Index</title></head><body>\n");
				String[] names = f.list();
				Arrays.sort(names);
				for (String name : names) {
					if (!name.startsWith(".")) {
						String ref = new File(f, name).isDirectory() ? name + "/" : name;
						page.append("<a href=\"").append(ref).append("\">").append(ref).append("</a><br>\n");
					}
				}
				ex.getResponseHeaders().set("Content-Type", "text/html");
				reply(ex, 200, page.append("</body></html>\n").toString());
			}
		} else {
			byte[] bytes = Files.readAllBytes(f.toPath());
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
		}
	}

	/** The names (without extension) of the .txt files of a folder of the data folder. */
	List<String> names(String folder) {
		List<String> names = new ArrayList<String>();
		String[] files = new File(data, folder).list();
		if (files != null) {
			Arrays.sort(files);
			for (String name : files)
				if (name.endsWith(".txt"))
					names.add(name.substring(0, name.length() - 4));
		}
		return names;
	}

	/** A file of the data folder named by an id, or null when the id is no plain name. */
	File file(String folder, String id, String extension) {
		if (id == null || id.length() == 0 || id.contains("/") || id.contains("\\") || id.startsWith("."))
			return null;
		return new File(new File(data, folder), id + extension);
	}

	static List<String> lines(File f) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (f != null && f.exists())
			for (String line : Files.readAllLines(f.toPath(), LATIN1))
				if (line.trim().length() > 0)
					lines.add(line);
		return lines;
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded != null)
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), LATIN1));
			}
		return values;
	}

	static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(LATIN1);
		if (!ex.getResponseHeaders().containsKey("Content-Type"))
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			ex.getResponseBody().write(bytes);
	}
}
