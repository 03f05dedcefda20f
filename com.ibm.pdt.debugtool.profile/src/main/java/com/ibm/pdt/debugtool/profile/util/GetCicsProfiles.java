/*
 * Fetches debug profiles from an HTTPS server page by page and turns each returned profile record
 * into a map from field name to text. The constructor runs the whole fetch, so by the time an
 * instance exists the maps are already in hmapList; getAllRows then hands them out once and
 * empties the list. Credentials come from the plugin preference store and secure storage and go
 * out as a Basic Authorization header on every page request. The query parameter s carries the
 * 1-based index of the next profile. Fetching stops when a page holds fewer than ten profiles,
 * when the server answers 401 or another non-OK reply, or when any exception occurs.
 */
package com.ibm.pdt.debugtool.profile.util;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.TraceDtcn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public class GetCicsProfiles {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM" //$NON-NLS-1$
			+ " 5655-W45: Debug Tool for z/OS " //$NON-NLS-1$
			+ "Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - " //$NON-NLS-1$
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	private static final String EMPTYSTRING = new String();

	/**
	 * Both stores are read through instance field initializers, which Java runs before the
	 * constructor body, so getProfiles can use them when the constructor calls it.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();
	
	/**
	 * The 1-based index of the next profile to request. It is reset to 1 at the start of each
	 * getProfiles call and advanced by the count each page reports.
	 */
	protected int profileIdx;

	private URL url;
	private HttpURLConnection connection;
	
	/**
	 * Loop flag for getProfiles, set once the last page has been seen or when any failure occurs.
	 */
	private boolean allDone;
	
	/**
	 * Collects one map per profile record across all pages until getAllRows takes and clears them.
	 */
	private Vector<HashMap<String, String>> hmapList = new Vector<HashMap<String, String>>(10);
	
	/**
	 * The network fetch runs synchronously while constructing, so creating an instance blocks
	 * until all pages are read or an error ends the loop. The error paths open dialogs through
	 * Display.getCurrent(), so construction belongs on the SWT UI thread.
	 */
	public GetCicsProfiles() {
		getProfiles();
	}
	
	protected void getProfiles() {
		// Resetting here restarts paging from the first profile on each call. hmapList is not
		// cleared, so rows from a repeated call are appended to any rows getAllRows has not yet
		// taken.
		profileIdx = 1;
		allDone = false;
		
		// Get the credentials needed by the Http connection.
		String username = ((store.getString("com.ibm.pdt.debugtool.profile.USERID") != null)?(store.getString("com.ibm.pdt.debugtool.profile.USERID")):EMPTYSTRING); //$NON-NLS-1$ //$NON-NLS-2$

		String password = EMPTYSTRING;
		try {
			// The secure-preferences read can throw StorageException. If it does, the stack trace
			// is printed and the password stays empty, so the request still goes out with only the
			// user id.
			if (secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default) != null ) { //$NON-NLS-1$
				password = secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default); //$NON-NLS-1$
			}
		} catch (StorageException e1) {
			e1.printStackTrace();
		}
			
		// The credentials are joined as user:password and passed through Base64.basicEncoding to
		// build the Basic scheme header below.
		String userPassword = username + ":" + password; //$NON-NLS-1$
		TraceDtcn.writeHeader();
		TraceDtcn.write("Retrieving Profiles ---------------- ");
		
		// Paging example with 23 profiles on the server: the first request uses s=1 and gets 10,
		// so profileIdx becomes 11. The second uses s=11 and gets 10, so it becomes 21. The third
		// uses s=21 and gets 3, which is under 10 and ends the loop. With exactly 20 profiles, a
		// third request with s=21 reports a count of 0 and ends it.
		while (!allDone) {
			// The URL is rebuilt from the preference store on each pass, so only the s value
			// changes between pages.
			String uri = "https://" //$NON-NLS-1$
					+ store.getString("com.ibm.pdt.debugtool.profile.HOST") //$NON-NLS-1$
					+ ":" + store.getString("com.ibm.pdt.debugtool.profile.PORT") + "/" //$NON-NLS-1$ //$NON-NLS-2$
					+ store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") //$NON-NLS-1$
					+ "?clientversion=" + store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION") //$NON-NLS-1$
					+ "&s=" + profileIdx; //$NON-NLS-1$
			TraceDtcn.write("GetCiscProfiles URI: " + uri);
	
			try {
				url = new URL(uri);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
	
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET"); //$NON-NLS-1$
				connection.setRequestProperty("Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
						+ Base64.basicEncoding(userPassword));
				connection.setDoOutput(true);
				connection.setUseCaches(false);
		
				// Reading the response code sends the request. A 401 shows an authentication
				// dialog and returns at once, and the finally block still disconnects before the
				// method exits.
				int rc= connection.getResponseCode();
		        switch(rc) {
		        case HttpURLConnection.HTTP_UNAUTHORIZED:  //401
		            MultiStatus info = new MultiStatus("com.ibm.pdt.debugtool.profile",IStatus.ERROR, "The userid or password entered is invalid or has expired.", null); //$NON-NLS-1$
		            info.add(new Status(IStatus.ERROR, "com.ibm.pdt.debugtool.profile", "Ensure that you have the correct TSO userid and password by logging on to TSO. Then return and correct the TSO credentials followed by clicking the Test Connection button using DTCN preferences.")); //$NON-NLS-1$
		            ErrorDialog.openError(Display.getCurrent().getActiveShell(),
		    		"DTCN Authentication", //$NON-NLS-1$
		    		null,	// no special message
		    		info);
		            return;
		        }
							
		        // Success is judged by the reason phrase, compared case-insensitively with OK, not
		        // by the numeric code. Any other phrase goes to the else branch.
		        if (connection.getResponseMessage().equalsIgnoreCase("OK")){ //$NON-NLS-1$

					InputStream inputStream = connection.getInputStream();
					BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
		
					// The body is parsed as an XML memento whose root holds a profilecount element
					// and zero or more profilerecord children.
					XMLMemento profileMemento = XMLMemento.createReadRoot(buffReader);
					XMLMemento profilecountMemento = (XMLMemento) profileMemento.getChild("profilecount"); //$NON-NLS-1$
					// The profilecount element must be present and hold a decimal integer. A
					// missing element or non-numeric text throws, and the generic catch turns that
					// into the end of the loop.
					int numProfs = Integer.valueOf(profilecountMemento.getTextData()).intValue();
					// A full page is ten profiles, so a shorter page means the server has nothing
					// further and no extra request is made.
					allDone = (numProfs < 10)?true:false; //get rid of extra quering to server after receiving all profs from server
					profileIdx += numProfs;
					//extract 1 or more profiles
					IMemento[] profRecordMemento = profileMemento.getChildren("profilerecord"); //$NON-NLS-1$

					if (profRecordMemento.length > 0) {
					
						// Each record becomes its own map. An element absent from the record
						// leaves its key out of the map rather than mapping it to an empty value.
						for ( int i=0; i<profRecordMemento.length; i++) {
							
							HashMap<String, String> hmap = new HashMap<String, String>();
			
							if (profRecordMemento[i].getChild("profileid") != null) {
								hmap.put("profileid", profRecordMemento[i].getChild("profileid").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("transactionid") != null) {
								hmap.put("transactionid", profRecordMemento[i].getChild("transactionid").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("terminalid") != null) {
								hmap.put("terminalid", profRecordMemento[i].getChild("terminalid").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							// A record can list several program elements, and their loadname and
							// pgmname texts are each joined with commas. Example: programs with
							// loadname A and B give lod "A,B,", and the substring drops the last
							// comma to store "A,B".
							IMemento[] profProgramMemento = profRecordMemento[i].getChildren("program"); //$NON-NLS-1$
			
							if (profProgramMemento.length > 0) {
								String lod = EMPTYSTRING;
								String pgm = EMPTYSTRING;
								for (int k=0; k<profProgramMemento.length; k++) {
									if (profProgramMemento[k].getChild("loadname") != null) {
										lod += profProgramMemento[k].getChild("loadname").getTextData() + ","; //$NON-NLS-1$ //$NON-NLS-2$
									}
									if (profProgramMemento[k].getChild("pgmname") != null) {
										pgm += profProgramMemento[k].getChild("pgmname").getTextData() + ","; //$NON-NLS-1$ //$NON-NLS-2$
									}
								}
								// A key is stored only when at least one program carried that
								// element, which also keeps the substring from running on an empty
								// string.
								if(!lod.isEmpty()) {
									hmap.put("loadname", lod.substring(0, (lod.length()-1)));
								}
								if(!pgm.isEmpty()) {
									hmap.put("pgmname", pgm.substring(0, (pgm.length()-1)));
								}
							}
			
							if (profRecordMemento[i].getChild("userid") != null) {
								hmap.put("userid", profRecordMemento[i].getChild("userid").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("netname") != null) {
								hmap.put("netname", profRecordMemento[i].getChild("netname").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
							
							if (profRecordMemento[i].getChild("clientip") != null) {
								hmap.put("clientip", profRecordMemento[i].getChild("clientip").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("commareaoffset") != null) {
								hmap.put("commareaoffset", profRecordMemento[i].getChild("commareaoffset").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("commareadata") != null) {
								hmap.put("commareadata", profRecordMemento[i].getChild("commareadata").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}

							if (profRecordMemento[i].getChild("containername") != null) {
								hmap.put("containername", profRecordMemento[i].getChild("containername").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("containeroffset") != null) {
								hmap.put("containeroffset", profRecordMemento[i].getChild("containeroffset").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("containerdata") != null) {
								hmap.put("containerdata", profRecordMemento[i].getChild("containerdata").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("urmdeb") != null) {
								hmap.put("urmdeb", profRecordMemento[i].getChild("urmdeb").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("activation") != null) {
								hmap.put("activation", profRecordMemento[i].getChild("activation").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("trigger") != null) {
								hmap.put("trigger", profRecordMemento[i].getChild("trigger").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("level") != null) {
								hmap.put("level", profRecordMemento[i].getChild("level").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("promptlevel") != null) {
								hmap.put("promptlevel", profRecordMemento[i].getChild("promptlevel").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("sesstype") != null) {
								hmap.put("sesstype", profRecordMemento[i].getChild("sesstype").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("sessaddr") != null) {
								hmap.put("sessaddr", profRecordMemento[i].getChild("sessaddr").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("sessport") != null) {
								hmap.put("sessport", profRecordMemento[i].getChild("sessport").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("commandfile") != null) {
								hmap.put("commandfile", profRecordMemento[i].getChild("commandfile").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("preferencefile") != null) {
								hmap.put("preferencefile", profRecordMemento[i].getChild("preferencefile").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("eqaoptsfile") != null) {
								hmap.put("eqaoptsfile", profRecordMemento[i].getChild("eqaoptsfile").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							if (profRecordMemento[i].getChild("otheropts") != null) {
								hmap.put("otheropts", profRecordMemento[i].getChild("otheropts").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
							}
			
							// The map is added even when none of the known elements were present,
							// so an empty record still yields an empty row.
							hmapList.add(hmap);
							
						} //end-for loop
					} //end-profRecordMemento
				}//end-if
				else {
					// A non-OK reply ends paging. The dialog appears only when the reason phrase
					// is non-empty, and then it shows that phrase as its message.
					allDone = true;
					if (!connection.getResponseMessage().isEmpty()){
			            MultiStatus info = new MultiStatus("com.ibm.pdt.debugtool.profile",IStatus.ERROR, connection.getResponseMessage(), null); //$NON-NLS-1$
			            info.add(new Status(IStatus.ERROR, "com.ibm.pdt.debugtool.profile", "Refer to the Debug Tool API User's Guide and Reference for explanation of HTTP response status codes and reason phrases.")); //$NON-NLS-1$
			            ErrorDialog.openError(Display.getCurrent().getActiveShell(),
			    		"DTCN Profile Manager", //$NON-NLS-1$
			    		null,	// no special message
			    		info);
					}
				}

			} catch (UnknownHostException unknownHost) {
				// Any exception, including unknown-host and I/O errors, ends the loop after
				// printing its stack trace. Rows already collected from earlier pages are kept.
				allDone = true;
				unknownHost.printStackTrace();
			} catch (IOException iOException) {
				allDone = true;
				iOException.printStackTrace();
			} catch (Exception e) {
				allDone = true;
				e.printStackTrace();
			} finally {
				// Disconnecting in finally closes the connection after every page, whether the
				// page succeeded, failed or returned early.
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	
	/**
	 * Returns a shallow copy of the collected rows and clears the internal list, so a second call
	 * returns an empty vector until getProfiles runs again. The maps themselves are shared with
	 * the copy, not duplicated.
	 */
	public Vector<HashMap<String,String>> getAllRows() {
		Vector<HashMap<String,String>> profilesVec = (Vector<HashMap<String,String>>)hmapList.clone();
		hmapList.clear();
		//for debug
		TraceDtcn.write("GetCicsProfile "+profilesVec.size()+" Entries: ");
		// Writes every row, with all of its field values, to the trace.
		TraceDtcn.write(profilesVec.toString());
		TraceDtcn.write("*************************************************");
		return profilesVec;
	}

}
