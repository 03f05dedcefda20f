package com.ibm.pdt.debugtool.profile;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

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
			InetAddress local = InetAddress.getLocalHost();
			if (!local.isLoopbackAddress())
				return local.getHostAddress();
			// the host name maps to a loopback address, which the host cannot reach: take an interface's address
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
				if (nic.isUp() && !nic.isLoopback())
					for (InetAddress address : Collections.list(nic.getInetAddresses()))
						if (address instanceof Inet4Address)
							return address.getHostAddress();
			return local.getHostAddress();
		} catch (IOException e) {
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
