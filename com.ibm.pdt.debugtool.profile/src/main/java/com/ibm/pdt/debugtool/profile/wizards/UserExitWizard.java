/*
 * Drives a two-page JFace wizard that creates, edits or deletes a user-exit profile data set on a
 * server, exchanging Message objects over the SocketIO held by CommunicationProvider. Leaving the
 * header page runs getNextPage, which reads the stored profile as XML, merges in breakpoint or
 * current-address values and fills the options page, or resets that page to defaults when no
 * repository exists. performFinish makes sure the repository exists and reads it, then either
 * sends the options page back as an XML DT_UPDATE request or deletes the data set, showing any
 * failure on both pages. CommunicationProvider's repository-existing flag is the shared state that
 * decides between creating, reading, resetting and judging a delete.
 */
package com.ibm.pdt.debugtool.profile.wizards;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.TraceDtsp;
import com.ibm.pdt.debugtool.profile.util.CommunicationProvider;
import com.ibm.pdt.debugtool.profile.util.LoadModuleData;
import com.ibm.pdt.debugtool.profile.util.Message;
import com.ibm.pdt.debugtool.profile.util.SocketIO;
import com.ibm.pdt.debugtool.profile.views.UserExitTableViewer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

public class UserExitWizard extends Wizard {

	public static final String COPY_RIGHT =
		" Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS " +
		"Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * A distinct empty String used for blank XML text and cleared page fields, and as the start of
	 * the comma-joined load module lists.
	 */
	private static final String EMPTYSTRING= new String();

	// wizard page objects
	UserExitHeaderPage userExitPage0 = null;
	/**
	 * Both pages are built in addPages, so getNextPage and performFinish depend on addPages having
	 * run first.
	 */
	UserExitOptionsPage userExitPage2 = null;

	HttpURLConnection connection = null;

	String profileId = null;
	String profileAction = null;
	/**
	 * Set in performFinish from the header page's action choice; any value other than DT_DELETE
	 * leads to the XML update request.
	 */
	String userSelection = null;

	/**
	 * Non-null only when the Profiles View constructor was used; performFinish refreshes it after
	 * either the update or the delete.
	 */
	private UserExitTableViewer userExitView;

	protected static String userPassword;
	protected int serverHttpRc;
	protected String serverResponse;
	/**
	 * Fetched again from CommunicationProvider on every finish and every page change rather than
	 * kept from construction.
	 */
	protected SocketIO socketIO;
	
	/**
	 * Reset at the start of each performFinish; any failed step clears it and fills errorMsg,
	 * which then becomes the message shown on both pages.
	 */
	private boolean noException;
	private String errorMsg;
	
	/**
	 * At most one of these is set, by the matching constructor; the plain constructor leaves both
	 * false.
	 */
	private boolean fromProfilesView=false;
	private boolean fromBTSplugin=false;
	
	/**
	 * Supplied by the breakpoint constructor; getNextPage uses them in place of the values stored
	 * in the profile.
	 */
	private Collection<String> loadMods;
	private Collection<String> imsId;
	private Collection<String> imsTranId;
	/**
	 * Reused for both IMS id collections in getNextPage; the loop over loadMods declares its own
	 * local iterator with the same name.
	 */
	private Iterator<String> iter = null;
	 
	
	/**
	 * Source of the USEREXIT, DTSPUSERID and UPDATEDTSPIPPORT preference keys read by the wizard.
	 */
	@SuppressWarnings("deprecation")
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	@SuppressWarnings("deprecation")
	ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();


	/**
	 * Constructor for UserExitWizard.
	 */
	public UserExitWizard(String profileId, String profileAction) {

		initProfileFlds(profileId, profileAction);

	}

	/**
	 * Constructor for UserExitWizard used when launched from Profiles View.
	 */
	public UserExitWizard(String profileId, String profileAction, UserExitTableViewer userexitview) {
		
		initProfileFlds(profileId, profileAction);
		userExitView = userexitview;
		// Only this constructor sets the flag, which is what guards the userExitView refresh calls
		// in performFinish.
		fromProfilesView = true;
		

	}
	
