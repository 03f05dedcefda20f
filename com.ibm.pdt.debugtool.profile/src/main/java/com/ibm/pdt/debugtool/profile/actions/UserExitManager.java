/*
 * Workbench action that checks the server connection and then either opens a user-exit wizard or,
 * in silent mode, rewrites the user-exit profile data set directly over the socket. Which
 * constructor built the object sets the mode flags that run reads to choose the wizard variant.
 * The silent path makes its request/reply round trips in a fixed order. If the data set is not
 * known to exist it sends a create and falls back to defaults; otherwise it reads the stored XML
 * profile. It then sends one update holding the merged XML. Values found in the stored profile are
 * kept, defaults fill the gaps, and the passed load-module and two id lists become repeated
 * elements.
 */
package com.ibm.pdt.debugtool.profile.actions;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.TraceDtsp;
import com.ibm.pdt.debugtool.profile.util.CommunicationProvider;
import com.ibm.pdt.debugtool.profile.util.Message;
import com.ibm.pdt.debugtool.profile.util.SocketIO;
import com.ibm.pdt.debugtool.profile.views.UserExitTableViewer;
import com.ibm.pdt.debugtool.profile.wizards.UserExitWizard;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.XMLMemento;

public class UserExitManager implements IWorkbenchWindowActionDelegate 
{
	public final static String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private static final String EMPTYSTRING =  new String();
	IWorkbenchWindow window;
	String profileId = null;
	String profileAction = EMPTYSTRING;
	UserExitTableViewer userExitView;
	
	/**
	 * Set only by the no-argument constructor; run tests it before imsBtsInitiated, so an instance
	 * built that way always gets the two-argument wizard.
	 */
	boolean iconInitiated = false; 
	boolean imsBtsInitiated = false;
	/**
	 * When true, run writes the profile through updateDtspStealthMode and opens no dialog; only
	 * the four-argument constructor can set it.
	 */
	boolean stealthMode = false;
	
	/**
	 * Filled only by the four-argument constructor and null otherwise, which updateDtspStealthMode
	 * treats as nothing to write.
	 */
	Collection<String> loadModules;
	Collection<String> imsId;
	Collection<String> imsTranId;
	/**
	 * Field initializers run before constructor bodies, so the four-argument constructor can
	 * already read the stored user id from this store; the activator must be available whenever
	 * any constructor runs.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	// The constructor that will be called when users click the quick icon on the tool bar
	public UserExitManager()
	{	iconInitiated = true;	}
	
	// An user Exit manager that enables both the create action and edit action
	public UserExitManager(String profileId, String profileAction, UserExitTableViewer userExitView)
    {
    	this.profileId = profileId;
    	this.profileAction = profileAction;
    	this.userExitView = userExitView;
    }
	
	// The constructor that will be called when defining preferences for IMS BTS
	public UserExitManager(Collection<String> lodMods, 
		Collection<String> imsId,
		Collection<String> imsTranId,
		boolean silentMode)
    {
		this.imsBtsInitiated = true;
    	// The profile id comes from the stored preference rather than a parameter, and the action
    	// is fixed to "edit" for this path.
    	this.profileId = store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID");
    	this.profileAction = "edit";
    	this.loadModules = lodMods;
    	this.imsId = imsId;
    	this.imsTranId = imsTranId;
    	this.stealthMode = silentMode;
    }
    
	public void dispose() 
	{	
		
	}

	public void init(IWorkbenchWindow window)
    {
        this.window = window;
    }

	/**
	 * Checks, in order, that a communication provider exists, that it has a socket, and that the
	 * connection is authenticated; the first failing check sets failure. Only the unauthenticated
	 * case shows its dialog inside the chain. The host/port message comes after and is keyed on
	 * socketIO being null, so a null provider also gets that message, because socketIO is then
	 * never assigned.
	 */
	public void run(IAction action)
	{
		UserExitWizard wizard = null;
		SocketIO socketIO = null;
		boolean failure = false;
		
//		This is just for debugging
		TraceDtsp.write("IMS BTS plugin silent mode: " + this.stealthMode);
		
		CommunicationProvider comm = CommunicationProvider.getCommunicationProvider();
		
		if ( comm == null )
		{
			failure = true;
		}
		else if ( (socketIO = CommunicationProvider.getSocketIO()) == null )
		{
			failure = true;
		}
		else if ( socketIO != null && !CommunicationProvider.isAuthenticated() )
		{
			MultiStatus info = new MultiStatus("com.ibm.pdt.debugtool.profile", IStatus.ERROR, "The userid or password entered is invalid or has expired.", null);
			info.add(new Status(IStatus.ERROR, "com.ibm.pdt.debugtool.profile","Ensure that you have the correct TSO userid and password by logging on to TSO. Then return and correct the TSO credentials followed by clicking the Test Connection button using DTSP preferences."));
				
			ErrorDialog.openError(Display.getCurrent().getActiveShell(), "DTSP Authentication", null, info);

			failure = true;
		}
			
		if ( !failure )
		{
			// Modes are tested in the order toolbar, then preference-driven; the table-view wizard
			// is the fallback for the three-argument constructor.
			if (iconInitiated) 
			{
				wizard = new UserExitWizard(profileId,profileAction);
			} 
			else if ( imsBtsInitiated ) 
			{
				// In silent mode no wizard is built; the profile is sent directly and wizard stays
				// null.
				if ( !stealthMode )
					wizard = new UserExitWizard(profileId,profileAction,loadModules,imsId,imsTranId);
				else
					updateDtspStealthMode();
			}
			else
			{
				wizard = new UserExitWizard(profileId,profileAction,userExitView);
			}
			
			// Silent mode has already written the profile, so only the other modes show a dialog.
			if ( !stealthMode )
			{
				WizardDialog dialog = new WizardDialog(wizard.getShell(), wizard);
				// create builds the dialog's controls, which must happen before open displays it.
				dialog.create();
				dialog.open();
			}
		}
		else if ( socketIO == null )
		{
			MultiStatus info = new MultiStatus("com.ibm.pdt.debugtool.profile", IStatus.ERROR, "The host name or port number on the DTSP preference page is invalid.", null);
			info.add(new Status(IStatus.ERROR, "com.ibm.pdt.debugtool.profile","Ensure that you have the correct host name and port number. Click the Test Connection button and verify that the connection is OK."));
				
			ErrorDialog.openError(Display.getCurrent().getActiveShell(), "DTSP Authentication", null, info);
		}
	}

