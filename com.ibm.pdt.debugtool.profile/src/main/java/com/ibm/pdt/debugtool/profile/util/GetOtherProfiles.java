/*
 * Reads a single debug profile over a socket connection held by CommunicationProvider and turns it
 * into a list holding at most one field map. The constructor does the whole read. It builds a
 * data-set name from preferences, then checks that the provider, its SocketIO and the
 * authentication state are all usable. If the repository exists, it sends a read request and
 * parses the cp037-decoded reply as XML. Any check that fails stops the read before a request is
 * sent, and getAllRows then hands out whatever map was built, once.
 */
package com.ibm.pdt.debugtool.profile.util;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.TraceDtsp;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public class GetOtherProfiles {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM" //$NON-NLS-1$
			+ " 5655-W45: Debug Tool for z/OS " //$NON-NLS-1$
			+ "Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - " //$NON-NLS-1$
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	private static final String EMPTYSTRING = new String();

	/**
	 * Both stores are set by field initializers, which run before the constructor body calls
	 * getProfiles.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();
	
	protected int profileIdx;

	/**
	 * Taken from CommunicationProvider during getProfiles and used for one write and one read. It
	 * stays null when the provider is missing.
	 */
	private SocketIO socketIO;

	/**
	 * Holds at most the one map produced by a successful parse.
	 */
	private Vector<HashMap<String, String>> hmapList = new Vector<HashMap<String, String>>(3);
	
	/**
	 * The read runs synchronously in the constructor. The authentication-failure path opens a
	 * dialog through Display.getCurrent(), so construction belongs on the SWT UI thread.
	 */
	public GetOtherProfiles() {
		getProfiles();
	}
	
	protected void getProfiles() {
		byte[] b = null;
		String msg = null;
		Message serviceRequest = null;
		Message serviceResp = null;
		// Set by any failed precondition; while it is true, no request is sent.
		boolean failure = false;
		
		// Get profile name from preferences
		String userExitDSN = store.getString("com.ibm.pdt.debugtool.profile.USEREXIT").replaceAll("&userid", Matcher.quoteReplacement(store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		TraceDtsp.write("Retrieving Profile ----- "); //$NON-NLS-1$
		
		/*
		 * Verify the communication handle as well as the authentication status 
		 * prior to issuing requests 
		 */
        CommunicationProvider comm = CommunicationProvider.getCommunicationProvider();
        // Three checks run in order: the provider is present, the SocketIO is present, then the
        // connection is authenticated. failure stays false only if all three pass.
        if( comm == null) {
			TraceDtsp.write("GetOtherProfiles: CommunicationProvider is null."); //$NON-NLS-1$
			failure = true;
        } else {
			socketIO = CommunicationProvider.getSocketIO();
			if( socketIO != null) {
				if( CommunicationProvider.isAuthenticated() ){
					TraceDtsp.write("GetOtherProfiles: Socket is good -----"); //$NON-NLS-1$
				}else {		
					TraceDtsp.write("GetOtherProfiles: The userid or password entered is invalid or has expired.");
					MultiStatus info = new MultiStatus("com.ibm.pdt.debugtool.profile",IStatus.ERROR, "The userid or password entered is invalid or has expired.", null); //$NON-NLS-1$
					info.add(new Status(IStatus.ERROR, "com.ibm.pdt.debugtool.profile", "Ensure that you have the correct TSO userid and password by logging on to TSO. Then return and correct the TSO credentials followed by clicking the Test Connection button using DTSP preferences.")); //$NON-NLS-1$
					ErrorDialog.openError(Display.getCurrent().getActiveShell(),
						"DTSP Authentication", //$NON-NLS-1$
						null,	// no special message
						info);
					// After the dialog, the provider's connection is reset and no request is sent.
					failure = true;
					CommunicationProvider.resetConnection();
				}
				
		} else {
			TraceDtsp.write("GetOtherProfiles: SocketIO is null."); //$NON-NLS-1$
			failure = true;
		}
			
        }//comm
			
		if( !failure ) {
			// If the repository is missing, nothing is sent and the list is cleared, leaving
			// getAllRows with no rows.
			if( CommunicationProvider.isRepositoryExisting() ) {
		
				// request the user exit data set contents
				serviceRequest = new Message();
				// The data-set name is sent as bytes in the platform default charset inside a
				// DT_READ message, while the reply is decoded as cp037.
				b = userExitDSN.getBytes();
				serviceRequest.setData(Message.DT_READ, b, 0, b.length, Message.PROTOCOL_VERSION, false);
				socketIO.writeMessage(serviceRequest);
				// The reply is read right after the write, on the same SocketIO.
				serviceResp = socketIO.readMessage();
				try {
					msg = new String(serviceResp.getData(),"cp037"); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		
				// A non-success reply type is only traced, and the reply text still goes to the
				// XML parser below. Text that is not valid XML makes createReadRoot throw, and
				// then no row is added.
				if(serviceResp.getType() != Message.RESPONSE_SUCCESS_MSG) {
					TraceDtsp.write("Read Message type is: " + serviceResp.getType());
					TraceDtsp.write("Read Error: " + msg);
				}
					StringReader buffReader = new StringReader(msg);
					XMLMemento profileMemento = null;
					
		
					try {
						// The reply root is the profile itself, so one read yields at most one
						// map.
						profileMemento = XMLMemento.createReadRoot(buffReader);
		
						HashMap<String, String> hmap = new HashMap<String, String>();
		
						if (profileMemento.getChild("profileid") != null) {
							hmap.put("profileid", profileMemento.getChild("profileid").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("profiledataset") != null) {
							hmap.put("profiledataset", profileMemento.getChild("profiledataset").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						IMemento[] profProgramMemento = profileMemento.getChildren("program"); //$NON-NLS-1$
		
						// Load names from all program children are joined with commas and the
						// trailing comma is dropped, so A and B give A,B. A program whose loadname
						// element is missing or has no text is skipped.
						if (profProgramMemento.length > 0) {
							String lod = EMPTYSTRING;
							for (int k=0; k<profProgramMemento.length; k++) {
								if (profProgramMemento[k].getChild("loadname") != null &&
									profProgramMemento[k].getChild("loadname").getTextData() != null) {
									lod += profProgramMemento[k].getChild("loadname").getTextData() + ","; //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
							if(!lod.isEmpty()) {
								hmap.put("loadname", lod.substring(0, (lod.length()-1)));
							}
						}
		
		
						if (profileMemento.getChild("userid") != null) {
							hmap.put("userid", profileMemento.getChild("userid").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("activation") != null) {
							hmap.put("activation", profileMemento.getChild("activation").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
						
		
						if (profileMemento.getChild("imsid") != null) {
							hmap.put("imsid", profileMemento.getChild("imsid").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("imstranid") != null) {
							hmap.put("imstranid", profileMemento.getChild("imstranid").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("trigger") != null) {
							hmap.put("trigger", profileMemento.getChild("trigger").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("level") != null) {
							hmap.put("level", profileMemento.getChild("level").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("promptlevel") != null) {
							hmap.put("promptlevel", profileMemento.getChild("promptlevel").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
						if (profileMemento.getChild("sesstype") != null) {
							hmap.put("sesstype", profileMemento.getChild("sesstype").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("sessaddr") != null) {
							hmap.put("sessaddr", profileMemento.getChild("sessaddr").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("sessport") != null) {
							hmap.put("sessport", profileMemento.getChild("sessport").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("commandfile") != null) {
							hmap.put("commandfile", profileMemento.getChild("commandfile").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("preferencefile") != null) {
							hmap.put("preferencefile", profileMemento.getChild("preferencefile").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("eqaoptsfile") != null) {
							hmap.put("eqaoptsfile", profileMemento.getChild("eqaoptsfile").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
						if (profileMemento.getChild("otheropts") != null) {
							hmap.put("otheropts", profileMemento.getChild("otheropts").getTextData()); //$NON-NLS-1$ //$NON-NLS-2$
						}
		
		
						TraceDtsp.write("GetOtherProfiles: Hashmap contains "+hmap.toString()); //$NON-NLS-1$
						// The map is added only if every step above succeeded. Any exception
						// during parsing is printed and leaves the list unchanged.
						hmapList.add(hmap);
				
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else {
					TraceDtsp.write("GetOtherProfiles: Dataset "+userExitDSN+" does not exist --- " ); //$NON-NLS-1$
					hmapList.clear();
			}
		}
	}
	
	/**
	 * Returns a shallow copy of the rows and empties the internal list, so only the first call
	 * after construction sees the parsed profile.
	 */
	public Vector<HashMap<String,String>> getAllRows() {
		Vector<HashMap<String,String>> profilesVec = (Vector<HashMap<String,String>>)hmapList.clone();
		hmapList.clear();

		return profilesVec;
	}

}
