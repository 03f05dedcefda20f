package com.ibm.pdt.debugtool.profile;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The DTCN trace file, DtcnTrace.txt in the plug-in's state location:
 * the HTTP requests sent to the DTCN service and its answers.
 */
public class TraceDtcn {

	public static final String FILE_NAME = "DtcnTrace.txt";

	public static void writeHeader() {
		write("==== Debug Tool DTCN trace " + new Date() + " ====");
	}

	public static void write(String text) {
		write(text, false);
	}

	/**
	 * @param continued true when the next text follows on the same line
	 */
	public static void write(String text, boolean continued) {
		append(FILE_NAME, continued ? text : text + System.lineSeparator());
	}

	static synchronized void append(String fileName, String text) {
		String path = Activator.getDefault().getStateLocation().append(fileName).toOSString();
		try (FileWriter writer = new FileWriter(path, true)) {
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
