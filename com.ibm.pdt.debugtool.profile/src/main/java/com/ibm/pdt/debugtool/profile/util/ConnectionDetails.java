/*
 * Value holder set once by the constructor, with no setters: host, port, user name and password
 * for opening a connection, plus a data set name.
 */
package com.ibm.pdt.debugtool.profile.util;

/**
 * Where and as whom CommunicationProvider connects to the DTSP service.
 */
public class ConnectionDetails {

	private String hostName;
	private String datasetName;
	private int portNumber;
	private String userName;
	private String password;

	/**
	 * Arguments are stored without null or range checks.
	 */
	public ConnectionDetails(String hostName, String datasetName, int portNumber, String userName, String password) {
		this.hostName = hostName;
		this.datasetName = datasetName;
		this.portNumber = portNumber;
		this.userName = userName;
		this.password = password;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
