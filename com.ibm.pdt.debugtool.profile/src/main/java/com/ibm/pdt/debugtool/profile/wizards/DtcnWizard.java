/*
 * Runs a three-page JFace wizard that creates, edits or deletes a profile held on a remote server
 * over HTTPS. When the user leaves the header page with EDIT chosen, getNextPage fetches the
 * profile with a GET, parses the XML reply into the httpResponse map, then copies each value into
 * the main and options pages; with CREATE chosen it fills those pages with defaults through
 * resetFields. performFinish reads the pages back. It builds a profile XML document, URL-encodes
 * it and sends it with PUT or POST, or sends a DELETE with no body, writing each request and reply
 * to the trace. Both requests take host, port, collection, client version and user id from the
 * plug-in preference store and the password from Eclipse secure storage. The page fields are
 * created in addPages, so both methods rely on it having run first.
 */
package com.ibm.pdt.debugtool.profile.wizards;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.TraceDtcn;
import com.ibm.pdt.debugtool.profile.util.Base64;
import com.ibm.pdt.debugtool.profile.util.LoadModuleProgramData;
import com.ibm.pdt.debugtool.profile.views.DtcnTableViewer;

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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * Connection, reply and error state lives in instance fields that getNextPage and performFinish
 * both overwrite, so each request must set what it reads before reading it.
 */
public class DtcnWizard extends Wizard {
		public static final String COPY_RIGHT = (" Licensed Materials - Property of IBM 5655-W45: " +
	            "Debug Tool for z/OS Copyright IBM Corp. 2010 " + 
	            "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or " +
	            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.");
		
	private static final String EMPTYSTRING = new String(); 
	/**
	 * Put in pgmname once per program when the wizard is opened with a program list, so programs A
	 * and B give pgmname "*,*".
	 */
	private static final String ALL_CUS = "*"; 
	
	/**
	 * The three pages stay null until addPages runs; every other method dereferences them without
	 * a check.
	 */
	DtcnHeaderPage dtcnPage0 = null;
	DtcnMainPage dtcnPage1 = null;
	DtcnOptionsPage dtcnPage2 = null;
	/**
	 * url and connection are reassigned by each request and disconnected in that request's finally
	 * block, so no connection outlives one call.
	 */
	URL url = null;
	HttpURLConnection  connection = null;
	String profileId = null;
	String profileAction = null;
	/**
	 * HTTP method chosen in performFinish from the header page's action choice.
	 */
	String userSelection = null;
	private DtcnTableViewer		dtcnProfilesView;
	/**
	 * Static, so the most recent "user:password" pair built by any wizard instance is what every
	 * instance sees.
	 */
	protected static String userPassword;
	/**
	 * Cleared at the start of performFinish and filled only once a reply status arrives; an empty
	 * serverResponse tells the IOException handler that no reply was read.
	 */
	protected int serverHttpRc;
	protected String serverResponse; 
	/**
	 * Set true when an edit fetch starts and false on any exception or a non-OK reply; it decides
	 * whether the pages are filled or an error is shown.
	 */
	private boolean noException;
	private String username;
	private String password;
	@SuppressWarnings("unused")
	private int responseCode;
	/**
	 * Stays null until the edit fetch reads a reply message, so a null value in the error branch
	 * means the failure came before any reply.
	 */
	private String serverMessage;
	/**
	 * Maps XML element names from the edit reply to their text; only elements that were present
	 * get a key, and the map is cleared after each fetch so values cannot leak into the next one.
	 */
	private HashMap<String,String> httpResponse = new HashMap<String,String>();
	private String exceptionMessage;
	/**
	 * Set only by the constructor that takes a table viewer; it decides whether that viewer is
	 * refreshed after a finish request.
	 */
	private boolean fromProfilesView = false;
	/**
	 * Set only by the constructor that takes programs and transactions; it makes the edit fetch
	 * and resetFields use those collections instead of the server's program and transaction
	 * values.
	 */
	private boolean fromCicsExpTranProgView = false;
	private Collection<String> programs;
	private Collection<String> transactions;
	
	/**
	 * Both are read on each request rather than cached in locals, so preference changes made while
	 * the wizard is open take effect on the next request.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();
	
	/**
	 * Opened without a table viewer, so a finish request refreshes no view.
	 */
	public  DtcnWizard(String profileId, String profileAction) {
		 initProfileFlds(profileId, profileAction);
		 fromProfilesView = false;
	}  
	
	/**
	 * The given viewer is refreshed after each finish request that gets a reply.
	 */
	public  DtcnWizard(String profileId, String profileAction, DtcnTableViewer dtcnProfilesView ) {
		initProfileFlds(profileId, profileAction);
		this.dtcnProfilesView = dtcnProfilesView;
		fromProfilesView = true;
	}  
	
	/**
	 * Either collection may be null; getNextPage and resetFields branch on which one is null to
	 * choose between a programs-only and a transaction-only profile.
	 */
	public  DtcnWizard(String profileId, String profileAction, Collection<String> programs, Collection<String> tran ) {
		 initProfileFlds(profileId, profileAction);
		 this.programs = programs;
		 this.transactions = tran;
		 fromProfilesView = false;
		 fromCicsExpTranProgView = true;
	}  
	
	/**
	 * Sets the window title and stores the id; profileAction becomes the given text for DELETE,
	 * "CREATE" for create in any case, and stays null for anything else, such as "edit".
	 */
	protected void initProfileFlds(String profileId, String profileAction){
		setWindowTitle("Debug Tool Profiles Management");
		this.profileId = profileId;
		if (profileAction.equalsIgnoreCase("DELETE")) {
			this.profileAction = profileAction;
		} else if (profileAction.equalsIgnoreCase("create")){
			this.profileAction = "CREATE";
		}
	}
	
	/**
	 * Returns true, closing the wizard, only when the reply message is OK or Profile_Created_OK
	 * and the SHOWRESPONSE preference is not NO; otherwise it returns false and the wizard stays
	 * open with a message on each page.
	 */
	@Override
	public boolean performFinish() {
		
		// Reset so a message from an earlier attempt cannot be taken for this reply.
		serverResponse = EMPTYSTRING;
		serverHttpRc = 0;
		
		//Populate the user and password for authentication
		String username = !store.getString("com.ibm.pdt.debugtool.profile.USERID").isEmpty() ? store.getString("com.ibm.pdt.debugtool.profile.USERID")
				 : dtcnPage0.getProfileIdField();
		// Stays empty when secure storage has nothing stored or throws StorageException; the
		// request is still sent with an empty password.
		String password = EMPTYSTRING;
		try {
				if(secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default) != null) {
				password = secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default);
			}
		} catch (StorageException e1) {
			e1.printStackTrace();
		}

