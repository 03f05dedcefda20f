package com.ibm.pdt.debugtool.profile;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Default values of the DTCN and DTSP preferences (Restore Defaults).
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// DTCN: the CICS region's DTCN service over HTTP
		store.setDefault("com.ibm.pdt.debugtool.profile.HOST", "localhost");
		store.setDefault("com.ibm.pdt.debugtool.profile.PORT", "8080");
		store.setDefault("com.ibm.pdt.debugtool.profile.USERID", "");
		store.setDefault("com.ibm.pdt.debugtool.profile.COLLECTION", "dtcn");
		store.setDefault("com.ibm.pdt.debugtool.profile.CLIENTVERSION", "0102");
		store.setDefault("com.ibm.pdt.debugtool.profile.SHOWRESPONSE", "YES");
		store.setDefault("com.ibm.pdt.debugtool.profile.UPDATEDTCNIPPORT", "YES");

		// DTSP: the PD Tools server's Debug Tool service over a TLS socket
		store.setDefault("com.ibm.pdt.debugtool.profile.DTSPHOST", "localhost");
		store.setDefault("com.ibm.pdt.debugtool.profile.DTSPPORT", "2800");
		store.setDefault("com.ibm.pdt.debugtool.profile.DTSPUSERID", "");
		store.setDefault("com.ibm.pdt.debugtool.profile.USEREXIT", "&userid.DLAYDBG.EQAUOPTS");
		store.setDefault("com.ibm.pdt.debugtool.profile.UPDATEDTSPIPPORT", "YES");
	}
}
