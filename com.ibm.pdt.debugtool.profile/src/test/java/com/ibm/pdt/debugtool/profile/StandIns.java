package com.ibm.pdt.debugtool.profile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.IPreferenceStore;

import com.ibm.pdt.debugtool.profile.util.CommunicationProvider;
import com.ibm.pdt.debugtool.profile.util.GetOtherProfiles;

/**
 * Starts the stand-in servers under stubs/ (once per test run) and points the plug-in's preferences at them.
 */
public class StandIns {

	public static final String USER = "TESTER";
	public static final String PASSWORD = "secret";
	public static final String OTHER_USER = "OTHER";
	/** The user's DTSP profile data set, by the default profile name pattern. */
	public static final String DSN = USER + ".DLAYDBG.EQAUOPTS";

	private static final String P = "com.ibm.pdt.debugtool.profile.";
	private static int dtcnPort, dtspPort;

	/** Starts the DTCN stand-in when needed and sets the DTCN preferences and password for USER. */
	public static synchronized int dtcn() throws Exception {
		if (dtcnPort == 0)
			dtcnPort = start("dtcn-server/DtcnServer.java");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(P + "HOST", "localhost");
		store.setValue(P + "PORT", Integer.toString(dtcnPort));
		store.setValue(P + "USERID", USER);
		store.setValue(P + "SHOWRESPONSE", "YES");
		setPassword("IBM Debug Tool DTCN", PASSWORD);
		return dtcnPort;
	}

	/** Starts the DTSP stand-in when needed and sets the DTSP preferences and password for USER. */
	public static synchronized int dtsp() throws Exception {
		if (dtspPort == 0)
			dtspPort = start("dtsp-server/DtspServer.java");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(P + "DTSPHOST", "localhost");
		store.setValue(P + "DTSPPORT", Integer.toString(dtspPort));
		store.setValue(P + "DTSPUSERID", USER);
		// Resets what other tests may have changed, so each test starts from the default pattern
		// and update choice.
		store.setToDefault(P + "USEREXIT");
		store.setToDefault(P + "UPDATEDTSPIPPORT");
		setPassword("IBM Debug Tool DTSP", PASSWORD);
		CommunicationProvider.resetConnection();
		return dtspPort;
	}

	/** @return the user's DTSP profile as the plug-in reads it, or null when the data set holds none */
	public static HashMap<String, String> dtspProfile() {
		CommunicationProvider.resetConnection();
		Vector<HashMap<String, String>> rows = new GetOtherProfiles().getAllRows();
		// Only the first row is taken.
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Deletes the user's DTSP profile data set, as another client would. */
	public static void deleteDtspProfile() throws Exception {
		CommunicationProvider.resetConnection();
		CommunicationProvider.getCommunicationProvider();
		CommunicationProvider.getSocketIO();
		CommunicationProvider.deleteRepository(DSN.getBytes());
		CommunicationProvider.resetConnection();
	}

	/** @return a port on which nothing listens */
	public static String unusedPort() throws IOException {
		// Port zero lets the system choose a free port; the socket closes on return, so nothing
		// listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return Integer.toString(socket.getLocalPort());
		}
	}

	/** @return the trace file's text */
	public static String trace(String fileName) throws IOException {
		return Files.readString(Activator.getDefault().getStateLocation().append(fileName).toFile().toPath());
	}

	public static void setPassword(String key, String password) throws Exception {
		// The third argument asks the secure store to encrypt the password.
		SecurePreferencesFactory.getDefault().put(key, password, true);
	}

	/** @return the DTCN profile of owner as the stand-in answers it, or null when it has none */
	public static String dtcnProfile(String owner) throws IOException {
		HttpURLConnection connection = dtcnRequest("GET", owner, null);
		// Any status other than 200 counts as no profile.
		if (connection.getResponseCode() != 200)
			return null;
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Writes a DTCN profile of owner on the stand-in, as another client would. */
	public static void putDtcnProfile(String owner, String fields) throws IOException {
		int rc = dtcnRequest("PUT", owner, "<?xml version=\"1.0\"?><profile>" + fields + "</profile>").getResponseCode();
		// Redirects and errors both fail the write.
		if (rc >= 300)
			throw new IOException("PUT " + owner + ": " + rc);
	}

	public static void deleteDtcnProfile(String owner) throws IOException {
		// getResponseCode sends the request; its status is ignored, so deleting a profile that is
		// not there is no error.
		dtcnRequest("DELETE", owner, null).getResponseCode();
	}

	private static HttpURLConnection dtcnRequest(String method, String owner, String xml) throws IOException {
		// Uses dtcnPort, so dtcn() must have run first. 0102 is also the default client version on
		// the DTCN page.
		URL url = new URL("https://localhost:" + dtcnPort + "/dtcn/" + owner + "?clientversion=0102");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.ISO_8859_1)));
		if (xml != null) {
			connection.setDoOutput(true);
			// The XML is URL-encoded before it is sent, so "<profile>" goes out as
			// "%3Cprofile%3E".
			connection.getOutputStream().write(URLEncoder.encode(xml, "UTF-8").getBytes(StandardCharsets.US_ASCII));
		}
		return connection;
	}

	private static int start(String source) throws IOException {
		File stubs = new File(System.getProperty("stubs.dir"));
		// Launches the server source file with the same java executable that runs the tests.
		String java = ProcessHandle.current().info().command().get();
		// With port zero the server picks a free port and reports it on its first output line.
		Process process = new ProcessBuilder(java, new File(stubs, source).getPath(), "--port", "0",
				"--account", USER + ":" + PASSWORD, "--account", OTHER_USER + ":other")
				.directory(stubs.getParentFile()).redirectErrorStream(true).start();
		// Kills the server when the test JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Blocks until the server prints its first line; anything else means it did not start.
		String line = output.readLine();
		if (line == null || !line.contains("listening on localhost:"))
			throw new IOException(source + " did not start: " + line);
		// The rest of the output is copied on a daemon thread, so a full pipe never stalls the
		// server and the thread never keeps the JVM alive.
		Thread drain = new Thread(() -> output.lines().forEach(System.out::println));
		drain.setDaemon(true);
		drain.start();
		// The port is what follows the last colon: "listening on localhost:43121" gives 43121.
		return Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
	}
}