		// For user "ABC" and password "xyz" this gives "ABC:xyz", which Base64.basicEncoding turns
		// into the value of the Authorization header.
		userPassword = username + ":" + password;
		
		String uri = EMPTYSTRING;
		
		try {
			//Create the dtcn_url
			uri = "https://"+ store.getString("com.ibm.pdt.debugtool.profile.HOST") +":"+ 
						store.getString("com.ibm.pdt.debugtool.profile.PORT") +"/"+
						store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") +"/"+
						URLEncoder.encode(dtcnPage0.getProfileIdField(),"UTF-8") +"?clientversion="+ 
						store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION");				
			url = new URL(uri);		
			
		} catch (MalformedURLException e) {
			e.printStackTrace();	
			// The error goes on all three pages because any of them may be showing when Finish is
			// pressed.
			dtcnPage0.setMessage(e.getMessage(), DialogPage.ERROR);
			dtcnPage1.setMessage(e.getMessage(), DialogPage.ERROR);
			dtcnPage2.setMessage(e.getMessage(), DialogPage.ERROR);
			return false;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this handler only logs.
			e.printStackTrace();		
		}

		try {
			//Perform action
			connection = (HttpURLConnection) url.openConnection();
			// The body is URL-encoded XML, which is why the form content type is declared.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Language", "en-US");
			connection.setRequestProperty("Authorization", "Basic " + Base64.basicEncoding(userPassword));
			// setDoOutput must be true before getOutputStream is called to write the request body.
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
			// Header choice to method: CREATE sends PUT, EDIT sends POST and DELETE sends DELETE,
			// matched without regard to case.
			if (dtcnPage0.getProfileActionChoices().equalsIgnoreCase("CREATE"))
				userSelection = "PUT";
			else if (dtcnPage0.getProfileActionChoices().equalsIgnoreCase("EDIT"))
				userSelection = "POST";
			else if (dtcnPage0.getProfileActionChoices().equalsIgnoreCase("DELETE"))
				userSelection = "DELETE";
						
			// The method must be set before the connection is opened, which happens later at
			// getOutputStream or getResponseCode.
			connection.setRequestMethod(userSelection);
			
			// The URI and method go to the trace before anything is sent, so they are recorded
			// even if the request fails.
			TraceDtcn.writeHeader();
			TraceDtcn.write("Request URI: "+uri);
			TraceDtcn.write("Request method: "+userSelection);
		
			// Only PUT and POST carry a body; DELETE goes to the else branch and sends nothing but
			// headers.
			if (!userSelection.equalsIgnoreCase("DELETE")){
				// Construct the XML memento for the output stream
				XMLMemento profileMemento = XMLMemento.createWriteRoot("profile");			
				
				XMLMemento transactionMemento = (XMLMemento) profileMemento.createChild("transactionid");		
				// Only the transaction id is upper-cased; every other field is sent as typed.
				transactionMemento.putTextData(dtcnPage1.getTransactionIdText().toUpperCase());
				
				XMLMemento terminalIdMemento = (XMLMemento) profileMemento.createChild("terminalid");		
				terminalIdMemento.putTextData(dtcnPage1.getTerminalIdText());							
				
				// The cast requires getLmPgmDetails to return an ArrayList; any other list type
				// throws ClassCastException here.
				ArrayList<LoadModuleProgramData> lmPgmData = (ArrayList<LoadModuleProgramData>) dtcnPage1.getLmPgmDetails();
				XMLMemento loadNameMemento = null;
				// An empty table still sends one program element with an empty pgmname, plus an
				// empty loadname unless the client version is "0101".
				if (lmPgmData.isEmpty()) {  //If there are no load module & programm names in table, add an empty <program></program> node
						XMLMemento programMemento = (XMLMemento) profileMemento.createChild("program");
						if (!store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION").equalsIgnoreCase("0101")) {
							loadNameMemento = (XMLMemento) programMemento.createChild("loadname");		
							loadNameMemento.putTextData(EMPTYSTRING);
						}
						XMLMemento pgmNameMemento = (XMLMemento) programMemento.createChild("pgmname");		
						pgmNameMemento.putTextData(EMPTYSTRING);						
				}
				// One program element per table row, with loadname before pgmname; with client
				// version "0101" only pgmname is written.
				Iterator<LoadModuleProgramData> lmPgmIter = lmPgmData.iterator();
				while (lmPgmIter.hasNext()) {
						XMLMemento programMemento = (XMLMemento) profileMemento.createChild("program");
						if (!store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION").equalsIgnoreCase("0101")) {
							loadNameMemento = (XMLMemento) programMemento.createChild("loadname");	
						}				
						XMLMemento pgmNameMemento = (XMLMemento) programMemento.createChild("pgmname");	
						LoadModuleProgramData data = lmPgmIter.next();
						if (!store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION").equalsIgnoreCase("0101")) {
								// loadNameMemento was assigned under the same version test a few
								// lines above, so it is never stale or null when this line runs.
								loadNameMemento.putTextData(data.getLoadModuleName());
						}				
						pgmNameMemento.putTextData(data.getProgramName());						
				}
				
				XMLMemento userIdMemento = (XMLMemento) profileMemento.createChild("userid");		
				userIdMemento.putTextData(dtcnPage1.getUserIdText());
				
				XMLMemento netNameMemento = (XMLMemento) profileMemento.createChild("netname");		
				netNameMemento.putTextData(dtcnPage1.getnetNameText());
				
				XMLMemento clientIpMemento = (XMLMemento) profileMemento.createChild("clientip");		
				clientIpMemento.putTextData(dtcnPage1.getclientIpText());
				
				XMLMemento commareaOffsetMemento = (XMLMemento) profileMemento.createChild("commareaoffset");
				// A blank offset is sent as "0" rather than as empty text; the container offset
				// below follows the same rule.
				if (!dtcnPage1.getCommareaOffsetText().isEmpty()){
					commareaOffsetMemento.putTextData(dtcnPage1.getCommareaOffsetText());	
				} else {
					commareaOffsetMemento.putTextData("0");
				}
				XMLMemento commareaDataMemento = (XMLMemento) profileMemento.createChild("commareadata");
				commareaDataMemento.putTextData(dtcnPage1.getCommareaDataText());

				XMLMemento containerNameMemento = (XMLMemento) profileMemento.createChild("containername");
				containerNameMemento.putTextData(dtcnPage1.getContainerNameText());					
				
				XMLMemento containerOffsetMemento = (XMLMemento) profileMemento.createChild("containeroffset");	
				if (!dtcnPage1.getContainerOffsetText().isEmpty()) {
					containerOffsetMemento.putTextData(dtcnPage1.getContainerOffsetText());
				} else {
					containerOffsetMemento.putTextData("0");
				}
				XMLMemento containerDataMemento = (XMLMemento) profileMemento.createChild("containerdata");
				containerDataMemento.putTextData(dtcnPage1.getContainerDataText());
				
				XMLMemento urmDebugMemento = (XMLMemento) profileMemento.createChild("urmdeb");
				urmDebugMemento.putTextData(dtcnPage1.getUrmDebuggingCombo());
				
				XMLMemento profileStatusMemento = (XMLMemento) profileMemento.createChild("activation");
				profileStatusMemento.putTextData(dtcnPage1.getProfileStatus());
				
				XMLMemento triggerMemento = (XMLMemento) profileMemento.createChild("trigger");
				triggerMemento.putTextData(dtcnPage2.getTestTypeChoices());
				
				XMLMemento levelMemento = (XMLMemento) profileMemento.createChild("level");
				levelMemento.putTextData(dtcnPage2.getTestLevelChoices());	
				
				XMLMemento promptLevelMemento = (XMLMemento) profileMemento.createChild("promptlevel");
				promptLevelMemento.putTextData(dtcnPage2.getPromptLevelText());
								
				XMLMemento sessTypeMemento = (XMLMemento) profileMemento.createChild("sesstype");
				sessTypeMemento.putTextData(dtcnPage2.getSessionTypeChoices());
				
				XMLMemento sessAddrMemento = (XMLMemento) profileMemento.createChild("sessaddr");
				sessAddrMemento.putTextData(dtcnPage2.getClientIdText());
				
				XMLMemento sessPortMemento = (XMLMemento) profileMemento.createChild("sessport");
				sessPortMemento.putTextData(dtcnPage2.getPortNumberText());				

				XMLMemento cmdFileMemento = (XMLMemento) profileMemento.createChild("commandfile");
				cmdFileMemento.putTextData(dtcnPage2.getCommandsFileText());
				
				XMLMemento prefFileMemento = (XMLMemento) profileMemento.createChild("preferencefile");
				prefFileMemento.putTextData(dtcnPage2.getPreferenceFileText());
				
				XMLMemento eqaOptsFileMemento = (XMLMemento) profileMemento.createChild("eqaoptsfile");
				eqaOptsFileMemento.putTextData(dtcnPage2.getEqaOptsFileText());
				
				XMLMemento otherOptsMemento = (XMLMemento) profileMemento.createChild("otheropts");
				otherOptsMemento.putTextData(dtcnPage2.getOtherLEOptionsText());
				
				// Save the Memento
				StringWriter stringWriter = new StringWriter();
				// save writes an XML declaration that includes the encoding attribute, which the
				// next step strips out.
				profileMemento.save(stringWriter);
				String xmlRequest = stringWriter.toString();	
				
				// The saved memento contains the xml-encoding info; remove it manually.
				xmlRequest = xmlRequest.replaceFirst(" encoding=\"UTF-8\"", EMPTYSTRING);
				// Traced before URL-encoding so the trace shows readable XML.
				TraceDtcn.write(xmlRequest);
				
				//URL-encode the XML request data
				xmlRequest = URLEncoder.encode(xmlRequest, "UTF-8");
						
				// URLEncoder output is plain ASCII, so the character count equals the number of
				// bytes writeBytes sends, one byte per character.
				connection.setRequestProperty("Content-Length"
						,EMPTYSTRING + Integer.toString(xmlRequest.length()));

			    // Opening the output stream connects and sends the headers, so no request property
			    // can be changed after this point.
			    DataOutputStream os = new DataOutputStream (connection.getOutputStream());
			    os.writeBytes(xmlRequest);
			    os.flush();
	            os.close();	        
		        // Server response code
		        serverHttpRc = connection.getResponseCode();
	
		        //Refetch the HTTP return list from the cics table to display the same in the view
				serverResponse = connection.getResponseMessage();
				// The view is refreshed after the reply arrives, so it shows the server's state
				// after the change.
				if (fromProfilesView) {
					dtcnProfilesView.refreshTableView();
				}
		        TraceDtcn.write("Server response code = "+serverHttpRc);
		        TraceDtcn.write("Server response msg  = "+ serverResponse);
				
		        //Fetch the inputStream response from server
				InputStream is = connection.getInputStream();		        
				// The body is only traced. getInputStream throws IOException when the status code
				// is 400 or above, which leads to the IOException handler with serverResponse
				// already set.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				TraceDtcn.write("Server response details = ",true);
				while ((line = reader.readLine()) != null)
				{
					TraceDtcn.write(line);
				}				
				TraceDtcn.write("*************************************************");
			
		}
			else {
				// With no body, getResponseCode is the call that sends the DELETE.
				serverHttpRc = connection.getResponseCode();
		        serverResponse = connection.getResponseMessage();
		        // On OK with SHOWRESPONSE set to NO, the message is shown as information and false
		        // keeps the wizard open; the finally block still disconnects, but the view refresh
		        // below is skipped.
		        if (connection.getResponseMessage().equalsIgnoreCase("OK")){
					if (store.getString("com.ibm.pdt.debugtool.profile.SHOWRESPONSE").equalsIgnoreCase("NO")) {
						dtcnPage0.setMessage(serverResponse, DialogPage.INFORMATION);
						dtcnPage1.setMessage(serverResponse, DialogPage.INFORMATION);
						dtcnPage2.setMessage(serverResponse, DialogPage.INFORMATION);
						return false; //Keep the wizard open
					}					
				}
		        else
		        {
					// A non-OK reply is shown as an error, but the view is still refreshed and
					// traced; the final check then returns false.
					dtcnPage0.setMessage(serverResponse, DialogPage.ERROR);
					dtcnPage1.setMessage(serverResponse, DialogPage.ERROR);
					dtcnPage2.setMessage(serverResponse, DialogPage.ERROR);
				}
		        //Refetch the HTTP return list from the cics table to display the same in the view
				if (fromProfilesView) {
					dtcnProfilesView.refreshTableView();
				}
		        TraceDtcn.write("Server response code = "+serverHttpRc);
		        TraceDtcn.write("Server response msg  = "+ serverResponse);
		        
		        // The body is read only on OK, so an error status never reaches getInputStream and
		        // its exception.
		        if (serverResponse.equalsIgnoreCase("OK")){
				    InputStream is = connection.getInputStream();		        
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line = null;
					TraceDtcn.write("Server response details = ",true);
					while ((line = reader.readLine()) != null)
					{
						TraceDtcn.write(line);
					}	
				}
				TraceDtcn.write("*************************************************");			
			}
		}
		
