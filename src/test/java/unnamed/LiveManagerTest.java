/*
 * Exercises the race client against the local race server reached through the proxy settings:
 * looking up a race, polling tracks that grow, sending a regatta and reading it back, and polling
 * through empty or failing version replies. Lookups are followed by a wait for the client's own
 * polling thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.beldetec.core.main.GpsarPro;
import com.sun.net.httpserver.HttpServer;

/** The live manager and the sending to the race server, against the race server stand-in reached through the proxy. */
public class LiveManagerTest {

	/**
	 * Shared by all tests, so a test that repoints the proxy must restore it with asProxy.
	 */
	static RaceStandIn server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new RaceStandIn("race").asProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs a lookup and waits until the loader's own polling thread has done its first poll. */
	static void lookupAndAwaitPoll(RaceClient loader, Runnable lookup) throws InterruptedException {
		final Thread caller = Thread.currentThread();
		final CountDownLatch polled = new CountDownLatch(1);
		ChangeListener listener = e -> {
			// Only a notification from another thread counts, so changes raised on the calling
			// thread during the lookup do not end the wait.
			if (Thread.currentThread() != caller)
				polled.countDown();
		};
		loader.addChangeListenerAndNotify(listener, false);
		// No message box may appear; Dialogs closes any that do, so the wait cannot hang.
		assertEquals(Collections.emptyList(), Dialogs.messagesOf(lookup));
		assertTrue("no poll", polled.await(15, TimeUnit.SECONDS));
		loader.removeChangeListener(listener);
	}

	@Test
	public void raceTracksArriveAndGrowOnlyByTheNewPoints() throws Exception {
		Fixtures fx = new Fixtures();
		RaceClient loader = new RaceClient(fx.model, fx.clock, fx.controller);
		RemoteLookupFrame frame = new RemoteLookupFrame(loader);
		lookupAndAwaitPoll(loader, () -> frame.lookupRace("r1"));
		// A direct poll on the test thread fixes the counts below, whatever the background poll
		// has already done.
		loader.pollSources();

		assertEquals("Test race", loader.header);
		assertEquals(2, fx.model.getLayer("track").items.size());
		// The tracks may arrive in either order, so T1 is picked by name.
		Track t1 = fx.track(0).name.equals("T1") ? fx.track(0) : fx.track(1);
		Track t2 = t1 == fx.track(0) ? fx.track(1) : fx.track(0);
		assertEquals("T2", t2.name);
		assertEquals(3, t1.getPointCount());
		assertEquals(2, t2.getPointCount());
		assertEquals(-4.4898, t1.getPoint(2).x, 1e-7);
		assertEquals(48.39, t1.getPoint(2).y, 1e-7);
		assertEquals(1275386402000L, t1.getPoint(2).time.getTime());
		assertEquals(-4.4895, t2.getPoint(1).x, 1e-7);
		assertEquals(48.391, t2.getPoint(1).y, 1e-7);

		// Two more records are appended to T1's file: the next poll must add them to the existing
		// track, leaving its earlier points and T2 untouched.
		Files.write(new File(server.data, "tracks/t1.txt").toPath(),
				"3#1000#500#0#1000#5.5\n3#1000#500#0#1000#5.5\n".getBytes(StandardCharsets.ISO_8859_1),
				StandardOpenOption.APPEND);
		loader.pollSources();

		assertEquals(2, fx.model.getLayer("track").items.size());
		assertEquals(5, t1.getPointCount());
		assertEquals(2, t2.getPointCount());
		assertEquals(-4.4898, t1.getPoint(2).x, 1e-7);
		assertEquals(-4.4896, t1.getPoint(4).x, 1e-7);
		assertEquals(48.3901, t1.getPoint(4).y, 1e-7);
		assertEquals(1275386404000L, t1.getPoint(4).time.getTime());
		frame.dispose();
	}

	@Test
	public void unknownRaceGivesTheProgramsMessage() {
		Fixtures fx = new Fixtures();
		RaceClient loader = new RaceClient(fx.model, fx.clock, fx.controller);
		RemoteLookupFrame frame = new RemoteLookupFrame(loader);
		assertEquals(Arrays.asList(Messages.getString("remoteRaceDoesntExist")),
				Dialogs.messagesOf(() -> frame.lookupRace("nosuchrace")));
		assertEquals(0, loader.sources.size());
		frame.dispose();
	}

	@Test
	public void regattaSentWithTheSendButtonComesBackToAnotherLoader() throws Exception {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.gpxLoader, "race/www/applet/files/c.regatta");
		RaceClient sender = new RaceClient(fx.model, fx.clock, fx.controller);
		lookupAndAwaitPoll(sender, () -> sender.selectRace("r1"));
		// The static reserved flag is set for the send and restored in finally, even when the send
		// fails.
		boolean reserved = GpsarPro.reserved;
		GpsarPro.reserved = true;
		MainWindow window = new MainWindow(fx.controller, fx.clock);
		try {
			// Both steps run in one event-thread task, so the send button is looked for right
			// after defineRegatta returns.
			SwingUtilities.invokeAndWait(() -> {
				window.defineRegatta();
				button(Arrays.asList(java.awt.Window.getWindows()), "sendRegattaToServer").doClick();
			});
		} finally {
			GpsarPro.reserved = reserved;
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}

		// Fresh parts and a second client, so the marks can only have come from the server.
		Fixtures other = new Fixtures();
		RaceClient receiver = new RaceClient(other.model, other.clock, other.controller);
		lookupAndAwaitPoll(receiver, () -> receiver.selectRace("r1"));

		List<String> names = new java.util.ArrayList<String>();
		for (Object mark : other.model.getLayer("steps").items)
			names.add(((Mark) mark).getMarkName());
		assertEquals(Arrays.asList("Start", "B1"), names);
		assertEquals(2, other.model.courseState.entries.size());
	}

	@Test
	public void emptyOrFailedVersionReplyLeavesTheLoaderPolling() throws Exception {
		// Held in an array so that the handler reads each status the loop sets.
		int[] status = { 200 };
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", exchange -> {
			// A length of -1 sends no body: the first three polls get an empty 200 reply, the last
			// three an empty 500.
			exchange.sendResponseHeaders(status[0], -1);
			exchange.close();
		});
		empty.start();
		ProxySettingsDialog.apply("127.0.0.1", "" + empty.getAddress().getPort());
		try {
			Fixtures fx = new Fixtures();
			RaceClient loader = new RaceClient(fx.model, fx.clock, fx.controller);
			// The race id is set directly instead of by a lookup; the test passes if no exception
			// escapes the six calls.
			loader.raceId = "r1";
			// the race version is asked at every third poll: an empty reply, then an error
			for (int i = 0; i < 6; i++, status[0] = i < 3 ? 200 : 500)
				loader.fetchRaceData();
		} finally {
			// Points the proxy settings back at the shared server for the tests that follow.
			server.asProxy();
			empty.stop(0);
		}
	}

	static AbstractButton button(List<? extends Container> roots, String name) {
		for (Container root : roots) {
			AbstractButton b = find(root, name);
			if (b != null)
				return b;
		}
		throw new AssertionError("no button " + name);
	}

	private static AbstractButton find(Container c, String name) {
		for (Component child : c.getComponents()) {
			// Pre-order search: each child is tested, then its subtree, before the next sibling,
			// so the first match in tree order wins.
			if (child instanceof AbstractButton && name.equals(child.getName()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = find((Container) child, name);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
