/*
 * Drives the DTCN profile action from three entry points: a toolbar icon, the profile table's
 * context menu, and a CICS transaction/program view that may run silently. Each run first checks
 * the stored userid and password with an HTTPS GET and stops if the server answers 401.
 * Interactive runs then open a DtcnWizard. The silent path instead downloads the user's profile
 * with a GET, copies its XML fields into dtcnHashMap, merges in the chosen programs or
 * transaction, and sends the result back with a POST. When that POST is answered as not found, the
 * map is rebuilt with defaults and sent as a PUT; all requests share one URL built from the
 * preference store and Basic credentials from secure storage.
 */
package com.ibm.pdt.debugtool.profile.actions;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.TraceDtcn;
import com.ibm.pdt.debugtool.profile.util.Base64;
import com.ibm.pdt.debugtool.profile.views.DtcnTableViewer;
import com.ibm.pdt.debugtool.profile.wizards.DtcnWizard;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.XMLMemento;

/**
 * The constructor used decides which branch run takes, so each instance serves a single entry
 * point.
 */
public class DtcnManager implements  IWorkbenchWindowActionDelegate {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final String EMPTYSTRING = new String();
    /**
     * Written as the pgmname of every program sent to the server, one per load module.
     */
    private static final String ALL_CUS     = "*";
	IWorkbenchWindow window;
	/**
	 * Stays null in the icon and CICS-view constructors and is passed unchanged to DtcnWizard.
	 */
	String profileId=null;
	/**
	 * Empty unless a constructor sets it; the CICS-view constructor fixes it to edit.
	 */
	String profileAction=EMPTYSTRING;
	DtcnTableViewer dtcnProfilesView;
	/**
	 * True only from the no-argument constructor, and run tests it first, so it wins over
	 * cicsExpTranProgView.
	 */
	boolean iconInitiated=false;
	boolean cicsExpTranProgView = false;
	/**
	 * When true, run skips the wizard and calls updateDtcnStealthMode instead; only the CICS-view
	 * constructor can set it.
	 */
	boolean stealthMode	= false;
	/**
	 * Load module names from the CICS view, and below them its transaction ids; both stay null for
	 * the other constructors, and a null transactions collection selects the program-based
	 * branches in the silent update.
	 */
	Collection<String>  programs;
	Collection<String>  transactions;
	String cicsExpTran;
	/**
	 * Set by sendDtcnRequest when a POST gets a 404 with reason Profile_Not_Found, and read by
	 * updateDtcnStealthMode to decide on the follow-up PUT.
	 */
	boolean profileNotFound = false;
	
    /**
     * Profile fields keyed by XML element name, filled from the downloaded profile and read back
     * by sendDtcnRequest to build the request body. Entries persist between calls on the same
     * instance and are cleared only before the PUT.
     */
    private HashMap<String, String>           dtcnHashMap = new HashMap<String, String>();
	/**
	 * Supplies USERID, HOST, PORT, COLLECTION, CLIENTVERSION and UPDATEDTCNIPPORT for every
	 * request.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    /**
     * The password is read from its IBM Debug Tool DTCN node.
     */
    ISecurePreferences        secureRoot = SecurePreferencesFactory.getDefault();

	/**
	 * Used when the action starts from its icon; profileId stays null and profileAction empty.
	 */
	public DtcnManager() {
	
		// Default constructor called when invoked from icon
		this.iconInitiated=true;
	}

	/**
	 * Used by the profile table's context menu; neither flag is set, so run takes its last branch
	 * and hands the viewer to the wizard.
	 */
	public DtcnManager(String profileId, String profileAction, DtcnTableViewer dtcnProfilesView) {

		// Called when invoked from content menu of Renderer table
		this.profileId=profileId;
		this.profileAction=profileAction;
		this.dtcnProfilesView=dtcnProfilesView;
		
	}