	private void updateDtspStealthMode()
	{	
		// Every "&userid" in the stored data set pattern is replaced by the stored user id; for
		// example a pattern "&userid.PROFILE" with user id ABC gives "ABC.PROFILE".
		String userExitDSN = store.getString("com.ibm.pdt.debugtool.profile.USEREXIT").replace("&userid",store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID"));
		byte [] bytes = null;
		String msg = null;
		Message serviceRequest = null;
		Message serviceResp = null;
    	XMLMemento profileRMemento = null;
		// Values to carry into the new profile, keyed by the element name they are written under.
		HashMap<String,String> hBTSmap = new HashMap<String,String>();
		SocketIO socketIO = CommunicationProvider.getSocketIO();
		Iterator<String> iter = null;
		// Set when a create is attempted, not when it succeeds, so the read is skipped and
		// defaults are used even if the create reply reports an error.
		boolean bRepositoryCreated = false;
		
		// The existing-repository flag is shared on the provider and set to true after a
		// successful create or update, so later calls read the data set instead of creating it.
		if ( !CommunicationProvider.isRepositoryExisting() )
		{
			TraceDtsp.write("Creating the " + userExitDSN + " dataset.");
			
			serviceRequest = new Message();
			// Request text is encoded with the platform default charset, while every reply here is
			// decoded as EBCDIC code page 037.
			bytes = userExitDSN.getBytes();
			bRepositoryCreated = true;
			serviceRequest.setData(Message.DT_CREATE, bytes, 0, bytes.length, Message.PROTOCOL_VERSION, false);
			socketIO.writeMessage(serviceRequest);
			// Each write is followed by one read, and that read is taken as the reply to this
			// request.
			serviceResp = socketIO.readMessage();			
			
			try
			{
				msg = new String(serviceResp.getData(), "cp037");
				
				if ( serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG )
				{
					CommunicationProvider.setRepositoryExisting(true);
					TraceDtsp.write("Create request in updateDtspStealthMode worked fine.");
				}
				else
				{
					TraceDtsp.write("Create Message type in updateDtspStealthMode is: " + serviceResp.getType());
					TraceDtsp.write("Create Error in updateDtspStealthMode: " + msg);
				}
				
			} 
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		
		/*
		 * Retrieve from existing profile repository the content of the running profile
		 */
		if ( !bRepositoryCreated )
		{
			serviceRequest = new Message();
			bytes = userExitDSN.getBytes();
			serviceRequest.setData(Message.DT_READ, bytes, 0, bytes.length, Message.PROTOCOL_VERSION, false);
			
			socketIO.writeMessage(serviceRequest);
			serviceResp = socketIO.readMessage();
			
			try
			{
				msg = new String(serviceResp.getData(), "cp037");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			StringReader buffReader = new StringReader(msg);
			
			try 
			{
				// Any failure to parse the reply as XML falls to the catch below.
				profileRMemento = XMLMemento.createReadRoot(buffReader);
								
				// Each known child is copied only when present; absent ones stay out of the map
				// and get their defaults when the output is built.
				if ( profileRMemento.getChild("trigger") != null )
					hBTSmap.put("trigger", profileRMemento.getChild("trigger").getTextData());
				
				if ( profileRMemento.getChild("level") != null )
					hBTSmap.put("level", profileRMemento.getChild("level").getTextData());
				
				if ( profileRMemento.getChild("promptlevel") != null )
					hBTSmap.put("promptlevel", profileRMemento.getChild("promptlevel").getTextData());

				if ( profileRMemento.getChild("sesstype") != null )
					hBTSmap.put("sesstype", profileRMemento.getChild("sesstype").getTextData());
				
				// Session address is always this workstation; port only when the daemon plugin provides one
				hBTSmap.put("sessaddr", DtTags.getCurrentIP());
				// The stored profile's own port is never copied, so without the daemon plugin the
				// port stays unset and the default 8001 is written later.
				if ( DtTags.daemonPluginExists )
					hBTSmap.put("sessport", DtTags.getCurrentPort());
					
				if ( profileRMemento.getChild("commandfile") != null )
					hBTSmap.put("commandfile", profileRMemento.getChild("commandfile").getTextData());
				
				if ( profileRMemento.getChild("preferencefile") != null )
					hBTSmap.put("preferencefile", profileRMemento.getChild("preferencefile").getTextData());
				
				if ( profileRMemento.getChild("eqaoptsfile") != null )
					hBTSmap.put("eqaoptsfile", profileRMemento.getChild("eqaoptsfile").getTextData());
				
				if ( profileRMemento.getChild("otheropts") != null )
					hBTSmap.put("otheropts", profileRMemento.getChild("otheropts").getTextData());
			} 
			catch (Exception e) 
			{	e.printStackTrace();
				// a failed read or an unreadable profile is not overwritten with defaults; an empty data set is filled
				if ( serviceResp.getType() != Message.RESPONSE_SUCCESS_MSG || !msg.trim().isEmpty() )
					return;
			}	  
		}
		else
		{
			// Defaults used after a create attempt, matching the fallbacks applied when the output
			// is built.
			hBTSmap.put("trigger", "TEST");
			hBTSmap.put("level", "ALL");
			
			hBTSmap.put("promptlevel", "PROMPT");
			hBTSmap.put("sesstype", "TCP");

			// Session address is always this workstation; port from the daemon plugin or the default
			hBTSmap.put("sessaddr", DtTags.getCurrentIP());
			if ( DtTags.daemonPluginExists )
				hBTSmap.put("sessport", DtTags.getCurrentPort());
			else
				hBTSmap.put("sessport", "8001");

			hBTSmap.put("commandfile", "*");
			hBTSmap.put("preferencefile", "*");
			hBTSmap.put("eqaoptsfile", EMPTYSTRING);
			hBTSmap.put("otheropts", EMPTYSTRING);
		}
		
		/*
		 * Start creating output profile in memory
		 */
		XMLMemento profileMemento = XMLMemento.createWriteRoot("profile");
		// The data set name is stored inside the profile itself as its first child.
		XMLMemento repositoryMemento = (XMLMemento) profileMemento.createChild("profiledataset");
		repositoryMemento.putTextData(userExitDSN);
		
		// One program element per load module, each wrapping a loadname child, written in the
		// collection's iteration order.
		if ( loadModules != null && loadModules instanceof Collection && !loadModules.isEmpty() )
		{
			iter = loadModules.iterator();
			while (iter.hasNext())
			{
				XMLMemento programMemento = (XMLMemento) profileMemento.createChild("program");
				XMLMemento loadMemento = (XMLMemento) programMemento.createChild("loadname");
				loadMemento.putTextData(iter.next());	
			}
		}
		
		// Only the first id is tested: if it equals "null" ignoring case, no id elements are
		// written at all, even when later entries are real ids.
		if ( imsId != null && imsId instanceof Collection && !imsId.isEmpty() &&
			// need check when no IMS ID
			!imsId.iterator().next().equalsIgnoreCase("null" ))
		{
			iter = imsId.iterator();
			
			while (iter.hasNext())
			{
				XMLMemento imsidMemento = (XMLMemento) profileMemento.createChild("imsid");
				imsidMemento.putTextData(iter.next());
			}
		}
		
		// Likewise only the first transaction id is tested for emptiness before the whole list is
		// written.
		if ( imsTranId != null && imsTranId instanceof Collection && !imsTranId.isEmpty() &&
	         !imsTranId.iterator().next().isEmpty() )
		{
			iter = imsTranId.iterator();
			
			while (iter.hasNext())
			{
				XMLMemento imstranIdMemento = (XMLMemento) profileMemento.createChild("imstranid");
				imstranIdMemento.putTextData(iter.next());
			}
		}

		// Each of these elements is always written, taking the map value when present and
		// otherwise the same default the creation branch uses.
		XMLMemento triggerMemento = (XMLMemento) profileMemento.createChild("trigger");
		if ( hBTSmap.get("trigger") != null )
			triggerMemento.putTextData(hBTSmap.get("trigger"));
		else
			triggerMemento.putTextData("TEST");
		
		XMLMemento levelMemento = (XMLMemento) profileMemento.createChild("level");
		if ( hBTSmap.get("level") != null )
			levelMemento.putTextData(hBTSmap.get("level"));
		else
			levelMemento.putTextData("ALL");
	
		XMLMemento sessTypeMemento = (XMLMemento) profileMemento.createChild("sesstype");
		// A stored "tcp" is kept as written, but any other value, or none, becomes "TCP", so the
		// session type is always TCP in some letter case.
		if ( hBTSmap.get("sesstype") != null && hBTSmap.get("sesstype").equalsIgnoreCase("TCP"))
		{
			sessTypeMemento.putTextData(hBTSmap.get("sesstype"));
		}
		else
			sessTypeMemento.putTextData("TCP");
		
		XMLMemento sessAddrMemento = (XMLMemento) profileMemento.createChild("sessaddr");
		if ( hBTSmap.get("sessaddr") != null )
			sessAddrMemento.putTextData(hBTSmap.get("sessaddr"));
		else
			sessAddrMemento.putTextData(DtTags.getCurrentIP());

		// The port falls back to 8001 whenever the map lacks it, which after a read is every case
		// where the daemon plugin is absent.
		XMLMemento sessPortMemento = (XMLMemento) profileMemento.createChild("sessport");
		if ( hBTSmap.get("sessport") != null )
			sessPortMemento.putTextData(hBTSmap.get("sessport"));
		else
			sessPortMemento.putTextData("8001");
		
		XMLMemento cmdFileMemento = (XMLMemento) profileMemento.createChild("commandfile");
		if ( hBTSmap.get("commandfile") != null )
			cmdFileMemento.putTextData(hBTSmap.get("commandfile"));
		else
			cmdFileMemento.putTextData("*");
		
		XMLMemento prefFileMemento = (XMLMemento) profileMemento.createChild("preferencefile");
		if ( hBTSmap.get("preferencefile") != null )
			prefFileMemento.putTextData(hBTSmap.get("preferencefile"));
		else
			prefFileMemento.putTextData("*");
		
		XMLMemento eqaOptsMemento = (XMLMemento) profileMemento.createChild("eqaoptsfile");
		if ( hBTSmap.get("eqaoptsfile") != null )
			eqaOptsMemento.putTextData(hBTSmap.get("eqaoptsfile"));
		else
			eqaOptsMemento.putTextData(EMPTYSTRING);
	
		XMLMemento otherOptsMemento = (XMLMemento) profileMemento.createChild("otheropts");
		if ( hBTSmap.get("otheropts") != null )
			otherOptsMemento.putTextData(hBTSmap.get("otheropts"));
		else
			otherOptsMemento.putTextData(EMPTYSTRING);
	
		/*
		 * Write memento content into repository
		 */
		try 
		{
			StringWriter stringWriter = new StringWriter();
			profileMemento.save(stringWriter);					
			String xmlRequest = stringWriter.toString();
			// Removes the first encoding attribute, which is expected in the XML declaration, so
			// the text sent does not declare UTF-8.
			xmlRequest = xmlRequest.replaceFirst(" encoding=\"UTF-8\"", EMPTYSTRING);
			serviceRequest = new Message();
			bytes = xmlRequest.getBytes();
			serviceRequest.setData(Message.DT_UPDATE, bytes, 0, bytes.length, Message.PROTOCOL_VERSION, false);
			socketIO.writeMessage(serviceRequest);					
			serviceResp = socketIO.readMessage();			
			// UnsupportedEncodingException is a subclass of IOException, so a missing code page
			// also lands in this catch.
			msg = new String(serviceResp.getData(), "cp037");
			
			if ( serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG )
			{
				// A successful update also marks the repository as existing, so the next silent
				// call reads it back instead of creating it.
				CommunicationProvider.setRepositoryExisting(true);
				TraceDtsp.write("updateDtspStealthMode request worked fine. ------");
				TraceDtsp.write("updateDtspStealthMode request hashmap contained: " + hBTSmap.toString());
			}
			else
			{
				TraceDtsp.write("updateDtspStealthMode Message type is " + serviceResp.getType());
				TraceDtsp.write("updateDtspStealthMode Error: " + msg);
				TraceDtsp.write("updateDtspStealthMode Failed: Cannot update data set because either data set in use or you do not have write access.");
			}
		} 
		catch (IOException ioE) 
		{
			ioE.printStackTrace();
		}  
	}

    public void selectionChanged(IAction action, ISelection selection)
    {    }
    
}
