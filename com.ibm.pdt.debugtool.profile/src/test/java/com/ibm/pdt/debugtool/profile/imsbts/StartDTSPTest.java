/*
 * Calls StartDTSP.updateDebugProfile, the entry point that the IMS BTS plug-in uses, against the
 * local DTSP server. The DTSP profile is read back through the plug-in's own GetOtherProfiles, or
 * through raw messages on the CommunicationProvider socket. Each test begins with the DTSP
 * preferences set for USER and USER's profile data set deleted.
 */
package com.ibm.pdt.debugtool.profile.imsbts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.pdt.debugtool.profile.Dialogs;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.StandIns;
import com.ibm.pdt.debugtool.profile.util.CommunicationProvider;
import com.ibm.pdt.debugtool.profile.util.LoadModuleData;
import com.ibm.pdt.debugtool.profile.util.Message;
import com.ibm.pdt.debugtool.profile.util.SocketIO;
import com.ibm.pdt.debugtool.profile.wizards.UserExitOptionsPage;

/** The IMS BTS plug-in's call, StartDTSP.updateDebugProfile. */
public class StartDTSPTest {

	@BeforeEach
	public void noProfile() throws Exception {
		StandIns.dtsp();
		StandIns.deleteDtspProfile();
	}

	@Test
	public void silentCallWritesTheProfileDataSet() throws Exception {
		// Comparing the shell count before and after the call shows that the silent call opened no
		// dialog.
		int shells = Display.getCurrent().getShells().length;
		StartDTSP.updateDebugProfile(List.of("LOADA", "LOADB"), List.of("IMS1"), List.of("TRN1"), true);
		assertEquals(shells, Display.getCurrent().getShells().length);

		HashMap<String, String> profile = StandIns.dtspProfile();
		// Load modules are joined with a comma, and the session address and port are
		// DtTags.getCurrentIP() and its fixed port 8001.
		assertEquals("LOADA,LOADB", profile.get("loadname"));
		assertEquals("IMS1", profile.get("imsid"));
		assertEquals("TRN1", profile.get("imstranid"));
		assertEquals(DtTags.getCurrentIP(), profile.get("sessaddr"));
		assertEquals("8001", profile.get("sessport"));
	}

	@Test
	public void callNotSilentOpensTheWizardWithTheLoadModules() throws Exception {
		// This silent call creates a profile first, so the wizard then opens over an existing data
		// set and must show the new load modules and IMS id, not the stored ones.
		StartDTSP.updateDebugProfile(List.of("LOADA"), List.of("IMS1"), List.of("TRN1"), true);

		Dialogs.answer(() -> StartDTSP.updateDebugProfile(List.of("LOADX", "LOADY"), List.of("IMSX"), List.of("TRNX"), false), shell -> {
			Dialogs.press(shell, "Next >");
			UserExitOptionsPage options = (UserExitOptionsPage) ((WizardDialog) shell.getData()).getCurrentPage();
			assertEquals(List.of("LOADX", "LOADY"), options.getLoadModDetails().stream().map(LoadModuleData::getLoadModuleName).toList());
			assertEquals("IMSX", options.getimsSubsystemIdText());
			Dialogs.press(shell, "Finish");
		});
		HashMap<String, String> profile = StandIns.dtspProfile();
		assertEquals("LOADX,LOADY", profile.get("loadname"));
		assertEquals("IMSX", profile.get("imsid"));
	}

	@Test
	public void silentCallKeepsAProfileItCannotRead() throws Exception {
		// kept holds only the data set name and a command file. Requests 103 and 102 set it up
		// directly, and each must be answered with message type 1. After the silent call, request
		// 101 must return the same text, decoded from cp037 (EBCDIC).
		String kept = "<profiledataset>" + StandIns.DSN + "</profiledataset><commandfile>MY.CMDS</commandfile>";
		assertEquals(1, request(103, StandIns.DSN).getType());
		assertEquals(1, request(102, kept).getType());
		CommunicationProvider.resetConnection();
		StartDTSP.updateDebugProfile(List.of("LOADA"), List.of("IMS1"), List.of("TRN1"), true);
		assertEquals(kept, new String(request(101, StandIns.DSN).getData(), "cp037"));
	}

	/**
	 * getCommunicationProvider is called before getSocketIO, in the same order deleteDtspProfile
	 * uses. One message of the given type is sent, with data in the platform default charset, and
	 * the single reply is returned.
	 */
	static Message request(int type, String data) {
		CommunicationProvider.getCommunicationProvider();
		SocketIO socketIO = CommunicationProvider.getSocketIO();
		Message request = new Message();
		request.setData(type, data.getBytes(), 0, data.getBytes().length, 1, false);
		socketIO.writeMessage(request);
		return socketIO.readMessage();
	}
}
