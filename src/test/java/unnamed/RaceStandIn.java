/*
 * Copies a classpath test folder into a new temporary directory, picks a free local port, and
 * starts stubs/RaceServer.java in a child JVM with that port and directory, returning only once
 * the port accepts connections. asProxy then points the application's HTTP proxy, both stored in
 * MainWindow.prefs and applied, at that port. stop removes those preferences, clears the proxy and
 * RaceClient.currentRaceId, and destroys the process, so every instance needs a stop once its test
 * ends.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** The race server stand-in (stubs/RaceServer.java) on a free local port, over a copy of a test data folder. */
final class RaceStandIn {

	final File data;
	final int port;
	private final Process process;

	RaceStandIn(String resourceFolder) throws IOException, InterruptedException, URISyntaxException {
		data = Files.createTempDirectory("racedata").toFile();
		// Paths.get on the resource URI needs the folder to sit on the file system; a resource
		// inside a jar would fail here.
		Path from = Paths.get(RaceStandIn.class.getResource("/" + resourceFolder).toURI());
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Files.walk visits a directory before its contents, so each directory is created
				// before any file is copied into it.
				Path to = data.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Port 0 lets the operating system choose a free port, which is then read and the probe
		// socket closed.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The JVM options limit the JIT to its first tier and use the serial collector, which
		// shortens start-up. Standard output is discarded and errors are passed through to the
		// test's output.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-XX:TieredStopAtLevel=1",
				"-XX:+UseSerialGC", "stubs/RaceServer.java", "" + port,
				data.getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Connects every 100 ms for at most 20 s. It fails early if the child has exited, since
		// refused connections would otherwise only time out.
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end || !process.isAlive())
					throw new IOException("the race stand-in did not start", e);
			}
		}
	}

	/** Sets the HTTP proxy to the stand-in, as Settings > Proxy does (kept in the preferences, applied). */
	RaceStandIn asProxy() {
		MainWindow.prefs.put("proxyHost", "localhost");
		MainWindow.prefs.put("proxyPort", "" + port);
		ProxySettingsDialog.apply("localhost", "" + port);
		return this;
	}

	void stop() {
		MainWindow.prefs.remove("proxyHost");
		MainWindow.prefs.remove("proxyPort");
		ProxySettingsDialog.apply("", "");
		RaceClient.currentRaceId = null;
		process.destroy();
	}
}