		catch (UnsupportedEncodingException badEncoding) {
			// Recorded in noException and exceptionMessage, then execution falls through to the
			// final check, where an empty serverResponse gives false.
			logExceptionTrace(badEncoding.getMessage());
			noException = false;
			exceptionMessage = badEncoding.getMessage();
			badEncoding.printStackTrace();
		}
		catch (UnknownHostException unknownHost) {
			// UnknownHostException is a subclass of IOException, so its handler must come before
			// the IOException handler to be reached.
			logExceptionTrace("Invalid host name: "+unknownHost.getMessage());
			noException = false;
			exceptionMessage = "Invalid host name: "+unknownHost.getMessage();
			unknownHost.printStackTrace();
		}
		catch (IOException iOExcp) {
			logExceptionTrace(iOExcp.getMessage());
			// An empty serverResponse means no status was read; the exception text, or "I/O
			// Exception" when it has none, is shown and every page is marked incomplete, so Finish
			// stays disabled until a page sets itself complete again.
			if (serverResponse.isEmpty()) {
				String errorMsg = iOExcp.getMessage() != null && !iOExcp.getMessage().isEmpty() ? iOExcp.getMessage() : "I/O Exception" ;
				dtcnPage0.setMessage(errorMsg, DialogPage.ERROR);
				dtcnPage1.setMessage(errorMsg, DialogPage.ERROR);
				dtcnPage2.setMessage(errorMsg, DialogPage.ERROR);
				dtcnPage0.setPageComplete(false);
				dtcnPage1.setPageComplete(false);
				dtcnPage2.setPageComplete(false);
				return false;
			}
			else {
				// A reply was read before the failure, for example an error status followed by
				// getInputStream throwing, so the server's own message is shown and the pages stay
				// complete.
				dtcnPage0.setMessage(serverResponse, DialogPage.ERROR);
				dtcnPage1.setMessage(serverResponse, DialogPage.ERROR);
				dtcnPage2.setMessage(serverResponse, DialogPage.ERROR);
				return false;
			}
		}
		finally {
			// Runs on every return inside the try block as well, so the connection is released
			// whichever way the method leaves.
			if (connection != null)
				connection.disconnect();					
		}
		
