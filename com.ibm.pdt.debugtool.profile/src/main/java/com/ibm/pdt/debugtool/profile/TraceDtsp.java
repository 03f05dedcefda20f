package com.ibm.pdt.debugtool.profile;

/**
 * The DTSP trace file, DtspTrace.txt in the plug-in's state location:
 * the conversation with the DTSP service of the PD Tools server.
 */
public class TraceDtsp {

	public static final String FILE_NAME = "DtspTrace.txt";

	public static void write(String text) {
		TraceDtcn.append(FILE_NAME, text + System.lineSeparator());
	}
}
