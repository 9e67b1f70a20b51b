/*
 * Swing window that connects over TCP to a server on localhost port 6001, reads its text lines on
 * one background thread, parses each line as a numbered NMEA GPRMC fix and appends the point to a
 * Track chosen by that number. A Track is handed to the TrackModel when getSize() reaches 3 after
 * a point is added. A key typed into a field gates the connect button: validateKey transforms the
 * key, checks it against LicenseVerifier's checksum and an expiry time, and on failure clears the
 * key and disconnects. The reader thread rechecks expiry against the newest fix time. The paused
 * flag, with wait/notify on the frame's monitor, lets disconnect suspend the reader and a later
 * connect resume the same thread.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Ecran affichant des informations connexion au serveur PC et de validation de la clef.
 */
public final class ConnectionFrame extends JFrame implements ActionListener, Runnable {

	private JButton connectButton;
	private JButton disconnectButton;
	private JTextField statusField;
	private Socket socket;
	private BufferedReader reader;
	/**
	 * Written on the UI side and read by the reader thread outside any lock, hence volatile.
	 */
	private volatile boolean paused;
	private JTextField keyField;
	private Thread readerThread;
	private boolean connected;
	/**
	 * Maps the decimal string of a track number to its Track; only recordFix uses it, and
	 * recordFix is only called from the reader thread.
	 */
	private HashMap tracks;
	private TrackModel sink;

	/**
	 * Expiry decoded from the key, compared with fix times in epoch milliseconds; 0 after a failed
	 * validation, so the next fix triggers validation again.
	 */
	private long keyExpiry = 0;

	/**
	 * Fixed at construction: the upper bound for a key's expiry is counted from here, and
	 * lastFixTime starts here and only moves forward.
	 */
	private long startTime = new Date().getTime();
	private long lastFixTime = startTime;

	/**
	 * Construit la fenêtre.
	 *
	 * @param sink un TrackModel destination des traces reçues du serveur.
	 */
	public ConnectionFrame(TrackModel sink) {
		super("Connection to local RF-Data Server");
		this.sink = sink;
		tracks = new HashMap();
		connected = false;

		// The key stored under "keyF" in the preferences is restored and checked by validateKey
		// below.
		keyField = new JTextField(MainWindow.prefs.get("keyF", ""));
		connectButton = new JButton("Connect to RF-Server");
		disconnectButton = new JButton("Disconnect");
		statusField = new JTextField("Not connected.");
		statusField.setEditable(false);
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridLayout(5, 1));

		contentPane.add(connectButton);
		contentPane.add(statusField);
		contentPane.add(disconnectButton);

