/*
 * Drives the DTSP preference page the way DTCNPreferencePageTest drives the DTCN one, reusing its
 * open method. It covers profile name pattern and port validation, Restore Defaults, and Apply and
 * Close into the preference store and secure storage. It also covers Test Connection against the
 * local DTSP server, checked through the page message and the DTSP trace file.
 */
package com.ibm.pdt.debugtool.profile.preferencepages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.Dialogs;
import com.ibm.pdt.debugtool.profile.StandIns;
import com.ibm.pdt.debugtool.profile.TraceDtsp;

/** Window > Preferences > Debug Tool > DTSP. */
public class DTSPPreferencePageTest {

	static final String P = "com.ibm.pdt.debugtool.profile.";
	PreferenceDialog dialog;

	@AfterEach
	public void close() {
		if (dialog.getShell() != null)
			dialog.close();
	}

	@Test
	public void validationRestoreDefaultsAndOk() throws Exception {
		StandIns.dtsp();
		dialog = DTCNPreferencePageTest.open("com.ibm.pdt.debugtool.profile.otherpreferencepage");
		DTSPPreferencePage page = (DTSPPreferencePage) dialog.getSelectedPage();

		// The pattern must hold the &USERID token, and lower-case &userid also satisfies it, since
		// the later pattern passes and only the port message remains; the pattern must not hold
		// &PGMNAME.
		page.setProfileDatasetField("TESTER.DLAYDBG.EQAUOPTS");
		assertEquals("Profile name pattern must contain the &USERID token.", page.getMessage());
		page.setProfileDatasetField("&USERID.&PGMNAME.EQAUOPTS");
		assertEquals("Profile name pattern must not contain the &PGMNAME token.", page.getMessage());
		page.setProfileDatasetField("&userid.DT.EQAUOPTS");
		page.setPortNumberField("");
		assertEquals("Port number is required.", page.getMessage());

		// Restore Defaults brings back port 2800, the default pattern and the update choice YES
		// from PreferenceInitializer.
		Dialogs.press(dialog.getShell(), "Restore Defaults");
		assertEquals("2800", page.getPortNumberField());
		assertEquals("&userid.DLAYDBG.EQAUOPTS", page.getProfileDatasetField());
		assertEquals("YES", page.getUpdateIpPortChoices());

		page.setHostNameField("zos.example");
		page.setPortNumberField("2801");
		page.setUserIdField("someone");
		page.setPasswordField("pw");
		page.setProfileDatasetField("&userid.DT.EQAUOPTS");
		page.setUpdateIpPortChoices("NO");
		// Apply and Close stores the pattern as typed, in lower case, and the password under the
		// secure storage key IBM Debug Tool DTSP.
		Dialogs.press(dialog.getShell(), "Apply and Close");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals("zos.example", store.getString(P + "DTSPHOST"));
		assertEquals("2801", store.getString(P + "DTSPPORT"));
		assertEquals("someone", store.getString(P + "DTSPUSERID"));
		assertEquals("&userid.DT.EQAUOPTS", store.getString(P + "USEREXIT"));
		assertEquals("NO", store.getString(P + "UPDATEDTSPIPPORT"));
		assertEquals("pw", SecurePreferencesFactory.getDefault().get("IBM Debug Tool DTSP", null));
	}

	@Test
	public void testConnection() throws Exception {
		StandIns.dtsp();
		dialog = DTCNPreferencePageTest.open("com.ibm.pdt.debugtool.profile.otherpreferencepage");
		DTSPPreferencePage page = (DTSPPreferencePage) dialog.getSelectedPage();

		Dialogs.press(dialog.getShell(), "Test Connection");
		assertEquals("Connection tested OK.", page.getMessage());
		// a second test stops the first service before it connects again
		Dialogs.press(dialog.getShell(), "Test Connection");
		assertEquals("Connection tested OK.", page.getMessage());
		// The trace file is appended to, never truncated, so this search also sees lines written
		// by earlier presses and tests in the same run.
		assertTrue(StandIns.trace(TraceDtsp.FILE_NAME).contains("DTSP StopService request worked fine."));

		// The wrong password reaches the server and fails when the user id is set, which the trace
		// records.
		page.setPasswordField("wrong");
		Dialogs.press(dialog.getShell(), "Test Connection");
		assertEquals("Test Failed: Invalid credentials - see DTSP trace file.", page.getMessage());
		assertTrue(StandIns.trace(TraceDtsp.FILE_NAME).contains("Failed to set user ID"));

		// With nothing listening on the port, the failure is reported as a socket I/O error rather
		// than the credentials message.
		page.setPortNumberField(StandIns.unusedPort());
		Dialogs.press(dialog.getShell(), "Test Connection");
		assertEquals("Test Connection Failed: Socket I/O Error.", page.getMessage());
	}
}
