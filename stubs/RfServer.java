/*
 * RfServer: a stand-in for the local RF-data server that GpsarPro's RF receiver (Live > Remote RF) reads on
 * localhost. JDK only. To each client it sends the $GPRMC lines of NMEA files as the receiver relays them,
 * a line per fix "<char><track number>$GPRMC,...", paced by the fix times (at most 5 s apart); track
 * numbers below 25 are boats (RF_TRACK_n), from 25 on moving marks (mp<n-25>). It then keeps the
 * connection open until the client leaves.
 *
 *   java stubs/RfServer.java [port] <track number>=<NMEA file> ...      (port 6001 by default)
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class RfServer {

	public static void main(String[] args) throws IOException {
		int port = 6001;
		int first = 0;
		if (args.length > 0 && !args[0].contains("=")) {
			port = Integer.parseInt(args[0]);
			first = 1;
		}
		final List<Integer> numbers = new ArrayList<Integer>();
		final List<List<String>> fixes = new ArrayList<List<String>>();
		for (int i = first; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq < 0) {
				System.err.println("usage: java stubs/RfServer.java [port] <track number>=<NMEA file> ...");
				System.exit(2);
			}
			List<String> rmc = new ArrayList<String>();
			for (String line : Files.readAllLines(Paths.get(args[i].substring(eq + 1)), StandardCharsets.ISO_8859_1))
				if (line.startsWith("$GPRMC,"))
					rmc.add(line.trim());
			numbers.add(Integer.valueOf(args[i].substring(0, eq)));
			fixes.add(rmc);
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("RfServer on port " + port + ", " + fixes.size() + " track(s)");
		while (true) {
			final Socket client = server.accept();
			new Thread(() -> serve(client, numbers, fixes)).start();
		}
	}

	static void serve(Socket client, List<Integer> numbers, List<List<String>> fixes) {
		System.out.println("client " + client.getRemoteSocketAddress());
		try (Socket s = client) {
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			int longest = 0;
			for (List<String> f : fixes)
				longest = Math.max(longest, f.size());
			for (int i = 0; i < longest; i++) {
				for (int t = 0; t < fixes.size(); t++)
					if (i < fixes.get(t).size())
						out.print("T" + numbers.get(t) + fixes.get(t).get(i) + "\r\n");
				out.flush();
				if (out.checkError())
					return;
				if (i + 1 < longest)
					Thread.sleep(pause(fixes.get(0), i));
			}
			while (s.getInputStream().read() >= 0)
				;
		} catch (IOException | InterruptedException e) {
			System.out.println("client gone: " + e);
		}
		System.out.println("client left");
	}

	/** The time between fix i and fix i+1 of a track (hhmmss[.sss] of field 1), 1 s when unknown, at most 5 s. */
	static long pause(List<String> rmc, int i) {
		try {
			double a = seconds(rmc.get(i).split(",")[1]);
			double b = seconds(rmc.get(i + 1).split(",")[1]);
			return (long) Math.max(0, Math.min(5000, (b - a) * 1000));
		} catch (RuntimeException e) {
			return 1000;
		}
	}

	static double seconds(String hhmmss) {
		return Integer.parseInt(hhmmss.substring(0, 2)) * 3600 + Integer.parseInt(hhmmss.substring(2, 4)) * 60
				+ Double.parseDouble(hhmmss.substring(4));
	}
}
