/*
 * Opens the DTCN preference page without blocking and drives its fields through the page's
 * setters. It checks the message each invalid entry shows, Restore Defaults, Apply and Close, and
 * Test Connection against the local DTCN server. The DTSP page test reuses open, and close runs
 * after each test.
 */
package com.ibm.pdt.debugtool.profile.preferencepages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.Dialogs;
import com.ibm.pdt.debugtool.profile.StandIns;
import com.ibm.pdt.debugtool.profile.TraceDtcn;

/** Window > Preferences > Debug Tool > DTCN. */
public class DTCNPreferencePageTest {

	static final String P = "com.ibm.pdt.debugtool.profile.";
	PreferenceDialog dialog;

	/**
	 * setBlockOnOpen(false) makes open return at once, so the test keeps running on the UI thread
	 * while the dialog shows and must close it itself.
	 */
	static PreferenceDialog open(String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@AfterEach
	public void close() {
		// getShell() is null once the dialog has closed, as it does after Apply and Close, so only
		// a dialog that is still open is closed here.
		if (dialog.getShell() != null)
			dialog.close();
	}

	@Test
	public void validationRestoreDefaultsAndOk() throws Exception {
		StandIns.dtcn();
		dialog = open("com.ibm.pdt.debugtool.profile.cicspreferencepage");
		DTCNPreferencePage page = (DTCNPreferencePage) dialog.getSelectedPage();
		// The fields start from the preferences and the secure storage password that
		// StandIns.dtcn() set.
		assertEquals(StandIns.USER, page.getUserIdField());
		assertEquals(StandIns.PASSWORD, page.getPasswordField());

		// The page shows one message at a time, so each step repairs the previous field before
		// breaking the next. The client version is broken before the port is repaired, so the port
		// message shows until 8081 makes the port valid; only then does the client version message
		// appear.
		page.setHostNameField("");
		assertEquals("Host name is required.", page.getMessage());
		page.setHostNameField("localhost");
		page.setUserIdField("");
		assertEquals("User id is required.", page.getMessage());
		page.setUserIdField("someone");
		page.setPasswordField("");
		assertEquals("Password is required.", page.getMessage());
		page.setPasswordField("pw");
		page.setPortNumberField("");
		assertEquals("Port number is required.", page.getMessage());
		page.setPortNumberField("80a");
		assertEquals("Port number must be numeric.", page.getMessage());
		page.setClientVersionField("01x");
		page.setPortNumberField("8081");
		assertEquals("Client version must be numeric.", page.getMessage());
		assertTrue(!page.isValid());

		// Restore Defaults reloads PreferenceInitializer's values into the fields; the user id and
		// password fields are empty afterwards.
		Dialogs.press(dialog.getShell(), "Restore Defaults");
		assertEquals("localhost", page.getHostNameField());
		assertEquals("8080", page.getPortNumberField());
		assertEquals("", page.getUserIdField());
		assertEquals("", page.getPasswordField());
		assertEquals("dtcn", page.getProfileCollectionTypeField());
		assertEquals("0102", page.getClientVersionField());
		assertEquals("YES", page.getServerResponseChoices());

		page.setHostNameField("cics.example");
		page.setPortNumberField("9090");
		page.setUserIdField("someone");
		page.setPasswordField("pw");
		page.setServerResponseChoices("NO");
		// Apply and Close saves host, port, user id and the response choice to the preference
		// store, and the password to secure storage under the key IBM Debug Tool DTCN.
		Dialogs.press(dialog.getShell(), "Apply and Close");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals("cics.example", store.getString(P + "HOST"));
		assertEquals("9090", store.getString(P + "PORT"));
		assertEquals("someone", store.getString(P + "USERID"));
		assertEquals("NO", store.getString(P + "SHOWRESPONSE"));
		assertEquals("pw", SecurePreferencesFactory.getDefault().get("IBM Debug Tool DTCN", null));
	}

	@Test
	public void testConnection() throws Exception {
		StandIns.dtcn();
		dialog = open("com.ibm.pdt.debugtool.profile.cicspreferencepage");
		DTCNPreferencePage page = (DTCNPreferencePage) dialog.getSelectedPage();

		// Each press uses the fields left by the previous step. The cases run from a working setup
		// to a wrong password, then a port with no listener, then a host that does not resolve.
		Dialogs.press(dialog.getShell(), "Test Connection");
		assertEquals("Connection tested OK.", page.getMessage());
		// the user id and password go over TLS only
		assertTrue(StandIns.trace(TraceDtcn.FILE_NAME).contains("Request URI: https://localhost:"));

		page.setPasswordField("wrong");
		Dialogs.press(dialog.getShell(), "Test Connection");
		assertEquals("Not_Authorized", page.getMessage());

		// unusedPort binds port 0 and closes the socket before returning its number, so nothing
		// listens there and the connection is refused.
		page.setPortNumberField(StandIns.unusedPort());
		Dialogs.press(dialog.getShell(), "Test Connection");
		assertEquals("Connection refused: Invalid port number or host name.", page.getMessage());

		// .invalid is a reserved top-level domain that does not resolve, which gives the invalid
		// host message, followed by the host detail.
		page.setHostNameField("no-such-host.invalid");
		Dialogs.press(dialog.getShell(), "Test Connection");
		assertTrue(page.getMessage().startsWith("Invalid host name: "), page.getMessage());
	}
}