	/**
	 * Used by the CICS transaction/program view; silentMode chooses between the wizard and the
	 * silent server update.
	 */
	public DtcnManager(Collection<String> pgms, Collection<String> tran, boolean silentMode) {

		// Called when invoked from CICS Exp. tran/Progs view
		programs = pgms;
		transactions = tran;
		stealthMode = silentMode;
		this.cicsExpTranProgView  = true;
		profileAction = "edit";
	}
	
	
 	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window=window;
	}

	/**
	 * Does nothing unless checkDtcnAuthentication returns true, then picks the entry point from
	 * the flags set by the constructor.
	 */
	public void run(IAction action) {
		DtcnWizard wizard = null;
		if (checkDtcnAuthentication()){
			if (iconInitiated){
				wizard = new DtcnWizard(profileId, profileAction);
			}
			else if (cicsExpTranProgView) {
				if (!stealthMode) {
			    	wizard = new DtcnWizard(profileId, profileAction, programs, transactions);
				}
				else {
					// wizard stays null here; the stealthMode check below keeps the dialog from
					// being built.
					updateDtcnStealthMode();
				}
			}
			else { 
				wizard = new DtcnWizard(profileId, profileAction, dtcnProfilesView);
			}

			// Only the silent CICS path sets stealthMode, so every other branch reaches this point
			// with a wizard.
			if (!stealthMode) {
				WizardDialog dialog = new WizardDialog(wizard.getShell(), wizard);
				dialog.create();
				dialog.open();	
			}
		}
		
	}

    /**
     * Fetches the current profile with a GET and fills dtcnHashMap from it. It then sends a POST
     * whether or not the GET succeeded, and follows with a PUT when the POST reports the profile
     * missing.
     */
    private void updateDtcnStealthMode() {
        // The userid is upper-cased both for the URL path and for the credentials.
        String username = store.getString("com.ibm.pdt.debugtool.profile.USERID").toUpperCase();
        String password = EMPTYSTRING;
        URL url = null;
        HttpURLConnection connection = null;
        String serverMessage = EMPTYSTRING;
        boolean noException = true;
        // Clears a not-found result from an earlier call on this instance, so only this run's POST
        // can trigger the PUT.
        this.profileNotFound = false;

        // Encode userid and password
        try {
            // The password stays empty when the lookup returns null or throws StorageException.
            if (secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default) != null) {
                password = secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default);
            }
        } catch (StorageException e1) {
            e1.printStackTrace();
        }

        // For example, USER1 and secret give USER1:secret, which is encoded for the Basic
        // Authorization header.
        String userPassword = (username + ":" + password);

        // Construct the URL for the GET request
        try {

            String uri = "https://" + store.getString("com.ibm.pdt.debugtool.profile.HOST") + ":" + 
                                     store.getString("com.ibm.pdt.debugtool.profile.PORT") + "/" +                                    
                                     store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") + "/" + 
                                     URLEncoder.encode(username, "UTF-8") + "?clientversion=" + 
                                     store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION");

            url = new URL(uri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            connection.setRequestProperty("Authorization", "Basic " + Base64.basicEncoding(userPassword));
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            int responseCodeHttp = connection.getResponseCode();

            serverMessage = connection.getResponseMessage();

            // Success is judged by the reason phrase OK, not the numeric code; any other phrase
            // skips parsing and leaves the map as it was.
            if (serverMessage.equalsIgnoreCase("OK")) {
            	 InputStream inputStream = connection.getInputStream();
            	 BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
            	 // Parses the body as XML; the top-level fields sit under the root, and the
            	 // per-program fields sit under its profilerecord child.
            	 XMLMemento profileMemento = XMLMemento.createReadRoot(buffReader);
            	 IMemento profileRecMemento = profileMemento.getChild("profilerecord");
            	 IMemento[] profProgramMemento = profileRecMemento.getChildren("program");
                 
         		// Copy the downloaded profile into the HashMap
        		if (profileMemento.getChild("profileversion") != null) {
                    dtcnHashMap.put("profileversion", (profileMemento.getChild("profileversion")).getTextData());
                }
                if (profileMemento.getChild("serviceid") != null) {
                    dtcnHashMap.put("serviceid", (profileMemento.getChild("serviceid")).getTextData());
                }
                if (profileMemento.getChild("clientversion") != null) {
                    dtcnHashMap.put("clientversion", (profileMemento.getChild("clientversion")).getTextData());
                }
                if (profileMemento.getChild("serverversion") != null) {
                    dtcnHashMap.put("serverversion", (profileMemento.getChild("serverversion")).getTextData());
                }
                if (profileMemento.getChild("debugtoolversion") != null) {
                    dtcnHashMap.put("debugtoolversion", (profileMemento.getChild("debugtoolversion")).getTextData());
                }
                if (profileMemento.getChild("cicsregionname") != null) {
                    dtcnHashMap.put("cicsregionname", (profileMemento.getChild("cicsregionname")).getTextData());
                }
                if (profileMemento.getChild("profilecollectiontype") != null) {
                    dtcnHashMap.put("profilecollectiontype", (profileMemento.getChild("profilecollectiontype")).getTextData());
                }
                if (profileMemento.getChild("message") != null) {
                    dtcnHashMap.put("message", (profileMemento.getChild("message")).getTextData());
                }

                // profileRecord data below this point
                if (profileRecMemento.getChild("activation") != null) {
                    dtcnHashMap.put("activation", (profileRecMemento.getChild("activation")).getTextData());
                }
                
				// Programs from the profile are gathered only when no transaction was chosen.
				// Entries A and B build lod as A,B, and the trailing comma is cut off.
				// sendDtcnRequest does not read these map entries; it builds its program elements
				// from the programs field.
				if (profProgramMemento.length  > 0 && transactions == null) {
                    String lod = EMPTYSTRING;
                    String pgm = EMPTYSTRING;
                    for (int k=0; k < profProgramMemento.length; k++) {
                        if (profProgramMemento[k].getChild("loadname") != null) {
                            lod +=profProgramMemento[k].getChild("loadname").getTextData() + ",";
                        }

                        if (profProgramMemento[k].getChild("pgmname") != null) {
                            pgm +=profProgramMemento[k].getChild("pgmname").getTextData() + ",";
                        }
                    }
                    // An empty string here means no program element had this child, so no entry is
                    // stored.
                    if (!lod.isEmpty())
                        dtcnHashMap.put("loadname", lod.substring(0, lod.length()-1));
                    
                    if (!pgm.isEmpty())
                        dtcnHashMap.put("pgmname", pgm.substring(0, pgm.length() - 1));
                }
                
                // Both branches below replace the value stored here.
                if (profileRecMemento.getChild("transactionid") != null) {
                    dtcnHashMap.put("transactionid", (profileRecMemento.getChild("transactionid")).getTextData());
                }

                // CICS Exp. transactionid takes priority over the transaction stored in the profile
                if (transactions != null) {
                	// The loop keeps the last element, so transactions T1 and T2 leave T2, and an
                	// empty collection leaves an empty id.
                	Iterator<String> iter = transactions.iterator();
                	cicsExpTran = "";
                    while (iter.hasNext()) {
                    	cicsExpTran = iter.next();
                    }
                	dtcnHashMap.put("transactionid", cicsExpTran);	
                }
                else 
                	dtcnHashMap.put("transactionid", EMPTYSTRING);

                if (profileRecMemento.getChild("terminalid") != null) {
                    dtcnHashMap.put("terminalid", (profileRecMemento.getChild("terminalid")).getTextData());
                }
                if (profileRecMemento.getChild("userid") != null) {
                    dtcnHashMap.put("userid", (profileRecMemento.getChild("userid")).getTextData());
                }
                if (profileRecMemento.getChild("netname") != null) {
                    dtcnHashMap.put("netname", (profileRecMemento.getChild("netname")).getTextData());
                }
                if (profileRecMemento.getChild("clientip") != null) {
                    dtcnHashMap.put("clientip", (profileRecMemento.getChild("clientip")).getTextData());
                }
                if (profileRecMemento.getChild("commareaoffset") != null) {
                    dtcnHashMap.put("commareaoffset", (profileRecMemento.getChild("commareaoffset")).getTextData());
                }
                if (profileRecMemento.getChild("commareadata") != null) {
                    dtcnHashMap.put("commareadata", (profileRecMemento.getChild("commareadata")).getTextData());
                }
                if (profileRecMemento.getChild("containername") != null) {
                    dtcnHashMap.put("containername", (profileRecMemento.getChild("containername")).getTextData());
                }
                if (profileRecMemento.getChild("containerdata") != null) {
                    dtcnHashMap.put("containerdata", (profileRecMemento.getChild("containerdata")).getTextData());
                }
                if (profileRecMemento.getChild("containeroffset") != null) {
                    dtcnHashMap.put("containeroffset", (profileRecMemento.getChild("containeroffset")).getTextData());
                }
                if (profileRecMemento.getChild("urmdeb") != null) {
                    dtcnHashMap.put("urmdeb", (profileRecMemento.getChild("urmdeb")).getTextData());
                }
                if (profileRecMemento.getChild("trigger") != null) {
                    dtcnHashMap.put("trigger", (profileRecMemento.getChild("trigger")).getTextData());
                }
                if (profileRecMemento.getChild("level") != null) {
                    dtcnHashMap.put("level", (profileRecMemento.getChild("level")).getTextData());
                }
                if (profileRecMemento.getChild("promptlevel") != null) {
                    dtcnHashMap.put("promptlevel", (profileRecMemento.getChild("promptlevel")).getTextData());
                }
                if (profileRecMemento.getChild("sesstype") != null) {
                    dtcnHashMap.put("sesstype", (profileRecMemento.getChild("sesstype")).getTextData());
                }
                if (profileRecMemento.getChild("sessaddr") != null) {
                	// Use the current IP for TCP sessions when the IP/port update preference is set
                	if (      (profileRecMemento.getChild("sesstype") != null) && 
						      (profileRecMemento.getChild("sesstype").getTextData()).equalsIgnoreCase("TCP") && 
						       store.getString("com.ibm.pdt.debugtool.profile.UPDATEDTCNIPPORT").equalsIgnoreCase("YES")) {
                	    dtcnHashMap.put("sessaddr", DtTags.getCurrentIP());
                	}
                	else {
                		dtcnHashMap.put("sessaddr", (profileRecMemento.getChild("sessaddr")).getTextData());
                	}
                }
                // Unlike sessaddr, the port is stored only for TCP sessions, and taking the
                // current port also needs DtTags.daemonPluginExists. A non-TCP profile adds no
                // sessport entry.
                if (profileRecMemento.getChild("sessport") != null) {
                    if (      (profileRecMemento.getChild("sesstype") != null) && 
                            (profileRecMemento.getChild("sesstype").getTextData()).equalsIgnoreCase("TCP")) {
                        if (DtTags.daemonPluginExists && store.getString("com.ibm.pdt.debugtool.profile.UPDATEDTCNIPPORT").equalsIgnoreCase("YES")) {
                            dtcnHashMap.put("sessport", DtTags.getCurrentPort());
                        }
                        else {
                            dtcnHashMap.put("sessport", (profileRecMemento.getChild("sessport")).getTextData());
                        }
                    }
                }
                if (profileRecMemento.getChild("commandfile") != null) {
                    dtcnHashMap.put("commandfile", (profileRecMemento.getChild("commandfile")).getTextData());
                }
                if (profileRecMemento.getChild("preferencefile") != null) {
                    dtcnHashMap.put("preferencefile", (profileRecMemento.getChild("preferencefile")).getTextData());
                }
                if (profileRecMemento.getChild("eqaoptsfile") != null) {
                    dtcnHashMap.put("eqaoptsfile", (profileRecMemento.getChild("eqaoptsfile")).getTextData());
                }
                if (profileRecMemento.getChild("otheropts") != null) {
                    dtcnHashMap.put("otheropts", (profileRecMemento.getChild("otheropts")).getTextData());
                }
           
                                 
            	
            } else {
                // A non-OK reply is not reported here; the POST below still runs with whatever the
                // map holds.
                noException = false;
            }
        } catch (UnknownHostException unknownHost) {
            noException = false;
            unknownHost.printStackTrace();
            
        } catch (IOException iOException) {
            noException = false;
            iOException.printStackTrace();
        } catch (Exception e) {
            noException = false;
            e.printStackTrace();
        } finally {
            // Runs after success and after every caught failure, so the connection is released
            // before the POST opens its own.
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        // Send the updated profile for the current CICS program
        sendDtcnRequest("POST");
        
        // If the server reported the profile as not found, create a new one with a PUT request
        if (profileNotFound) {
        	// Drops every downloaded value before the defaults are built.
        	dtcnHashMap.clear();
        	// The new profile starts from fixed defaults: active, a TCP session to the address and
        	// port from DtTags, zero offsets, and * for the command and preference files.
        	dtcnHashMap.put("userid", username);
        	dtcnHashMap.put("commareaoffset", "0");
        	dtcnHashMap.put("containeroffset", "0");
        	dtcnHashMap.put("activation", "A");
        	dtcnHashMap.put("sesstype", "TCP");
        	dtcnHashMap.put("sessaddr", DtTags.getCurrentIP());
        	dtcnHashMap.put("sessport", DtTags.getCurrentPort());
        	dtcnHashMap.put("commandfile","*");
        	dtcnHashMap.put("preferencefile","*");
        	// Without a transaction, each chosen program becomes a load module with pgmname *. For
        	// example, programs P1 and P2 give loadname P1,P2 and pgmname *,*.
        	if (transactions == null){
        		Iterator<String> pgmIter = programs.iterator();	
                String allLMs = "";
                String allCUs = "";
        		
                while (pgmIter.hasNext()) {
                   	// The first program is added without a leading comma.
                   	if ("".equals(allLMs)){
                    		allLMs = allLMs + pgmIter.next();
                    		allCUs = allCUs + ALL_CUS;
                    		continue; 
                    }
                   	allLMs = allLMs + "," + pgmIter.next();
                   	allCUs = allCUs + "," + ALL_CUS;
                 }       		
        		
        	    dtcnHashMap.put("loadname", allLMs);
        	    dtcnHashMap.put("pgmname", allCUs);
        	    dtcnHashMap.put("transactionid", EMPTYSTRING);
        	}
        	else {
        		// This takes the first transaction, whereas the GET path above keeps the last one.
        		dtcnHashMap.put("transactionid", transactions.iterator().next());
        	    dtcnHashMap.put("loadname", EMPTYSTRING);
        	    dtcnHashMap.put("pgmname", EMPTYSTRING);
        	}
        	// The PUT reuses sendDtcnRequest, so its program elements again come from the programs
        	// field, not from the loadname entry just stored.
        	sendDtcnRequest("PUT");
        }
    }
	
	/**
	 * Serialises dtcnHashMap as a profile XML document, URL-encodes it and sends it with the given
	 * method to the same URL as the GET. The reply phrase decides between tracing the fields,
	 * flagging profileNotFound and showing an error dialog.
	 */
	private void sendDtcnRequest(String HttpMethod){
        String username = store.getString("com.ibm.pdt.debugtool.profile.USERID").toUpperCase();
		String password = EMPTYSTRING;
		URL url = null;
		HttpURLConnection connection = null;
		String serverMessage = EMPTYSTRING;
		boolean noException = true;
		
		// Encode userid and password
		try {
			if (secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default) != null) {
				password = secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default);
			} 
		} catch (StorageException e1) {
			e1.printStackTrace();
		}
		String userPassword = (username + ":" + password);
		// Construct the URL for the POST or PUT http request
		try {
			// Same URL shape as the GET, so the POST and the PUT address the user's own profile
			// resource.
			String uri = "https://"  + store.getString("com.ibm.pdt.debugtool.profile.HOST") + ":" + 
									  store.getString("com.ibm.pdt.debugtool.profile.PORT") + "/" +
									  store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") + "/" + 
									  URLEncoder.encode(username, "UTF-8") + "?clientversion=" + 
									  store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION");   
			url = new URL(uri);
		} catch (MalformedURLException e) {
			e.printStackTrace();             
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try
        {  
            connection = (HttpURLConnection) url.openConnection(); 
            connection.setRequestMethod(HttpMethod);

            connection.setRequestProperty ("Authorization", "Basic " + Base64.basicEncoding(userPassword));
		    // Output has to be enabled before getOutputStream is called below to send the body.
		    connection.setDoOutput(true);
			connection.setUseCaches(false);
			
            //Build the xml file for the request
            XMLMemento profileMemento = XMLMemento.createWriteRoot("profile");
            XMLMemento transactionMemento = null;
            XMLMemento terminalIdMemento = null;
            XMLMemento loadNameMemento = null;
            XMLMemento compUnitNameMemento = null;
            XMLMemento sessTypeMemento = null;
            XMLMemento sessAddrMemento = null;
            XMLMemento sessPortMemento = null;
            XMLMemento cmdFileMemento = null;
            XMLMemento prefFileMemento = null;
            XMLMemento eqaOptsFileMemento = null;
            XMLMemento otherOptsMemento = null;
            
            // Only keys present in the map become elements; a missing key or a null value writes
            // no element.
            if (dtcnHashMap.get("transactionid") != null) {
                transactionMemento = (XMLMemento) profileMemento.createChild("transactionid");
                transactionMemento.putTextData(dtcnHashMap.get("transactionid"));
            }
            
            if (dtcnHashMap.get("terminalid") != null) {
                terminalIdMemento = (XMLMemento) profileMemento.createChild("terminalid");
                terminalIdMemento.putTextData(dtcnHashMap.get("terminalid"));
            }
            
	            // Program elements come from the programs field, one per load module with pgmname
	            // *. With no programs, a single program element with an empty loadname and pgmname
	            // is sent.
	            if (programs != null) {
	               	Iterator<String> programsIter = programs.iterator();	
	                while (programsIter.hasNext()) {
	                	XMLMemento programMemento = (XMLMemento) profileMemento.createChild("program");
	                	loadNameMemento = (XMLMemento) programMemento.createChild("loadname");
	                	loadNameMemento.putTextData(programsIter.next());  
	                	compUnitNameMemento = (XMLMemento) programMemento.createChild("pgmname");
	                    compUnitNameMemento.putTextData(ALL_CUS);
	                }
	            }
	            else {
	            	XMLMemento programMemento = (XMLMemento) profileMemento.createChild("program");
	            	loadNameMemento = (XMLMemento) programMemento.createChild("loadname");
	                loadNameMemento.putTextData(EMPTYSTRING);  
	                compUnitNameMemento = (XMLMemento) programMemento.createChild("pgmname");
	                compUnitNameMemento.putTextData(EMPTYSTRING);
	            }
            
            XMLMemento userIdMemento = null;
            if (dtcnHashMap.get("userid") != null) {
                userIdMemento = (XMLMemento) profileMemento.createChild("userid");
                userIdMemento.putTextData(dtcnHashMap.get("userid"));
            }

            XMLMemento netNameMemento = null;
            if (dtcnHashMap.get("netname") != null) {
                netNameMemento = (XMLMemento) profileMemento.createChild("netname");
                netNameMemento.putTextData(dtcnHashMap.get("netname"));
            }

            XMLMemento clientIpMemento = null;
            if (dtcnHashMap.get("clientip") != null) {
                clientIpMemento = (XMLMemento) profileMemento.createChild("clientip");
                clientIpMemento.putTextData(dtcnHashMap.get("clientip"));
            }

            XMLMemento commareaOffsetMemento = null;
            if (dtcnHashMap.get("commareaoffset") != null) {
                commareaOffsetMemento = (XMLMemento) profileMemento.createChild("commareaoffset");
                commareaOffsetMemento.putTextData(dtcnHashMap.get("commareaoffset"));
            }

            XMLMemento commareaDataMemento = null;
            if (dtcnHashMap.get("commareadata") != null) {
                commareaDataMemento = (XMLMemento) profileMemento.createChild("commareadata");
                commareaDataMemento.putTextData(dtcnHashMap.get("commareadata"));
            }
            
            XMLMemento containerNameMemento = null;
            if (dtcnHashMap.get("containername") != null) {
                containerNameMemento = (XMLMemento) profileMemento.createChild("containername");
                containerNameMemento.putTextData(dtcnHashMap.get("containername"));
            }

            XMLMemento containerOffsetMemento = null;
            if (dtcnHashMap.get("containeroffset") != null) {
                containerOffsetMemento = (XMLMemento) profileMemento.createChild("containeroffset");
                containerOffsetMemento.putTextData(dtcnHashMap.get("containeroffset"));
            }

            XMLMemento containerDataMemento = null;
            if (dtcnHashMap.get("containerdata") != null) {
                containerDataMemento = (XMLMemento) profileMemento.createChild("containerdata");
                containerDataMemento.putTextData(dtcnHashMap.get("containerdata"));
            }
            
            XMLMemento urmDebugMemento = null;
            if (dtcnHashMap.get("urmdeb") != null) {
                urmDebugMemento = (XMLMemento) profileMemento.createChild("urmdeb");
                urmDebugMemento.putTextData(dtcnHashMap.get("urmdeb"));
            }
            XMLMemento profileStatusMemento = null;
            if (dtcnHashMap.get("activation") != null) {
                profileStatusMemento = (XMLMemento) profileMemento.createChild("activation");
                profileStatusMemento.putTextData(dtcnHashMap.get("activation"));
            }

            XMLMemento triggerMemento = null;
            if (dtcnHashMap.get("trigger") != null) {
                triggerMemento = (XMLMemento) profileMemento.createChild("trigger");
                triggerMemento.putTextData(dtcnHashMap.get("trigger"));
            }
            
            XMLMemento levelMemento = null;
            if (dtcnHashMap.get("level") != null) {
                levelMemento = (XMLMemento) profileMemento.createChild("level");
                levelMemento.putTextData(dtcnHashMap.get("level"));
            }
            
            XMLMemento promptLevelMemento = null;
            if (dtcnHashMap.get("promptlevel") != null) {
                promptLevelMemento = (XMLMemento) profileMemento.createChild("promptlevel");
                promptLevelMemento.putTextData(dtcnHashMap.get("promptlevel"));
            }
            
            if (dtcnHashMap.get("sesstype") != null) {
                sessTypeMemento = (XMLMemento) profileMemento.createChild("sesstype");
                sessTypeMemento.putTextData(dtcnHashMap.get("sesstype"));
            }
            
            if (dtcnHashMap.get("sessaddr") != null) {
                sessAddrMemento = (XMLMemento) profileMemento.createChild("sessaddr");
                sessAddrMemento.putTextData(dtcnHashMap.get("sessaddr"));
            }
            
            if (dtcnHashMap.get("sessport") != null) {
                sessPortMemento = (XMLMemento) profileMemento.createChild("sessport");
                sessPortMemento.putTextData(dtcnHashMap.get("sessport"));
            }
            
            if (dtcnHashMap.get("commandfile") != null) {
                cmdFileMemento = (XMLMemento) profileMemento.createChild("commandfile");
                cmdFileMemento.putTextData(dtcnHashMap.get("commandfile"));
            }
            
            if (dtcnHashMap.get("preferencefile") != null) {
                prefFileMemento = (XMLMemento) profileMemento.createChild("preferencefile");
                prefFileMemento.putTextData(dtcnHashMap.get("preferencefile"));
            }
            
            if (dtcnHashMap.get("eqaoptsfile") != null) {
                eqaOptsFileMemento = (XMLMemento) profileMemento.createChild("eqaoptsfile");
                eqaOptsFileMemento.putTextData(dtcnHashMap.get("eqaoptsfile"));
            }
            
            if (dtcnHashMap.get("otheropts") != null) {
                otherOptsMemento = (XMLMemento) profileMemento.createChild("otheropts");
                otherOptsMemento.putTextData(dtcnHashMap.get("otheropts"));
            }
            
            // save writes the document with an XML declaration, and only the first encoding
            // attribute is then removed.
            StringWriter stringWriter = new StringWriter();
            profileMemento.save(stringWriter);
            String xmlRequest = stringWriter.toString();
            xmlRequest = xmlRequest.replaceFirst(" encoding=\"UTF-8\"", EMPTYSTRING);
        	// Write DTCN XML to a trace file
        	TraceDtcn.write(xmlRequest);
            
            // After URL-encoding every character is ASCII, so the string length equals the bytes
            // writeBytes sends and can serve as Content-Length. For example, a space becomes + and
            // < becomes %3C.
            xmlRequest = URLEncoder.encode(xmlRequest, "UTF-8");
            connection.setRequestProperty("Content-Length", EMPTYSTRING + Integer.toString(xmlRequest.length()));
            
            // Write request body - send the character data down the wire
            
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            // writeBytes sends the low byte of each char, which is exact for the encoded ASCII
            // text.
            os.writeBytes (xmlRequest);
            os.flush ();
            os.close ();
            
            // Retrieve response data from the server.
            int responseCodeHttp = connection.getResponseCode();
          
            serverMessage = connection.getResponseMessage();
            
            // OK means the server accepted the request, and the fields that were sent are written
            // to the trace.
            if ( serverMessage.equalsIgnoreCase("OK"))
            	TraceDtcn.write("DTCN entries in *** stealth *** mode: " + dtcnHashMap.toString());
            else if (responseCodeHttp == HttpURLConnection.HTTP_NOT_FOUND && serverMessage.equalsIgnoreCase("Profile_Not_Found")) {
            	this.profileNotFound = true; 
            }else if (!serverMessage.isEmpty() && !serverMessage.equalsIgnoreCase("Profile_Created_OK")) 
            {
 	           MultiStatus info1 = new MultiStatus("com.ibm.pdt.debugtool.profile",
                       IStatus.ERROR, serverMessage, null);
	           info1.add(new Status(IStatus.ERROR, "com.ibm.pdt.debugtool.profile",
                       "Refer to the Debug Tool API User's Guide and Reference for explanation of HTTP response status codes and reason phrases."));
                ErrorDialog.openError(Display.getCurrent()
	               .getActiveShell(), "DTCN Profile Manager",null,
                        info1);
            }
        } catch (UnknownHostException unknownHost) {
            // Failures are printed and end the method without setting profileNotFound, so
            // updateDtcnStealthMode sends no PUT after a POST that failed this way.
            noException = false;
            unknownHost.printStackTrace();
            return;   
        } catch (IOException iOException) {
            noException = false;
            iOException.printStackTrace();
            return;       
        } catch (Exception e) {
            noException = false;
            e.printStackTrace();
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

    /**
     * Sends a GET with the stored credentials. It returns false only when the server answers 401,
     * after showing an error dialog; any other code, or an I/O failure that is only printed,
     * returns true.
     */
    public boolean checkDtcnAuthentication() {
        // Unlike the other requests, the userid is not upper-cased here, in the URL or in the
        // credentials.
        String username = store.getString("com.ibm.pdt.debugtool.profile.USERID");
        String password = EMPTYSTRING;
        URL url = null;
        HttpURLConnection connection = null;
        boolean authenticationSuccess=true;

        // Encode userid and password
        try {
            if (secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default) != null) {
                password = secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default);
            }
        } catch (StorageException e1) {
            e1.printStackTrace();
        }

        String userPassword = (username + ":" + password);
        
        // Construct the URL for the GET request
        try {
            String uri = "https://"  + store.getString("com.ibm.pdt.debugtool.profile.HOST") + ":"               + 
                                      store.getString("com.ibm.pdt.debugtool.profile.PORT") + "/"                + 
                                      store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") + "/"          + 
                                      URLEncoder.encode(username, "UTF-8") + "?clientversion=" + 
                                      store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION");   
            url = new URL(uri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            System.out.println("Malformed Exception Message: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
            // Headers and method are all set before getResponseCode opens the connection.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Language", "en-US"); 
            
            connection.setRequestProperty ("Authorization", "Basic " + Base64.basicEncoding(userPassword));
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");

            //Retrieve response data from the server.
            int serverHttpRc = connection.getResponseCode();
            
            // For example, a 200 or 404 falls through the switch, authenticationSuccess stays
            // true, and run goes on.
            switch (serverHttpRc)
            {
            	// check for unauthorized access
            	case HttpURLConnection.HTTP_UNAUTHORIZED: 
                                         MultiStatus info = new MultiStatus("com.ibm.pdt.debugtool.profile",
                                                 IStatus.ERROR, "The userid or password entered is invalid or has expired.", null);
                                         info.add(new Status(IStatus.ERROR, "com.ibm.pdt.debugtool.profile",
                                                 "Ensure that you have the correct TSO userid and password by logging on to TSO. Then return and correct the TSO credentials followed by clicking the Test Connection button using DTCN preferences."));
                                         ErrorDialog.openError(Display.getCurrent()
                                                 .getActiveShell(), "DTCN Authentication",null,
                                                 info);
                                         // A false result makes run skip both the wizard and the
                                         // silent update.
                                         authenticationSuccess=false;
                                         break; 
            }
            
        } catch (IOException ioE) {
            ioE.printStackTrace();
        } finally {
            // Releases the connection whether the check passed, failed or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return authenticationSuccess;
    }

}
