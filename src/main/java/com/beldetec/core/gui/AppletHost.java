package com.beldetec.core.gui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * An example host for GUIApplet, doing what a browser's Java plug-in did: it gives the applet its code base,
 * document base and parameters, puts it in a frame and calls init() and start().
 *
 * <pre>java -cp gpsarpro.jar com.beldetec.core.gui.AppletHost &lt;document base URL&gt; [load=...] [raceName=...] [admin=true]</pre>
 *
 * The code base is the document base.
 */
public final class AppletHost implements AppletStub, AppletContext {

	private final URL documentBase;
	private final Map<String, String> parameters;
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	private Applet applet;

	public AppletHost(URL documentBase, Map<String, String> parameters) {
		this.documentBase = documentBase;
		this.parameters = parameters;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: AppletHost <document base URL> [name=value ...]");
			System.exit(2);
		}
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		JFrame frame = new AppletHost(new URL(args[0]), parameters).start(new GUIApplet());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/** Shows the applet in a frame, then calls its init() and start(). */
	public JFrame start(Applet applet) {
		this.applet = applet;
		applet.setStub(this);
		JFrame frame = new JFrame(documentBase.toString());
		frame.getContentPane().add(applet);
		frame.setSize(1200, 850);
		applet.init();
		frame.setVisible(true);
		applet.start();
		return frame;
	}

	public boolean isActive() {
		return applet != null;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return documentBase;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return name.equals(getParameter("name")) ? applet : null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		System.out.println("showDocument " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " in " + target);
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
