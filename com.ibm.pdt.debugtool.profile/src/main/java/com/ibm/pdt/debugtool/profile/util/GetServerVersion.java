/*
 * Prepares an authenticated HTTPS GET against the profile collection path for the stored user,
 * then disconnects it. Credentials come from the same preference store and secure-storage entry
 * used for the profile requests, and the user id is also appended to the URL path. Nothing happens
 * at construction; getVersion does all the work and keeps the URL and connection in fields.
 */
package com.ibm.pdt.debugtool.profile.util;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;

public class GetServerVersion {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM" //$NON-NLS-1$
			+ " 5655-W45: Debug Tool for z/OS " //$NON-NLS-1$
			+ "Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - " //$NON-NLS-1$
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	private static final String EMPTYSTRING = new String();

	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();
	
	private URL url;
	private HttpURLConnection connection;
	
	public GetServerVersion() {
	}
	
	public void getVersion() {
		// Get credentials needed by the Http connection.
		String username = ((store.getString("com.ibm.pdt.debugtool.profile.USERID") != null)?(store.getString("com.ibm.pdt.debugtool.profile.USERID")):"ibm");//for server version //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		String password = EMPTYSTRING;
		try {
			// A StorageException from secure storage is printed and leaves the password empty, so
			// the header then carries only the user name and a colon.
			if (secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default) != null ) { //$NON-NLS-1$
				password = secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default); //$NON-NLS-1$
			}
		} catch (StorageException e1) {
			e1.printStackTrace();
		}
		
		String userPassword = username + ":" + password; //$NON-NLS-1$
		// The path is the collection, a slash and the user name, followed by a fixed clientversion
		// query value rather than the preference used for profile paging.
		String uri = "https://" //$NON-NLS-1$
			+ store.getString("com.ibm.pdt.debugtool.profile.HOST") //$NON-NLS-1$
			+ ":" + store.getString("com.ibm.pdt.debugtool.profile.PORT") + "/" //$NON-NLS-1$ //$NON-NLS-2$
			+ store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") + "/" + username //$NON-NLS-1$ //$NON-NLS-2$
			+ "?clientversion=0101"; //$NON-NLS-1$

		try {
			url = new URL(uri);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			// Only the connection is opened and its request settings applied here. The finally
			// block disconnects it once these steps finish or throw.
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET"); //$NON-NLS-1$
			connection.setRequestProperty("Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
					+ Base64.basicEncoding(userPassword));
			connection.setDoOutput(true);
			connection.setUseCaches(false);

		} catch (UnknownHostException unknownHost) {

			unknownHost.printStackTrace();

		} catch (IOException iOException) {

			iOException.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