	/**
	 * Constructor for UserExitWizard used when launched from a Breakpoint.
	 */
	public UserExitWizard(String profileId, String profileAction, Collection<String> loadMods, Collection<String> imsId, Collection<String> imsTranId) {
		
		initProfileFlds(profileId, profileAction);
		this.loadMods = loadMods;
		this.imsId = imsId;
		this.imsTranId = imsTranId;
		// With this flag set, getNextPage iterates loadMods unconditionally, so it must be
		// non-null; imsId and imsTranId are iterated only when the stored profile has the matching
		// tag.
		fromBTSplugin = true;
		
	}	

	/**
	 * Normalises the action: DELETE keeps the caller's spelling, create becomes CREATE, and any
	 * other value leaves profileAction null; a null profileAction argument would throw on
	 * equalsIgnoreCase.
	 */
	protected void initProfileFlds(String profileId, String profileAction) {

		setWindowTitle("Debug Tool Profiles Management");

		this.profileId = profileId;

		if (profileAction.equalsIgnoreCase("DELETE")) {
			this.profileAction = profileAction;
		}

		else if (profileAction.equalsIgnoreCase("create")) {

			this.profileAction = "CREATE";
		}


	}

	@SuppressWarnings("deprecation")
	public boolean performFinish() {

		noException = true;
		errorMsg = new String();
		
		// Builds the data set name by replacing every &userid in the USEREXIT preference with the
		// DTSP user id; for example a pattern "&userid.PROF" and id ABC give "ABC.PROF".
		// quoteReplacement keeps any $ or \ in the id literal.
		String userExitDSN = store.getString("com.ibm.pdt.debugtool.profile.USEREXIT").replaceAll("&userid", Matcher.quoteReplacement(store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID")));   
		
		byte b[] = null;
		Message serviceRequest = null;
		Message serviceResp = null;

		try{
			
			TraceDtsp.write(" ---- DTSP Finish button clicked ---- ");
			
			CommunicationProvider comm = CommunicationProvider.getCommunicationProvider();
			// A missing provider is only traced; the socket check below is what stops the finish.
			if (comm == null) {
				TraceDtsp.write("No Communication Provider singleton object.");
			}

			socketIO = CommunicationProvider.getSocketIO();
			if (socketIO == null) {
				TraceDtsp.write("No SocketIO object.");
				// Thrown so the shared IOException handler puts this text on both pages and the
				// finish returns false.
				throw new IOException("The host name or port number on the DTSP preference page is invalid.");
            }

			// The create request is skipped once the flag is set, so a repository is created at
			// most once per flag state.
			if (!CommunicationProvider.isRepositoryExisting()) {
				
				TraceDtsp.write("Creating the "+userExitDSN+" dataset.");

				// send message type CreateRepository 
				serviceRequest = new Message();
				b = userExitDSN.getBytes();
				serviceRequest.setData(Message.DT_CREATE, b, 0, b.length, Message.PROTOCOL_VERSION, false);
				socketIO.writeMessage(serviceRequest);

				// get response from server
				serviceResp = socketIO.readMessage();
				// Server replies are decoded with the cp037 charset; an unsupported charset jumps
				// to the encoding catch.
				String msg = new String(serviceResp.getData(),	"cp037");

				if (serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG) {
					
					// A failed create is only traced and does not clear noException, so the read
					// and update still go ahead.
					CommunicationProvider.setRepositoryExisting(true);
					TraceDtsp.write("Create request worked fine."); 
				}
				else {
					TraceDtsp.write("Create Message type is: " + serviceResp.getType());
					TraceDtsp.write("Create Error: " + msg);
				}
			}
			
			
			/*
			 * Since the create if needed is already performed, now perform the read request.
			 */
			TraceDtsp.write("Profile dataset: " + userExitDSN);
	
			// send message type read
			serviceRequest = new Message();
			b = userExitDSN.getBytes();
			// The read reply is only traced here; its outcome does not change what happens next.
			serviceRequest.setData(Message.DT_READ, b, 0, b.length, Message.PROTOCOL_VERSION, false);
			socketIO.writeMessage(serviceRequest);

			// get response from server
			serviceResp = socketIO.readMessage();
			String msg = new String(serviceResp.getData(),	"cp037");

			if (serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG) 
				TraceDtsp.write("UEWizard: Read successful.");
			else {
				TraceDtsp.write("Read Message type is: " + serviceResp.getType());
				TraceDtsp.write("Read Error: " + msg);
			}
			
			
			/* Check what the user action is. Create if needed is already performed. */
			
			if (userExitPage0.getProfileActionChoices().equalsIgnoreCase("CREATE"))
			   userSelection =  "DT_CREATE";
			else if (userExitPage0.getProfileActionChoices().equalsIgnoreCase("EDIT")) 
				   userSelection =  "DT_UPDATE";
			else if (userExitPage0.getProfileActionChoices().equalsIgnoreCase("DELETE")) 
				   userSelection =  "DT_DELETE";	
			
		
			
			// Create and edit share one path; only DT_DELETE takes the delete branch.
			if (!userSelection.equalsIgnoreCase("DT_DELETE")) {

				// get the profile fields which have to be written in the XML message
				XMLMemento profileMemento = XMLMemento.createWriteRoot("profile");
				
				// profile dataset
				XMLMemento repositoryMemento = (XMLMemento) profileMemento.createChild("profiledataset");
				repositoryMemento.putTextData(userExitDSN);
				
				ArrayList<LoadModuleData> lmPgmData = (ArrayList<LoadModuleData>)userExitPage2.getLoadModDetails();
					  			
				XMLMemento loadNameMemento = null;

	      		// An empty load module table still yields one program element with empty loadname
	      		// text, so the request never lacks a program.
	      		if (lmPgmData.isEmpty()) {
		  			XMLMemento programMemento = (XMLMemento) profileMemento.createChild("program");

					// loadModule
					loadNameMemento = (XMLMemento) programMemento.createChild("loadname");
					loadNameMemento.putTextData(EMPTYSTRING);
	      		}
			   
				Iterator<LoadModuleData> lmPgmIter = lmPgmData.iterator();
				
			   	// Writes one program element per table row, in table order, each holding just its
			   	// load module name.
			   	while (lmPgmIter.hasNext()) {
		  			
			   	XMLMemento programMemento = (XMLMemento) profileMemento.createChild("program");
	
					// loadModule
					loadNameMemento = (XMLMemento) programMemento.createChild("loadname");
			   	LoadModuleData data = lmPgmIter.next();
					loadNameMemento.putTextData(data.getLoadModuleName()); 				}  
	
				// imsSubSystemId
				XMLMemento imsidMemento = (XMLMemento) profileMemento.createChild("imsid");
				imsidMemento.putTextData(userExitPage2.getimsSubsystemIdText());
	
				// imsTranId
				XMLMemento imstranidMemento = (XMLMemento) profileMemento.createChild("imstranid");
				imstranidMemento.putTextData(userExitPage2.getimsTransactionIdText());
				
				// test trigger 
				XMLMemento triggerMemento = (XMLMemento) profileMemento.createChild("trigger");
				triggerMemento.putTextData(userExitPage2.getTestTypeChoices());
	
				// test level
				XMLMemento levelMemento = (XMLMemento) profileMemento.createChild("level");
				levelMemento.putTextData(userExitPage2.getTestLevelChoices());
	
				// prompt level
				XMLMemento promptLevelMemento = (XMLMemento) profileMemento.createChild("promptlevel");
				promptLevelMemento.putTextData(userExitPage2.getPromptLevelText());
	
				// session type 
				XMLMemento sessTypeMemento = (XMLMemento) profileMemento.createChild("sesstype");
				sessTypeMemento.putTextData(userExitPage2.getSessionTypeChoices());
			 
				// client ID 
				XMLMemento sessAddrMemento = (XMLMemento) profileMemento.createChild("sessaddr");
				sessAddrMemento.putTextData(userExitPage2.getClientIdText());
	
				// port number
				XMLMemento sessPortMemento = (XMLMemento) profileMemento.createChild("sessport");
				sessPortMemento.putTextData(userExitPage2.getPortNumberText());
	
				// commands file
				XMLMemento cmdFileMemento = (XMLMemento) profileMemento.createChild("commandfile");
				cmdFileMemento.putTextData(userExitPage2.getCommandsFileText());
	
				// preference file
				XMLMemento prefFileMemento = (XMLMemento) profileMemento.createChild("preferencefile");
				prefFileMemento.putTextData(userExitPage2.getPreferenceFileText());
	
				// eqaopts file
				XMLMemento eqaOptsMemento = (XMLMemento) profileMemento.createChild("eqaoptsfile");
				eqaOptsMemento.putTextData(userExitPage2.getEqaOptsFileText());
	
				// other LE options
				XMLMemento otherOptsMemento = (XMLMemento) profileMemento.createChild("otheropts");
				otherOptsMemento.putTextData(userExitPage2.getOtherLEOptionsText());
	
				final StringWriter stringWriter = new StringWriter();
				// The memento is serialised to text and the encoding attribute is taken out of the
				// XML declaration before the string is turned into bytes with the platform's
				// default charset.
				profileMemento.save(stringWriter);
				String xmlRequest = stringWriter.toString();
								
				xmlRequest = xmlRequest.replaceFirst(" encoding=\"UTF-8\"", EMPTYSTRING);

				// pass the service request to the server (for Create or Update)
				serviceRequest = new Message();
				b = xmlRequest.getBytes();
				
				// Both create and edit are sent as DT_UPDATE carrying the whole profile, not as
				// separate request types.
				serviceRequest.setData(Message.DT_UPDATE, b, 0, b.length, Message.PROTOCOL_VERSION, false);
				socketIO.writeMessage(serviceRequest);

				// get response from server
				serviceResp = socketIO.readMessage();
				msg = new String(serviceResp.getData(), "cp037");

				// A successful update also marks the repository as existing, since writing the
				// profile implies the data set is there.
				if (serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG) {
					CommunicationProvider.setRepositoryExisting(true);
					TraceDtsp.write("DT_Update request worked fine. ------");
				}

				else {
					TraceDtsp.write("Update Message type is " + serviceResp.getType());
					TraceDtsp.write("Update Error: " + msg);
					noException = false;
					errorMsg = "Edit Failed: Cannot update data set because either data set in use or you do not have write access.";
				}
				
				
				// The table is refreshed whether or not the update succeeded.
				if (fromProfilesView)
					userExitView.refreshTableView();
				

				TraceDtsp.write("*************************************************");
			}

			else {
				
				TraceDtsp.write("Deleting the "+userExitDSN+" dataset.");

				// send message type DeleteRepository 
				CommunicationProvider.deleteRepository(userExitDSN.getBytes());
				// Success of the delete is judged only by the flag afterwards: if the repository
				// still counts as existing, the finish fails.
				if (CommunicationProvider.isRepositoryExisting()) {			
					noException = false;
					errorMsg = "Delete Failed: Cannot delete data set because either data set in use or you do not have delete access.";
				}
				
				
				if (fromProfilesView)
					userExitView.refreshTableView();
				
			}

		} 
				
		catch (UnsupportedEncodingException e) {
			// Falls back to a fixed label when the exception has no message, so the page never
			// shows an empty error.
			errorMsg = (e.getMessage() != null && !e.getMessage().isEmpty()  ? e.getMessage() : "UnsupportedEncodingException Exception");
			e.printStackTrace();
			logExceptionTrace("DTSP Wizard Encoding Exception: " + errorMsg);
			noException = false;
		} 
		
		catch (IOException e) {
			errorMsg = (e.getMessage() != null && !e.getMessage().isEmpty()  ? e.getMessage() : "I/O Exception");
			e.printStackTrace();
			logExceptionTrace("DTSP Wizard I/O Exception: " + errorMsg);
			noException = false;
		}
		
		catch (ArrayIndexOutOfBoundsException e) {
			errorMsg = (e.getMessage() != null && !e.getMessage().isEmpty()  ? e.getMessage() : "ArrayIndexOutOfBoundsException Exception");
			e.printStackTrace();
			logExceptionTrace("DTSP Wizard ArrayIndexOutOfBoundsException Exception: " + errorMsg);
			noException = false;
		}
		
		
		// On failure both pages show the error and are marked incomplete; returning false keeps
		// the wizard open, and incomplete pages also disable Finish through canFinish.
		if (!noException) {
			
			userExitPage0.setMessage(errorMsg, IMessageProvider.ERROR);
			userExitPage2.setMessage(errorMsg, IMessageProvider.ERROR);
			userExitPage0.setPageComplete(false);
			userExitPage2.setPageComplete(false);
			return false;
		} 
 
		else 
			return true;
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {		
		
			// The page name here must match the string tested in getNextPage, or the profile read
			// will never run.
			userExitPage0 = new UserExitHeaderPage(this, "User Exit Init page", "DTSP action choices", null);
			addPage(userExitPage0);

			userExitPage2 = new UserExitOptionsPage("User Exit page2", "DTSP TEST run-time options", null);
			addPage(userExitPage2);	
	}

	
	/**
	 * Writes the message and a separator line to the DTSP trace; it does not rethrow or change
	 * wizard state.
	 */
	public void logExceptionTrace(String excpMsg) {
		
		TraceDtsp.write(excpMsg);
		TraceDtsp.write("*************************************************");
	}

	/**
	 * Loads the stored profile into the options page when the user leaves the header page, then
	 * lets the base wizard choose the next page.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		
		// Only leaving the header page triggers server work; every other page goes straight to the
		// base implementation.
		if (page.getName().equalsIgnoreCase("User Exit Init page")) {
			
			byte b[] = null;
			String msg = null;
			Message serviceRequest = null;
			Message serviceResp = null;

			boolean failure = false;

			String userExitDSN = store.getString("com.ibm.pdt.debugtool.profile.USEREXIT").replaceAll("&userid", Matcher.quoteReplacement(store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID")));

			// With no provider or no socket nothing is read or reset, so the options page keeps
			// whatever it held before.
			CommunicationProvider comm = CommunicationProvider.getCommunicationProvider();
			if (comm == null) {
				failure = true;
			} else {
				socketIO = CommunicationProvider.getSocketIO();

				if (socketIO == null) {
					failure = true;
				}
			}
			
			if (!failure) {
				
				// An existing repository is read and its fields copied into the page; otherwise
				// the page is reset to defaults.
				if (CommunicationProvider.isRepositoryExisting()) {

					/*
					 * Perform the read request.
					 * Used to populate pages fields with existing data.
					 */

					// send message type read
					serviceRequest = new Message();
					b = userExitDSN.getBytes();
					serviceRequest.setData(Message.DT_READ, b, 0, b.length, Message.PROTOCOL_VERSION,	false);
					socketIO.writeMessage(serviceRequest);

					// get response from server
					serviceResp = socketIO.readMessage();

					try {
						// If decoding fails, msg stays null and the XML parse below fails into its
						// catch.
						msg = new String(serviceResp.getData(), "cp037");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// A failed read is only traced; parsing of the reply is still attempted.
					if (serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG)
						TraceDtsp.write("GetNextPage Read successful.");
					else
						TraceDtsp.write("GetNextPage Read Error: " + msg);


					
						TraceDtsp.write("*************************************************");
	
						// get the returned data into the wizard input fields
						StringReader buffReader = new StringReader(msg);
						XMLMemento profileMemento = null;
						try {
							// Parses the reply as XML and gathers each known tag's text into hmap,
							// so page fields are set from a single lookup table.
							profileMemento = XMLMemento.createReadRoot(buffReader);
												
							// collect the profile values by tag name
							HashMap<String, String> hmap = new HashMap<String, String>();
	
							if (profileMemento.getChild("profileid") != null)
							   hmap.put("profileid", profileMemento.getChild("profileid").getTextData());
	
							if (profileMemento.getChild("profiledataset") != null)
							    hmap.put("profiledataset", profileMemento.getChild("profiledataset").getTextData());
			    							
							IMemento profProgramMemento[] = profileMemento.getChildren("program");
	
							// From a breakpoint the load modules come from loadMods, not the
							// profile: for example A and B build "A,B," and the trailing comma is
							// trimmed to "A,B".
							if (fromBTSplugin) {
							  	
							  	String load = EMPTYSTRING;
							  		
							  	for (Iterator<String> iter = loadMods.iterator(); iter.hasNext(); ) {
							  		/*
							  		 * Generate list of breakpoint target load modules (separate with comma) 
							  		 */
							  		load = load.concat(iter.next() + ",");
								}
							  
							  	// An empty loadMods leaves loadname out of hmap, so the load
							  	// module table ends up empty.
							  	if (!load.isEmpty())
							  		hmap.put("loadname",load.substring(0, load.length() - 1));	
							  									
							}
							else 
								if (profProgramMemento.length > 0) {
									
									String lod = EMPTYSTRING;
									
									// Joins every program's non-null loadname text with commas;
									// program elements without a loadname child are skipped.
									for (int k=0; k<profProgramMemento.length; k++) { 
										if (profProgramMemento[k].getChild("loadname")!= null)	{
											if (profProgramMemento[k].getChild("loadname").getTextData() != null) {
												lod = lod.concat(profProgramMemento[k].getChild("loadname").getTextData() + ",");
											}
										}
									}
	
									if (!lod.isEmpty()) {
										hmap.put("loadname",lod.substring(0, lod.length() - 1));
									}
								}
							
							if (profileMemento.getChild("userid") != null)
							    hmap.put("userid", profileMemento.getChild("userid").getTextData());
	
							if (profileMemento.getChild("activation") != null)
							    hmap.put("activation", profileMemento.getChild("activation").getTextData());
	
							/*
							 * Take the IMS ids from the breakpoint when launched from a breakpoint;
							 * the last one wins
							 */
	
							if (profileMemento.getChild("imsid") != null) {
								// Breakpoint ids replace the stored one only when the profile
								// already has an imsid tag; without the tag neither value is used.
								if (fromBTSplugin) {
							    	iter = imsId.iterator();
							    	while (iter.hasNext())
								    	hmap.put("imsid",iter.next());

								}
								else
									hmap.put("imsid",profileMemento.getChild("imsid").getTextData());	
							}
							
	
							if (profileMemento.getChild("imstranid") != null) {
								if (fromBTSplugin) {
							    	iter = imsTranId.iterator();
							    	while (iter.hasNext())
								    	hmap.put("imstranid",iter.next());

								}
								else
									hmap.put("imstranid",profileMemento.getChild("imstranid").getTextData());	
							}
							
	
							if (profileMemento.getChild("trigger") != null)
								hmap.put("trigger",profileMemento.getChild("trigger").getTextData());	
	
							if (profileMemento.getChild("level") != null)
								hmap.put("level",profileMemento.getChild("level").getTextData());	
	
							if (profileMemento.getChild("promptlevel") != null)
								hmap.put("promptlevel",profileMemento.getChild("promptlevel").getTextData());	
	
							if (profileMemento.getChild("sesstype") != null)
						    	hmap.put("sesstype", profileMemento.getChild("sesstype").getTextData());
	
							// This relies on sesstype having been stored in hmap just above; with
							// a TCP session and UPDATEDTSPIPPORT set to YES, the current IP
							// replaces the stored address.
							if (profileMemento.getChild("sessaddr") != null)   {
								/*
								 * If an update is done for the daemon port, overwrite user 
								 * profile the user TCP address as well.
								 */
								
								if (hmap.get("sesstype") != null && hmap.get("sesstype").equalsIgnoreCase("TCP") && store.getString("com.ibm.pdt.debugtool.profile.UPDATEDTSPIPPORT").equalsIgnoreCase("YES")) 
									hmap.put("sessaddr", DtTags.getCurrentIP());
								else
							    	hmap.put("sessaddr", profileMemento.getChild("sessaddr").getTextData());
								
							}
	
							// The port is kept only for TCP sessions; for other types sessport
							// never enters hmap, so the port field keeps the blank set by the
							// session-type step.
							if (profileMemento.getChild("sessport") != null)    
								if (hmap.get("sesstype") != null && hmap.get("sesstype").equalsIgnoreCase("TCP")) {
									/*
									 * If an update is done for the daemon port, overwrite user 
									 * profile the user port as well.
									 */
									if ((DtTags.daemonPluginExists) && (store.getString("com.ibm.pdt.debugtool.profile.UPDATEDTSPIPPORT").equalsIgnoreCase("YES"))) {
										hmap.put("sessport", DtTags.getCurrentPort());
									}
									else
										hmap.put("sessport", profileMemento.getChild("sessport").getTextData());
								}								

							if (profileMemento.getChild("commandfile") != null)
							    hmap.put("commandfile", profileMemento.getChild("commandfile").getTextData());
							
	
							if (profileMemento.getChild("preferencefile") != null)
							    hmap.put("preferencefile", profileMemento.getChild("preferencefile").getTextData());
	
							if (profileMemento.getChild("eqaoptsfile") != null)
							    hmap.put("eqaoptsfile", profileMemento.getChild("eqaoptsfile").getTextData());
	
							if (profileMemento.getChild("otheropts") != null)
							    hmap.put("otheropts", profileMemento.getChild("otheropts").getTextData());
						
	

							// NOW FILL IN THE FIELDS!
							
							TraceDtsp.write("HashMap contains: " + hmap.toString());
	
							// Splits the joined names back into rows; StringTokenizer skips empty
							// tokens, so "A,,B" yields two rows.
							Vector<LoadModuleData> loadModVector = new Vector<LoadModuleData>();
							StringTokenizer loadModTokenizer=null;
							
							if (hmap.get("loadname") != null)
						 		loadModTokenizer = new StringTokenizer(hmap.get("loadname"), ",");
							
							if ((loadModTokenizer != null) && (loadModTokenizer.countTokens() > 0)) {
			
								 while (loadModTokenizer.hasMoreTokens())
									 loadModVector.add(new LoadModuleData(loadModTokenizer.nextToken()));
							}		
	
							// Always set, even with an empty vector, so rows from an earlier read
							// do not stay behind.
							userExitPage2.setLoadModDetails(loadModVector);
							
							if (hmap.get("imsid") != null)
								userExitPage2.setimsSubsystemId(hmap.get("imsid"));
	
							if (hmap.get("imstranid") != null)
								userExitPage2.setimsTransactionId(hmap.get("imstranid"));
	
							
							// TEST maps to choice 0 and NOTEST to 1; any other text leaves the
							// current choice as it is.
							if (hmap.get("trigger") != null) {
								if (hmap.get("trigger").equalsIgnoreCase("TEST"))
								   userExitPage2.setTestTypeChoices(0);
								
								else if (hmap.get("trigger").equalsIgnoreCase("NOTEST"))
							      userExitPage2.setTestTypeChoices(1);
							}
	
							// ALL, ERROR and NONE map to choices 0, 1 and 2; other text leaves the
							// choice unchanged.
							if (hmap.get("level") != null) {
								if (hmap.get("level").equalsIgnoreCase("ALL"))
							       userExitPage2.setTestLevelChoices(0);
								
								else if (hmap.get("level").equalsIgnoreCase("ERROR"))
							       userExitPage2.setTestLevelChoices(1);
	
								if (hmap.get("level").equalsIgnoreCase("NONE"))
							       userExitPage2.setTestLevelChoices(2);
							}
							
							if (hmap.get("promptlevel") != null) 
							     userExitPage2.setPromptLevel(hmap.get("promptlevel"));
	
	
							// TCP selects 0; MFI selects 1 and blanks the port and client id; VTAM
							// selects 2 and blanks only the port. The sessaddr step below can
							// still refill the client id.
							if (hmap.get("sesstype") != null) {
								if (hmap.get("sesstype").equalsIgnoreCase("TCP"))
							   	   userExitPage2.setSessionTypeChoices(0);						
								
								else if (hmap.get("sesstype").equalsIgnoreCase("MFI")) {
							       userExitPage2.setSessionTypeChoices(1);
							       userExitPage2.setPortNumber("",false);
							       userExitPage2.setClientId("");								   
								}
								
								if (hmap.get("sesstype").equalsIgnoreCase("VTAM")) {
							       userExitPage2.setSessionTypeChoices(2);
							       userExitPage2.setPortNumber("",false);
								}
							}
	
							if(hmap.get("sessaddr") != null) 
							     userExitPage2.setClientId(hmap.get("sessaddr"));
	
							
							if(hmap.get("sessport") != null) 
							     userExitPage2.setPortNumber(hmap.get("sessport"));
							
							
							if(hmap.get("commandfile") != null) 
							     userExitPage2.setCommandsFile(hmap.get("commandfile"));
							
							
							if(hmap.get("preferencefile") != null) 
							     userExitPage2.setPreferenceFile(hmap.get("preferencefile"));
							
							
							// The EQAOPTS file name is shown wrapped in single quotes.
							if(hmap.get("eqaoptsfile") != null) 
							     userExitPage2.setEqaOptsFile("'" + hmap.get("eqaoptsfile") + "'");
							
							
							if(hmap.get("otheropts") != null) 
							     userExitPage2.setOtherLEOptions(hmap.get("otheropts"));
							
						} catch (Exception e) {
							// Any parse or page error is only printed, so the options page may be
							// left partly filled.
							e.printStackTrace();
						}

					}
				
				else {

						// file doesn't exist
					TraceDtsp.write("Dataset "+userExitDSN+" does not exist.");
					// With no repository the options page gets default values in place of stored
					// ones.
					resetFields();
				}
			 }
		}
		
		// The base wizard returns the page added after the given one.
		return super.getNextPage(page);
	}

	
	/**
	 * Clears the load module table and IMS ids and sets defaults: TEST trigger, level ALL, PROMPT,
	 * a TCP session with the default address, commands and preference files of *, and blank
	 * EQAOPTS and LE options.
	 */
	public void resetFields() {
		
		Vector<LoadModuleData> noData = new Vector<LoadModuleData>();
		userExitPage2.setLoadModDetails(noData);		
	   	userExitPage2.setTestTypeChoices(0);
	   	userExitPage2.setTestLevelChoices(0);
		userExitPage2.setPromptLevel("PROMPT");
		userExitPage2.setSessionTypeChoices(0);
		userExitPage2.setDefaultSessionAddress();  
		// The daemon's current port is used when that plugin exists; otherwise the port falls back
		// to 8001.
		if (DtTags.daemonPluginExists) 
			userExitPage2.setPortNumber(DtTags.getCurrentPort());
		else
			userExitPage2.setPortNumber("8001");     
		userExitPage2.setCommandsFile("*");
		userExitPage2.setPreferenceFile("*");  
		userExitPage2.setEqaOptsFile(EMPTYSTRING);
		userExitPage2.setOtherLEOptions(EMPTYSTRING);
		userExitPage2.setimsSubsystemId(EMPTYSTRING);
		userExitPage2.setimsTransactionId(EMPTYSTRING);
	}


	/**
	 * Defers to the base wizard, which allows Finish only while every page is complete; a failed
	 * performFinish therefore keeps Finish disabled.
	 */
	@Override
	public boolean canFinish() {
		
		return super.canFinish();
	  
	}

}