		contentPane.add(new JLabel("ID=" + LicenseVerifier.getChecksum()));
		Box keyBox = Box.createHorizontalBox();
		keyBox.add(new JLabel("KEY="));
		keyBox.add(keyField);
		// Must run after the buttons and status field exist, because validateKey and the
		// disconnect it may call update them; socket is still null here, which disconnect
		// tolerates.
		validateKey();
		keyField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				validateKey();
			}
		});
		contentPane.add(keyBox);

		statusField.setPreferredSize(new Dimension(500, 20));
		setLocation(200, 200);
		pack();
		keyField.requestFocus();
		setVisible(false);

		connectButton.addActionListener(this);
		disconnectButton.addActionListener(this);
		disconnectButton.setEnabled(false);
	}

	/**
	 * Listener réagissant aux boutons.
	 */
	public final void actionPerformed(ActionEvent e) {
		// A second connect while connected is ignored, so an open socket is never replaced.
		if (e.getSource() == connectButton) {
			if (connected) {
				return;
			}
			connect();
		}
		if (e.getSource() == disconnectButton) {
			disconnect();
		}
	}

	/**
	 * Cette fonction, appelée régulièrement par le thread de lecture des messages du
	 * serveur, vérifie si la date de fin d'utilisation est dépassée. Si oui, demande une
	 * nouvelle validation de la clef.
	 */
	private void checkKeyExpiry() {
		// Expiry is judged by the newest fix time, or by the construction time when no fix has
		// arrived yet.
		if (lastFixTime > keyExpiry) {
			validateKey();
		}
	}

	/**
	 * Cette fonction valide la clef et gère son expiration. Si la clef est invalide, la
	 * connexion au serveur est coupée et le champ de saisie de la clef vidé, jusqu'à la
	 * prochaine validation réussie.
	 */
	private void validateKey() {
		boolean ok = true;
		try {
			String key = keyField.getText();
			String keyCrypt = "";
			// Characters are read from last to first; any character in the listed set marks the
			// key invalid, but the loop still builds the whole transformed string.
			for (int i = 0; i < key.length(); i++) {
				char caractere = key.charAt(key.length() - i - 1);
				if (caractere == 'a' || caractere == 'c' || caractere == 'e'
						|| caractere == 'g' || caractere == 'i'
						|| caractere == 'k' || caractere == 'm'
						|| caractere == 'o' || caractere == 'q'
						|| caractere == 's' || caractere == 'u'
						|| caractere == 'w' || caractere == 'y') {
					ok = false;
				}
				char caractereCrypt = (char) (57 - (116 - caractere) / 2);
				keyCrypt = keyCrypt + caractereCrypt;
			}
			// The transformed string must start with the checksum's digits; the remainder is
			// parsed as a long, and a non-numeric or empty remainder throws and is caught below as
			// a wrong key.
			if (!keyCrypt.startsWith("" + LicenseVerifier.getChecksum())) {
				ok = false;
			}
			keyExpiry = Long.parseLong(keyCrypt.substring((""
					+ LicenseVerifier.getChecksum()).length(), keyCrypt.length()));
			new Date(keyExpiry);
			// 400 days is 400 × 24 × 60 × 60 × 1000 = 34,560,000,000 ms, computed in long
			// arithmetic to avoid int overflow; the expiry must also not precede the newest fix.
			if (keyExpiry < lastFixTime
					|| keyExpiry > (startTime + 400L * 24L * 60L * 60L * 1000L)) {
				ok = false;
			}
		} catch (Exception e) {
			System.out.println("Wrong key.");
			ok = false;
		}

		// Only a valid key is saved to the preferences and re-enables connecting.
		if (ok) {
			MainWindow.prefs.put("keyF", keyField.getText());
			keyField.setBackground(Color.GREEN);
			connectButton.setEnabled(true);
			statusField.setText("Key OK");
		} else {
			// On failure the stored key is erased too, so a restart does not reload it.
			keyExpiry = 0L;
			disconnect();
			keyField.setText("");
			MainWindow.prefs.put("keyF", "");
			keyField.setBackground(Color.WHITE);
			connectButton.setEnabled(false);
			statusField.setText("Wrong or expired key. Enter a new one.");
		}
	}

	/**
	 * Pauses the reader before closing the socket: the close makes the pending readLine throw, the
	 * exception is swallowed in run, and the next loop pass then finds paused set and waits
	 * instead of reading.
	 */
	private void disconnect() {
		pauseReader();
		connected = false;
		connectButton.setEnabled(true);
		disconnectButton.setEnabled(false);
		statusField.setText("Not connected.");
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens a fresh socket and reader on each call; the reader field is replaced before
	 * startReader wakes the thread, so the resumed loop reads the new stream. On failure only the
	 * status text changes.
	 */
	private void connect() {
		try {
			socket = new Socket("localhost", 6001);
			reader = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			connected = true;
			startReader();
			connectButton.setEnabled(false);
			disconnectButton.setEnabled(true);
			statusField.setText("Connected.");
		} catch (IOException exception) {
			statusField
					.setText("Unable to connect. Launch server and try again.");
		}
	}

	/**
	 * Synchronized because notify needs this object's monitor, the same one run waits on; the
	 * thread is created once and afterwards only resumed.
	 */
	private synchronized void startReader() {
		if (readerThread == null) {
			readerThread = new Thread(this);
			paused = false;
			readerThread.start();

		} else {
			if (paused) {
				paused = false;
				notify();
			}
		}
	}

	private void pauseReader() {
		paused = true;
	}

	/**
	 * Runs forever. While paused it blocks in wait; otherwise it reads one line per pass, updates
	 * lastFixTime, rechecks the key and records the fix.
	 */
	public final void run() {
		while (true) {
			try {
				if (paused) {
					synchronized (this) {
						while (paused) {
							wait();
						}
					}
				}
				try {
					String line = reader.readLine();
					// End of stream: disconnect sets paused, so the next pass waits.
					if (line == null) {
						// the server closed the connection
						disconnect();
						continue;
					}
					statusField.setText(line);
					// The line is split on '$': the first part minus its first character is the
					// track number, and the second part is the sentence. For example,
					// "X12$GPRMC,..." gives track 12 and "GPRMC,...".
					String[] elements = line.split("\\$");
					int trackNumber = Integer.parseInt(elements[0].substring(1));
					String sentence = elements[1];
					// A null point, from a line without GPRMC, makes point.time throw; that
					// exception and every parse failure are swallowed below, so one bad line only
					// skips that fix.
					TrackPoint point = parseFix(sentence);
					if (point.time.getTime() > lastFixTime) {
						lastFixTime = point.time.getTime();
					}
					checkKeyExpiry();
					recordFix(trackNumber, point);
				} catch (Exception e) {
					System.out.println("PB");
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Numbers below 25 give "RF_TRACK_n"; from 25 up the count restarts, e.g. 27 gives "mp2".
	 */
	private static String trackName(int trackNumber) {
		if (trackNumber < 25) {
			return "RF_TRACK_" + trackNumber;
		} else {
			return "mp" + (trackNumber - 25);
		}
	}

	private void recordFix(int trackNumber, TrackPoint point) {
		String name = "" + trackNumber;
		Track track = (Track) tracks.get(name);
		if (track == null) {
			track = new Track(60* 1000L);
			track.setName(trackName(trackNumber));
			tracks.put(name, track);
		}
		track.addPoint(point);
		// Compares getSize() with 3 after each added point; at that moment the track is fully
		// recalculated and passed to the sink.
		if (track.getSize() == 3) {
			track.recalculateAll();
			sink.addItem(track);
		}
		// Whenever getPointCount() is a multiple of 10, e.g. 20, recalculation starts at index 9,
		// and the change is fired for indexes getSize()-10 to getSize()-1, i.e. 10 to 19 if
		// getSize() is also 20.
		if (track.getPointCount() % 10 == 0) {
			track.recalculateFrom(track.getPointCount() - 11);
			track.headingHistogram.refresh();
			int lastIndex = track.getSize() - 1;
			track.fireChanged(lastIndex - 10 + 1, lastIndex);
			track.refreshViews();
		}
	}

	/**
	 * Parses a GPRMC sentence such as
	 * "GPRMC,123519.50,A,4807.038,N,01131.000,E,022.4,084.4,230394,...". Dropping one character
	 * after the match leaves "PRMC" as field 0, so field 1 is hhmmss.ss, 3/4 latitude and
	 * hemisphere, 5/6 longitude and side, 7 speed in knots, and 9 date as ddmmyy.
	 */
	private static TrackPoint parseFix(String sentence) {
		try {
			// trame nmea-0183 GPRMC
			int index = sentence.indexOf("GPRMC");
			if (index < 0) {
				return null;
			}
			sentence = sentence.substring(index + 1);
			// Anything after a following '$' is cut off so only one sentence is split.
			index = sentence.indexOf("$");
			if (index > 0) {
				sentence = sentence.substring(0, index);
			}
			int indexPrecedent = 0;
			String[] elements = new String[20];
			int elementCount = 0;
			indexPrecedent = sentence.indexOf(",");
			if (indexPrecedent < 0) {
				return null;
			}
			elements[elementCount++] = sentence.substring(0, indexPrecedent);
			sentence = sentence.substring(indexPrecedent + 1);
			while (sentence.length() > 0) {
				int indexCourant = sentence.indexOf(",");

				// The last field has no trailing comma; it is stored and the loop ends. Empty
				// fields between two commas become "".
				if (indexCourant < 0) {
					elements[elementCount] = sentence;
					break;
				}
				try {
					elements[elementCount++] = indexCourant == 0 ? ""
							: sentence.substring(0, indexCourant);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				sentence = sentence.substring(indexCourant + 1);
			}
			String utcString = elements[1];
			String dateString = elements[9];

			// Two-digit years are placed in the 2000s: "94" gives 2094.
			int annee = Integer
					.parseInt("20" + dateString.substring(4, 6));
			int mois = Integer.parseInt(dateString.substring(2, 4));
			int jour = Integer.parseInt(dateString.substring(0, 2));
			int heure = Integer.parseInt(utcString.substring(0, 2));
			int minutes = Integer.parseInt(utcString.substring(2, 4));
			int secondes = Integer.parseInt(utcString.substring(4, 6));
			int millisecondes = 0;
			index = utcString.indexOf('.');
			if (index == -1) {
				millisecondes = 0;
			} else {
				// The fraction keeps its dot, e.g. ".50" parses to 0.5 and gives 500 ms.
				millisecondes = (int) (Double.parseDouble(utcString.substring(
						index, utcString.length())) * 1000);
			}
			// The fields are set on a Calendar in the JVM's default time zone, and the epoch time
			// is read from it.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.MONTH, mois - 1);
			calendar.set(Calendar.DAY_OF_MONTH, jour);
			calendar.set(Calendar.YEAR, annee);
			calendar.set(Calendar.HOUR_OF_DAY, heure);
			calendar.set(Calendar.MINUTE, minutes);
			calendar.set(Calendar.SECOND, secondes);
			calendar.set(Calendar.MILLISECOND, millisecondes);
			calendar.getTimeZone().getRawOffset();
			long epochTime = calendar.getTime().getTime();
			double latitude = parseCoordinate(elements[3], elements[4]);
			double longitude = parseCoordinate(elements[5], elements[6]);
			double noeuds = Double.parseDouble(elements[7]);
			// Knots to m/s: 10 kn × 1.852 = 18.52 km/h, / 3.6 ≈ 5.14 m/s.
			double vitesse = noeuds * 1.852 / 3.6;
			return new TrackPoint(longitude, latitude, 0.0, vitesse,
					epochTime);
		} catch (Exception ex) {
			// Any failure is rethrown as a NullPointerException, which run's catch swallows.
			throw new NullPointerException();
		}
	}

	/**
	 * Converts ddmm.mmm to decimal degrees: 4807.038 gives 48 + 7.038 / 60 ≈ 48.1173; "S" or "W"
	 * makes the result negative.
	 */
	private static double parseCoordinate(String coordinate, String spec) {
		double value = Double.parseDouble(coordinate);
		value = (int) (value / 100) + (value - ((int) (value / 100)) * 100)
				/ 60;
		if (spec.equals("S") || spec.equals("W")) {
			value = -value;
		}
		return value;
	}

}
