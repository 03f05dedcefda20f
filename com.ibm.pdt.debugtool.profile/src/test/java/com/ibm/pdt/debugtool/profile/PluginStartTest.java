/*
 * Checks, inside a running workbench, that the plug-in's bundle is active, that the preference
 * store knows the DTCN and DTSP keys set by PreferenceInitializer, and that a bundled icon loads
 * into an image.
 */
package com.ibm.pdt.debugtool.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** The bundle starts in the workbench and every preference key has its default. */
public class PluginStartTest {

	@Test
	public void bundleStartsWithPreferenceDefaults() {
		assertTrue(PlatformUI.isWorkbenchRunning());
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals(Bundle.ACTIVE, Platform.getBundle(Activator.PLUGIN_ID).getState());

		String prefix = "com.ibm.pdt.debugtool.profile.";
		// USERID and DTSPUSERID, whose defaults are empty, are left out of this list; each key is
		// named in the failure message.
		for (String key : new String[] { "HOST", "PORT", "COLLECTION", "CLIENTVERSION", "SHOWRESPONSE",
				"UPDATEDTCNIPPORT", "DTSPHOST", "DTSPPORT", "USEREXIT", "UPDATEDTSPIPPORT" })
			assertTrue(store.contains(prefix + key), key);
		assertEquals("dtcn", store.getDefaultString(prefix + "COLLECTION"));
		// parseInt throws NumberFormatException, and so fails the test, when the default is not
		// numeric; for example, "0102" parses to 102 and passes.
		Integer.parseInt(store.getDefaultString(prefix + "DTSPPORT"));
		Integer.parseInt(store.getDefaultString(prefix + "CLIENTVERSION"));
		assertTrue(store.getDefaultString(prefix + "USEREXIT").contains("&userid"));
		assertNotNull(Activator.getImageDescriptor("icons/DT.gif").createImage(false));
	}
}
