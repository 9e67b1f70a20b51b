/*
 * Polls a remote HTTP service for a race's tracks and live data on a background thread. addId
 * checks that a track id exists remotely and registers a TrackFileReader for it; selectRace
 * confirms a race and loadRace reads its header and track ids. The worker loop refreshes each
 * reader, then feeds new race data to RemoteDataLoader, and repeats every 30 seconds. Every third
 * fetch it asks for the race version and, when that rises after a first reading, resets and
 * reloads the race. Each request puts type, id and lastread in the query string and posts a fixed
 * body.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RaceClient extends StateNotifier implements Runnable {

    /**
     * Ids added so far, in order; reset clears them.
     */
    private ArrayList requestedIds;
    private String baseUrl = "http://remote-tracking.example/remotedata/getdata.php";
    private Thread worker;
    /**
     * The worker reads this outside the lock after each sleep; pause sets it true and
     * ensureRunning clears it under the monitor together with notify.
     */
    private volatile boolean paused;
    public String header = null;
    /**
     * Sent as lastread in the race data request; starts at -1 and reset returns it there.
     */
    public int lastRead;
    public ArrayList sources;
    private TrackModel store;
    /**
     * Maps each id to its reader, while sources keeps the order.
     */
    private HashMap sourceById;
    /**
     * Collects the tracks whose readers reported new data in pollSources.
     */
    private ArrayList changed;
    /**
     * Counts fetches so the version check runs on every third one.
     */
    private long updateCounter = 0;
    public PlaybackClock session;
    public String raceId = null;
    private RemoteDataLoader dataLoader;
    /**
     * Highest version seen; -1 means none yet, so the first reply is only recorded and does not
     * reload.
     */
    private int maxVersion = -1;

    public RaceClient(TrackModel store, PlaybackClock session, MapController mc) {
        this(store, session, null, mc);
    }

    public RaceClient(TrackModel store, PlaybackClock session, String url, MapController mc) {
        this.store = store;
        this.session = session;
        requestedIds = new ArrayList();
        sources = new ArrayList();
        sourceById = new HashMap();
        changed = new ArrayList();
        // Starts paused; the worker thread is created only by ensureRunning.
        paused = true;
        this.lastRead = -1;
        dataLoader = new RemoteDataLoader(this, this.store, mc);
    }

    /**
     * Removes every reader's track from the store, clears ids, race and header, and pauses
     * polling. An existing worker thread stays alive and blocks after its current sleep.
     */
    public final void reset() {
        for (int i = 0; i < sources.size(); i++) {
            NamedItem track = (NamedItem) ((TrackFileReader) sources.get(i)).track;
            store.removeItem(track);
        }
        sources.clear();
        raceId = null;
        currentRaceId = raceId;
        header = null;
        this.lastRead = -1;
        requestedIds.clear();
        sourceById.clear();
        pause();
        fireStateChanged();
    }

    /**
     * Keeps the race id before reset clears it, then reselects the race, which re-adds its tracks.
     * It then polls them once and restarts playback.
     */
    private void reload() {
        System.out.println("Reload race");
        String id = raceId;
        reset();
        selectRace(id);
        pollSources();
        session.playForward();
    }

    /**
     * The first call starts the worker and later calls only wake it if paused; the method is
     * synchronized because notify must hold the monitor the worker waits on.
     */
    public final synchronized void ensureRunning() {
        if (worker == null) {
            worker = new Thread(this);
            paused = false;
            worker.start();
        } else if (paused) {
            paused = false;
            notify();
        }
    }

    public final void pause() {
        paused = true;
    }

    /**
     * Each cycle polls before sleeping, so a newly started worker fetches at once. Pausing takes
     * effect only after the 30 s sleep, and the loop then waits until ensureRunning notifies. An
     * interrupt is printed and the loop goes on.
     */
    public void run() {
        for (;;) {
            pollSources();
            if (raceId != null) {
                fetchRaceData();
            }

            fireStateChanged();
            try {
                Thread.sleep(30 * 1000); //30s
                if (paused) {
                    synchronized (this) {
                        while (paused) {
                            wait();
                        }
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns false with nothing changed when the server does not list the id; otherwise registers
     * a reader and starts or wakes the worker.
     */
    public final boolean addId(String id) {
        //existence de l'id ?
        if (!existsRemotely(id)) {
            return false;
        }
        requestedIds.add(id);
        TrackFileReader reader = new TrackFileReader(id);
        sources.add(reader);
        sourceById.put(id, reader);
        fireStateChanged();
        ensureRunning();
        return true;
    }

    /**
     * True only if some line of the type 4 reply equals the id exactly; a read error gives false.
     */
    public final boolean existsRemotely(String ids) {
        BufferedReader reader = openRequest(4, ids, 0); //est ce que le fichier dans cette stash existe

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.equals(ids)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Sets the race, including the static copy, only if the type 6 reply lists the id. The race's
     * tracks are loaded before true is returned, and any exception gives false.
     */
    public final boolean selectRace(String ids) {
        BufferedReader reader = openRequest(6, ids, 0); //est ce que le fichier dans cette stash existe
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.equals(ids)) {
                    raceId = ids;
                    currentRaceId = raceId;
                    loadRace(ids); //recup la trace idTrack
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * In the type 7 reply the first line is the header and each later line is a track id passed to
     * addId, which checks each one remotely in turn.
     */
    private void loadRace(String ids) {
        BufferedReader reader = openRequest(7, ids, 0);
        try {
            String tmp = reader.readLine();
            if (tmp != null) {
                header = tmp;
            }
            while ((tmp = reader.readLine()) != null) {
                addId(tmp);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        fireStateChanged();
    }

    /**
     * Asks type 0 for each reader, passing its name and version. Each time readTrack reports new
     * data, the track is added to the store again and recorded as changed.
     */
    public final void pollSources() {
        for (int i = 0; i < sources.size(); i++) {
            TrackFileReader client = (TrackFileReader) sources.get(i);
            BufferedReader reader = openRequest(0, client.name, client.version); //Fichier newer ?
            if (client.readTrack(reader)) {
                store.addItem((NamedItem) client.track);
                changed.add(client.track);
            }
        }
    }

    public final void fetchRaceData() {
        if (raceId == null) {
            return;
        }
        // lastRead marks where the type 8 reply should start; the reply goes straight to the data
        // loader.
        BufferedReader reader = openRequest(8, raceId, lastRead);

        dataLoader.load(reader);
        //incrementation
        updateCounter++;
        // With counts 1, 2, 3 and on, the check runs at 3, 6, 9 and so on.
        if (updateCounter % 3 == 0) {
            reader = openRequest(99, raceId, -1); //voir si le fichier en cours a change de version
            if (reader == null) {
                return; // no reply: asked again three polls later
            }
            try {
                String temp;
                int tempVersion = 0;
                tempVersion = Integer.parseInt((temp = reader.readLine()));
                // E.g. a first reply of 5 only stores 5; a later 6 reloads the race and then
                // stores 6.
                if (tempVersion > maxVersion) {
                    if (maxVersion > -1) {
                        reload();
                    }
                    maxVersion = tempVersion;
                }
                System.out.println("Version=" + temp);

            } catch (IOException | NumberFormatException ex) {
                Logger.getLogger(RaceClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Builds the query from the three encoded values, sends the encoded text OK as the body and
     * returns a reader over the reply. On any exception it prints the trace and returns null to
     * the caller.
     */
    public final BufferedReader openRequest(int type, String id, int lastread) {
        BufferedReader reader = null;
        try {
            String data1 = URLEncoder.encode("" + type, "ISO-8859-1");
            String data2 = URLEncoder.encode(id, "ISO-8859-1");
            String data3 = URLEncoder.encode("" + lastread, "ISO-8859-1");

            URL url = new URL(baseUrl + "?type=" + data1 + "&id=" + data2 + "&lastread=" + data3);
            URLConnection conn = url.openConnection();
            // Enabling output makes URLConnection send a body, which for HTTP makes the request a
            // POST.
            conn.setDoOutput(true);
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.print(URLEncoder.encode("OK", "ISO-8859-1"));

            out.close();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reader;
    }

    /**
     * Static copy of the selected race id, set by selectRace and cleared by reset, readable
     * without an instance.
     */
    public static String currentRaceId;
}