		//Keep the wizard open when SHOWRESPONSE is NO
		if (serverResponse.equalsIgnoreCase("OK") 
				| 
			serverResponse.equalsIgnoreCase("Profile_Created_OK")
		) {
				// With SHOWRESPONSE set to NO, a success message is shown as information and the
				// pages are marked incomplete, so the same request cannot be finished again by
				// accident.
				if (store.getString("com.ibm.pdt.debugtool.profile.SHOWRESPONSE").equalsIgnoreCase("NO")) {
						dtcnPage0.setMessage(serverResponse, DialogPage.INFORMATION);
						dtcnPage1.setMessage(serverResponse, DialogPage.INFORMATION);
						dtcnPage2.setMessage(serverResponse, DialogPage.INFORMATION);
						dtcnPage0.setPageComplete(false);
						dtcnPage1.setPageComplete(false);
						dtcnPage2.setPageComplete(false);
						return false; //Keep the wizard open
				}
				else
						return true;
		}
		else
			return false;
	}
	
	/**
	 * Pages are added in the order header, main, options. getNextPage recognises the header page
	 * by the name "DTCN Initialization page", so that name must stay in step with the check there.
	 */
	public void addPages() {
			dtcnPage0 = new DtcnHeaderPage(this, "DTCN Initialization page", "DTCN profile action choices", null);
			addPage(dtcnPage0);
			dtcnPage1 = new DtcnMainPage("DTCN page", "DTCN pattern matching resources", null);
			addPage(dtcnPage1);
			dtcnPage2 = new DtcnOptionsPage("DTCN page2", "DTCN TEST run-time options", null);
			addPage(dtcnPage2);
	}
	
	/**
	 * Writes the message and a separator line to the trace, matching the closing line written
	 * after each successful reply.
	 */
	public void logExceptionTrace (String excpMsg) {
		TraceDtcn.write("Exception message  = "+excpMsg);
		TraceDtcn.write("*************************************************");	
		
	}
	
	/**
	 * Work is done only when leaving the header page with a non-empty profile id: EDIT loads the
	 * server's copy into the pages and CREATE fills them with defaults. In every case the page
	 * returned comes from the default Wizard ordering.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		
		if (page.getName().equalsIgnoreCase("DTCN Initialization page")){
			// Grab the header page instance
			DtcnHeaderPage headerPage = (DtcnHeaderPage) page;
			if (!headerPage.getProfileIdField().isEmpty()) {
				if (headerPage.getProfileActionChoices().equalsIgnoreCase("EDIT")) {	
					// Per-fetch state is reset so the error branch below reflects only this
					// request.
					noException = true;
					serverMessage = null;
					exceptionMessage = EMPTYSTRING;
					
					// Populate the user and password for authentication
					username = !store.getString("com.ibm.pdt.debugtool.profile.USERID").isEmpty() ? store.getString("com.ibm.pdt.debugtool.profile.USERID")
							 : dtcnPage0.getProfileIdField();
					String password = EMPTYSTRING;
					try {
							if(secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default) != null) {
							password = secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default);
						}
					} catch (StorageException e1) {
						e1.printStackTrace();
					}
					// Built the same way as in performFinish, from the USERID preference or else
					// the profile id, and the stored password.
					userPassword = username +":"+ password;
					
					// Same URI layout as performFinish, but it reads the id from the header page
					// passed in.
					try {
						//Create the dtcn_url
						String uri = "https://"+ store.getString("com.ibm.pdt.debugtool.profile.HOST") +":"+ 
								store.getString("com.ibm.pdt.debugtool.profile.PORT") +"/"+
								store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") +"/"+
								URLEncoder.encode(headerPage.getProfileIdField(),"UTF-8") +"?clientversion="+ 
								store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION");
						url = new URL(uri);							
					} catch (MalformedURLException e) {
						e.printStackTrace();	
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();		
					}
										
					try {
						connection = (HttpURLConnection) url.openConnection();	
						if (headerPage.getProfileActionChoices().equalsIgnoreCase("CREATE"))	{
							connection.setRequestMethod("PUT");
						} else if (headerPage.getProfileActionChoices().equalsIgnoreCase("EDIT")) {	
							// With EDIT chosen this sends a GET; getResponseCode below is the call
							// that connects.
							connection.setRequestMethod("GET");
						}
						connection.setRequestProperty("Authorization", "Basic " + Base64.basicEncoding(userPassword));
						connection.setDoOutput(true);
						connection.setUseCaches(false);
						responseCode = connection.getResponseCode();
						serverMessage =  connection.getResponseMessage();
						// Only an OK reply is parsed; any other message sets noException false and
						// leaves serverMessage holding the server's text for the error branch.
						if (serverMessage.equalsIgnoreCase("OK")) {
							// Read the input stream from the server
							InputStream inputStream = connection.getInputStream();
							BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
							// Parses the whole reply. Malformed XML throws a WorkbenchException,
							// and a reply without a profilerecord child fails on the next line;
							// the general Exception handler catches both.
							XMLMemento profileMemento = XMLMemento.createReadRoot(buffReader);
							IMemento profileRecMemento = profileMemento.getChild("profilerecord");
							IMemento[] profProgramMemento = profileRecMemento.getChildren("program");
							
							// Header elements are optional; a missing element adds no key, and the
							// later null checks skip it.
							if (profileMemento.getChild("profileversion") !=null)
								httpResponse.put("profileversion", profileMemento.getChild("profileversion").getTextData());	
							if (profileMemento.getChild("serviceid") !=null)
								httpResponse.put("serviceid", profileMemento.getChild("serviceid").getTextData());
							if (profileMemento.getChild("clientversion") !=null)
								httpResponse.put("clientversion", profileMemento.getChild("clientversion").getTextData());	
							if (profileMemento.getChild("serverversion") !=null)
								httpResponse.put("serverversion", profileMemento.getChild("serverversion").getTextData());		
							if (profileMemento.getChild("debugtoolversion") !=null)
								httpResponse.put("debugtoolversion", profileMemento.getChild("debugtoolversion").getTextData());	
							if (profileMemento.getChild("cicsregionname") !=null)
								httpResponse.put("cicsregionname", profileMemento.getChild("cicsregionname").getTextData());	
							if (profileMemento.getChild("profilecollectiontype") !=null)
								httpResponse.put("profilecollectiontype", profileMemento.getChild("profilecollectiontype").getTextData());
							if (profileMemento.getChild("message") !=null)
								httpResponse.put("message", profileMemento.getChild("message").getTextData());
							if (profileRecMemento.getChild("activation") !=null)
								httpResponse.put("activation", profileRecMemento.getChild("activation").getTextData());
					
							// Flattens the program rows into two comma-joined strings: rows
							// (L1,P1) and (L2,P2) give loadname "L1,L2" and pgmname "P1,P2", and
							// substring drops the trailing comma.
							if (profProgramMemento.length > 0 && !fromCicsExpTranProgView) {  // Server profile programs, only when not opened from the CICS Explorer view
								String lod = EMPTYSTRING;
								String pgm = EMPTYSTRING;
								for (int k = 0; k < profProgramMemento.length; k++) {
										if (profProgramMemento[k].getChild("loadname") != null)
												lod = lod + profProgramMemento[k].getChild("loadname").getTextData() + ","; 
										if (profProgramMemento[k].getChild("pgmname") != null) 
												pgm = pgm + profProgramMemento[k].getChild("pgmname").getTextData() + ",";
								}
								if (!lod.isEmpty())
										httpResponse.put("loadname", lod.substring(0, lod.length() - 1));
								if (!pgm.isEmpty())
										httpResponse.put("pgmname", pgm.substring(0, pgm.length() - 1));
							}
							// When fromCicsExpTranProgView is set, the server's transaction id and
							// program list are skipped and the caller's collections are used
							// instead.
							if (profileRecMemento.getChild("transactionid") !=null && !fromCicsExpTranProgView) //Server profile transaction id, only when not opened from the CICS Explorer view
								httpResponse.put("transactionid", profileRecMemento.getChild("transactionid").getTextData());
							if (fromCicsExpTranProgView) {  //Programs and transaction details come from the CICS Explorer view
								// Transactions only: the first transaction is used and both
								// program strings are blank. An empty collection makes next()
								// throw, which the general handler catches. When both collections
								// are non-null, neither branch runs and no program or transaction
								// keys are set.
								if (programs == null && transactions != null) {
									Iterator<String> tranIter = transactions.iterator();
									httpResponse.put("transactionid", tranIter.next());
									httpResponse.put("loadname", EMPTYSTRING);
									httpResponse.put("pgmname", EMPTYSTRING);							
								}
								// Programs only: programs A and B give loadname "A,B", pgmname
								// "*,*" and a blank transaction id.
								if (transactions == null && programs != null) {
										Iterator<String> pgmIter = programs.iterator();	
										String allProgs = "";
										String allCUs = "";
										while (pgmIter.hasNext()){
											// The first program is added without a leading comma;
											// each later one is prefixed with one.
											if ("".equals(allProgs)) {
												allProgs = allProgs + pgmIter.next();	
												allCUs = allCUs + ALL_CUS;
											}
											else {
												allProgs = allProgs + "," + pgmIter.next();	
												allCUs = allCUs + ",*";
											}
											
										}
										httpResponse.put("loadname", allProgs);
										httpResponse.put("pgmname", allCUs);
										httpResponse.put("transactionid", EMPTYSTRING);
									}
							}                              
							if (profileRecMemento.getChild("terminalid") !=null)
								httpResponse.put("terminalid", profileRecMemento.getChild("terminalid").getTextData());	
							if (profileRecMemento.getChild("userid") !=null)
								httpResponse.put("userid", profileRecMemento.getChild("userid").getTextData());	
							if (profileRecMemento.getChild("netname") !=null)
								httpResponse.put("netname", profileRecMemento.getChild("netname").getTextData());
							if (profileRecMemento.getChild("clientip") !=null)
								httpResponse.put("clientip", profileRecMemento.getChild("clientip").getTextData());	
							if (profileRecMemento.getChild("commareaoffset") !=null)
								httpResponse.put("commareaoffset", profileRecMemento.getChild("commareaoffset").getTextData());
							if (profileRecMemento.getChild("commareadata") !=null)
								httpResponse.put("commareadata", profileRecMemento.getChild("commareadata").getTextData());
							if (profileRecMemento.getChild("containername") !=null)
								httpResponse.put("containername", profileRecMemento.getChild("containername").getTextData());
							if (profileRecMemento.getChild("containerdata") !=null)
								httpResponse.put("containerdata", profileRecMemento.getChild("containerdata").getTextData());
							if (profileRecMemento.getChild("containeroffset") !=null)
								httpResponse.put("containeroffset", profileRecMemento.getChild("containeroffset").getTextData());
							if (profileRecMemento.getChild("urmdeb") !=null)
								httpResponse.put("urmdeb", profileRecMemento.getChild("urmdeb").getTextData());
									
							if (profileRecMemento.getChild("trigger") !=null)
								httpResponse.put("trigger", profileRecMemento.getChild("trigger").getTextData());	
							if (profileRecMemento.getChild("level") !=null)
								httpResponse.put("level", profileRecMemento.getChild("level").getTextData());
							if (profileRecMemento.getChild("promptlevel") !=null)
								httpResponse.put("promptlevel", profileRecMemento.getChild("promptlevel").getTextData());
									
							if (profileRecMemento.getChild("sesstype") !=null) 
								httpResponse.put("sesstype", profileRecMemento.getChild("sesstype").getTextData());
							// For a TCP session with the UPDATEDTCNIPPORT preference set to YES,
							// the stored address is replaced by DtTags.getCurrentIP(); otherwise
							// the server's address is kept.
							if (profileRecMemento.getChild("sessaddr") !=null)    
								if (profileRecMemento.getChild("sesstype") !=null 
												&& 
										profileRecMemento.getChild("sesstype").getTextData().equalsIgnoreCase("TCP") 
												&&
										store.getString("com.ibm.pdt.debugtool.profile.UPDATEDTCNIPPORT").equalsIgnoreCase("YES")) {  
									// Use the current system IP address for TCP sessions
									httpResponse.put("sessaddr", DtTags.getCurrentIP());
								}
								else
									httpResponse.put("sessaddr", profileRecMemento.getChild("sessaddr").getTextData());	
							// A port key is set only for TCP sessions. The current port replaces
							// the stored one only when DtTags.daemonPluginExists is set and
							// UPDATEDTCNIPPORT is YES.
							if (profileRecMemento.getChild("sessport") !=null 
									&& profileRecMemento.getChild("sesstype") !=null
									&& profileRecMemento.getChild("sesstype").getTextData().equalsIgnoreCase("TCP"))
							{  
								// Use the current system port for TCP sessions
								if (DtTags.daemonPluginExists && (store.getString("com.ibm.pdt.debugtool.profile.UPDATEDTCNIPPORT").equalsIgnoreCase("YES")))                        
									httpResponse.put("sessport", DtTags.getCurrentPort());
								else
									httpResponse.put("sessport", profileRecMemento.getChild("sessport").getTextData());
							}   
									
							if (profileRecMemento.getChild("commandfile") !=null)
								httpResponse.put("commandfile", profileRecMemento.getChild("commandfile").getTextData());
							if (profileRecMemento.getChild("preferencefile") !=null)
								httpResponse.put("preferencefile", profileRecMemento.getChild("preferencefile").getTextData());
							if (profileRecMemento.getChild("eqaoptsfile") !=null)
								httpResponse.put("eqaoptsfile", profileRecMemento.getChild("eqaoptsfile").getTextData());
							if (profileRecMemento.getChild("otheropts") !=null)
								httpResponse.put("otheropts", profileRecMemento.getChild("otheropts").getTextData());
								
						} //serverMessage equalsIgnoreCase "OK"
						else {
								// A non-OK reply; serverMessage keeps the server's text.
								noException = false;
						}
					}
					catch (UnknownHostException unknownHost) {
						noException = false;
						exceptionMessage = "Invalid host name: "+unknownHost.getMessage();
						unknownHost.printStackTrace();
					}
					catch (IOException iOException) {
						// The exception text is kept for display. serverMessage stays null only if
						// the failure came before the reply message was read.
						noException = false;
						exceptionMessage = iOException.getMessage();
						iOException.printStackTrace();
					}
					catch (Exception e) {
						noException = false;
						exceptionMessage = e.getMessage();
						e.printStackTrace();
					}
					finally {
							if (connection != null)
									connection.disconnect();					
					} 
					if (noException) {
							if (httpResponse.get("activation") !=null) {
									if (httpResponse.get("activation").equalsIgnoreCase("I"))
										dtcnPage1.setProfileStatusChoices(0);
									else if (httpResponse.get("activation").equalsIgnoreCase("A"))
										dtcnPage1.setProfileStatusChoices(1);
							}
							if (httpResponse.get("transactionid") !=null)
									dtcnPage1.setTransactionId(httpResponse.get("transactionid"));
							if (httpResponse.get("terminalid") !=null)
									dtcnPage1.setTerminalId(httpResponse.get("terminalid"));
							// The table is rebuilt from the two comma-joined strings set during
							// the fetch.
							Vector<LoadModuleProgramData> lmPgmVector = new Vector<LoadModuleProgramData>();		
							StringTokenizer loadModTokenizer = null;
							StringTokenizer progTokenizer = null;
							if (httpResponse.get("loadname") !=null)
									loadModTokenizer = new  StringTokenizer(httpResponse.get("loadname"),",");
							if (httpResponse.get("pgmname") !=null)
									progTokenizer = new  StringTokenizer(httpResponse.get("pgmname"),",");
							// Rows are paired while both strings have tokens: loadname "L1,L2,L3"
							// with pgmname "P1,P2" gives two rows and drops L3. StringTokenizer
							// skips empty tokens, so the blank strings from the transactions-only
							// path give no rows.
							if (loadModTokenizer != null && progTokenizer != null && loadModTokenizer.countTokens() > 0)
							{
									while (loadModTokenizer.hasMoreTokens() && progTokenizer.hasMoreTokens())
									{
										lmPgmVector.add(new LoadModuleProgramData(loadModTokenizer.nextToken(),progTokenizer.nextToken()));
									}
							}
							else if (loadModTokenizer == null && progTokenizer != null && progTokenizer.countTokens()>0) {
									// Only program names came back, so each row gets an empty load
									// module name.
									while (progTokenizer.hasMoreTokens())	
										lmPgmVector.add(new LoadModuleProgramData(EMPTYSTRING,progTokenizer.nextToken()));
							}
							// The table is replaced even when the vector is empty, clearing rows
							// left from an earlier profile.
							dtcnPage1.setLmPgmDetails(lmPgmVector);
							
							if (httpResponse.get("userid") !=null)
									dtcnPage1.setUserId(httpResponse.get("userid"));
							if (httpResponse.get("netname") !=null)
									dtcnPage1.setNetName(httpResponse.get("netname"));
							if (httpResponse.get("clientip") !=null)
									dtcnPage1.setClientIp(httpResponse.get("clientip"));
							if (httpResponse.get("commareaoffset") !=null)
									dtcnPage1.setCommareaOffset(httpResponse.get("commareaoffset"));
							
							if (httpResponse.get("commareadata") !=null)
								dtcnPage1.setCommareaData(httpResponse.get("commareadata"));
							if (httpResponse.get("containername") !=null)
								dtcnPage1.setContainerName(httpResponse.get("containername"));
							if (httpResponse.get("containeroffset") !=null)
								dtcnPage1.setContainerOffset(httpResponse.get("containeroffset"));
							if (httpResponse.get("containerdata") !=null)
								dtcnPage1.setContainerData(httpResponse.get("containerdata"));
							
							// urmdeb N selects choice 0 and Y selects 1.
							if (httpResponse.get("urmdeb") !=null) {
								if (httpResponse.get("urmdeb").equalsIgnoreCase("N"))
										dtcnPage1.setUrmDebuggingCombo(0);
								else if (httpResponse.get("urmdeb").equalsIgnoreCase("Y"))
										dtcnPage1.setUrmDebuggingCombo(1);
							}
							
							// trigger TEST selects choice 0 and NOTEST selects 1.
							if (httpResponse.get("trigger") !=null) {
								if (httpResponse.get("trigger").equalsIgnoreCase("TEST"))
										dtcnPage2.setTestTypeChoices(0);
								else if (httpResponse.get("trigger").equalsIgnoreCase("NOTEST"))
										dtcnPage2.setTestTypeChoices(1);
							}
							
							// level ALL, ERROR and NONE select choices 0, 1 and 2.
							if (httpResponse.get("level") !=null) {
								if (httpResponse.get("level").equalsIgnoreCase("ALL"))
										dtcnPage2.setTestLevelChoices(0);
								else if (httpResponse.get("level").equalsIgnoreCase("ERROR"))
										dtcnPage2.setTestLevelChoices(1);
								if (httpResponse.get("level").equalsIgnoreCase("NONE"))
										dtcnPage2.setTestLevelChoices(2);
							}
							
							if (httpResponse.get("promptlevel") !=null)
								dtcnPage2.setPromptLevel(httpResponse.get("promptlevel"));
							
							// sesstype TCP, MFI and VTAM select choices 0, 1 and 2; MFI and VTAM
							// also clear the port field.
							if (httpResponse.get("sesstype") !=null) {
								if (httpResponse.get("sesstype").equalsIgnoreCase("TCP"))
										dtcnPage2.setSessionTypeChoices(0);
								else if (httpResponse.get("sesstype").equalsIgnoreCase("MFI")) {
										dtcnPage2.setSessionTypeChoices(1);
										dtcnPage2.setPortNumber(EMPTYSTRING,false);
								}
								if (httpResponse.get("sesstype").equalsIgnoreCase("VTAM")) {
									dtcnPage2.setSessionTypeChoices(2);      
									dtcnPage2.setPortNumber(EMPTYSTRING,false);  
								}
							}
							if (httpResponse.get("sessaddr") !=null)
								dtcnPage2.setClientId(httpResponse.get("sessaddr"));
							// A sessport key exists only for TCP sessions, so the port cleared
							// above for MFI and VTAM stays blank.
							if (httpResponse.get("sessport") !=null)
										dtcnPage2.setPortNumber(httpResponse.get("sessport"));
							if (httpResponse.get("commandfile") !=null)
								dtcnPage2.setCommandsFile(httpResponse.get("commandfile"));
							if (httpResponse.get("preferencefile") !=null)
								dtcnPage2.setPreferenceFile(httpResponse.get("preferencefile"));
							if (httpResponse.get("eqaoptsfile") !=null)
								dtcnPage2.setEqaOptsFile(httpResponse.get("eqaoptsfile"));
							if (httpResponse.get("otheropts") !=null)
								dtcnPage2.setOtherLEOptions(httpResponse.get("otheropts"));
							// Once all the profile properties are set.. Make it EDIT
							headerPage.setProfileActionChoices("edit");			
					} // noException
					else {  //Server returned an error or an exception was thrown
							// Profile_Not_Found shows no error and switches the header choice to
							// create so the user can make the profile; this path does not call
							// resetFields.
							if (serverMessage != null ){
									if (!serverMessage.equalsIgnoreCase("Profile_Not_Found")) {
									dtcnPage0.setMessage(serverMessage, DialogPage.ERROR);
									dtcnPage1.setMessage(serverMessage, DialogPage.ERROR);
									dtcnPage2.setMessage(serverMessage, DialogPage.ERROR);
									} else {
											// Profile not found: switch to create
											headerPage.setProfileActionChoices("create");
									}
							}
							else {	//Exception thrown before any server message was received
								// Failure before any reply: the exception text, or "I/O Exception"
								// when it is empty, goes on every page, and the header page is
								// marked incomplete so Next stays disabled.
								String errorMsg = exceptionMessage != null && !exceptionMessage.isEmpty() ? exceptionMessage : "I/O Exception" ;
								dtcnPage0.setMessage(errorMsg, DialogPage.ERROR);
								dtcnPage1.setMessage(errorMsg, DialogPage.ERROR);
								dtcnPage2.setMessage(errorMsg, DialogPage.ERROR);
								dtcnPage0.setPageComplete(false);
							}
					}
					// clear the servers HTTP return list
					if (!httpResponse.isEmpty()) {
						httpResponse.clear();
					}
				}
				else { //Not an edit
					// Leaving the header page with CREATE chosen refills both pages with defaults.
					if (headerPage.getProfileActionChoices().equalsIgnoreCase("CREATE")) {
						resetFields();		
					}
				}
			}
		}
		return super.getNextPage(page);
	
	}
	
	//Clears all fields of previous CRUD operations
	public void resetFields(){
		// Normal path: the transaction id and program table are emptied. When
		// fromCicsExpTranProgView is set, the caller's collections seed them, with one row per
		// program and "*" as its program name, or else the first transaction and an empty table.
		if (!fromCicsExpTranProgView) { 
				dtcnPage1.setTransactionId(EMPTYSTRING);
				Vector<LoadModuleProgramData> noData = new Vector<LoadModuleProgramData>();
				dtcnPage1.setLmPgmDetails(noData);
		}
		else { 
				if (transactions == null) { //CICS Explorer view: programs only
					dtcnPage1.setTransactionId(EMPTYSTRING);
					Vector<LoadModuleProgramData> programTable = new Vector<LoadModuleProgramData>();
					Iterator<String> iterator = programs.iterator();
					while (iterator.hasNext())
						programTable.add(new LoadModuleProgramData(iterator.next(), ALL_CUS));
					dtcnPage1.setLmPgmDetails(programTable);
				}			
				else {  //CICS Explorer view: first transaction
					dtcnPage1.setTransactionId(transactions.iterator().next());  
					Vector<LoadModuleProgramData> noData = new Vector<LoadModuleProgramData>();
					dtcnPage1.setLmPgmDetails(noData);
				}
		}	
		// Remaining defaults: offsets "0", URM choice 0, status choice 1 (A), trigger 0 (TEST),
		// level 0 (ALL), prompt "PROMPT" and session choice 0 (TCP).
		dtcnPage1.setTerminalId(EMPTYSTRING);
		//Show the preference user id, else empty
		dtcnPage1.setUserId(store.getString("com.ibm.pdt.debugtool.profile.USERID") != null ? store.getString("com.ibm.pdt.debugtool.profile.USERID")
				 : EMPTYSTRING);
		dtcnPage1.setNetName(EMPTYSTRING);
		dtcnPage1.setClientIp(EMPTYSTRING);
		dtcnPage1.setCommareaOffset("0");
		dtcnPage1.setCommareaData(EMPTYSTRING);
		dtcnPage1.setContainerName(EMPTYSTRING);
		dtcnPage1.setContainerOffset("0");
		dtcnPage1.setContainerData(EMPTYSTRING);
		dtcnPage1.setUrmDebuggingCombo(0);
		dtcnPage1.setProfileStatusChoices(1);
		dtcnPage2.setTestTypeChoices(0);
		dtcnPage2.setTestLevelChoices(0);
		dtcnPage2.setPromptLevel("PROMPT");
		dtcnPage2.setSessionTypeChoices(0);
		dtcnPage2.setDefaultSessionAddress();
		// The port comes from DtTags.getCurrentPort when DtTags.daemonPluginExists is set,
		// otherwise "8001".
		if (DtTags.daemonPluginExists)
			dtcnPage2.setPortNumber(DtTags.getCurrentPort());
		else
			dtcnPage2.setPortNumber("8001");
		// Command and preference files default to "*"; the EQA options file and the other options
		// start blank.
		dtcnPage2.setCommandsFile("*");
		dtcnPage2.setPreferenceFile("*");
		dtcnPage2.setEqaOptsFile(EMPTYSTRING);
		dtcnPage2.setOtherLEOptions(EMPTYSTRING);
	}
	
	/**
	 * Defers to Wizard, which allows Finish only when every page is complete; this is why the
	 * methods above mark pages incomplete to keep Finish disabled.
	 */
	public boolean canFinish() {
		return super.canFinish();
	}
	
}
