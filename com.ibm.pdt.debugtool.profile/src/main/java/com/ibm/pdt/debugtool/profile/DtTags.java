package com.ibm.pdt.debugtool.profile;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.Platform;

/**
 * Values shared by the DTCN and DTSP profile managers.
 */
public class DtTags {

	/** Password used when none is in secure storage. */
	public static final String PASSWORD_PREF_Default = "";

	/** Whether the remote debug daemon plug-in (another product) is installed. */
	public static final boolean daemonPluginExists = Platform.getBundle("com.ibm.debug.daemon") != null;

	/** Port the remote debug daemon listens on for TCP debug sessions. */
	private static final String DAEMON_PORT = "8001";

	/**
	 * @return this workstation's IP address, the session address of TCP debug sessions.
	 */
	public static String getCurrentIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/**
	 * @return the port of TCP debug sessions on this workstation.
	 */
	public static String getCurrentPort() {
		return DAEMON_PORT;
	}
}
