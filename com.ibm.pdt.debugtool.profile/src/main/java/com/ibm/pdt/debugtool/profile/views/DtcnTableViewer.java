/*
 * Shows profile records in an SWT table and wires context-menu, toolbar and double-click actions
 * that open a profile manager, toggle a profile's activation, delete a profile, refresh the list
 * or open a preference page. Toggling runs three steps in order: retrieveProfile GETs the owner's
 * profile as XML into the shared dtcnMap, changeProfileStatus POSTs those same fields back with
 * the activation value flipped, and refreshTableView reloads the task list. deleteProfile sends an
 * HTTP DELETE to the same per-owner URI. All three requests build that URI from host, port,
 * collection and client-version preferences and send Basic authentication made from the stored
 * user id and a password read from secure storage. The task field holds the row selected when
 * makeActions last ran, and the action closures read it when they run.
 */
package com.ibm.pdt.debugtool.profile.views;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.TraceDtcn;
import com.ibm.pdt.debugtool.profile.actions.DtcnManager;
import com.ibm.pdt.debugtool.profile.util.Base64;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Wraps one SWT Table and the JFace TableViewer over it. The constructor builds the controls, the
 * actions and the menus in a single pass, so an instance is usable as soon as it is constructed.
 */
public class DtcnTableViewer {
public static final String COPY_RIGHT = " Licensed Materials - Property of Example Corp 5655-W45: Debug Tool for z/OS " +
								        "Copyright Example Corp. 2010 All Rights Reserved. " + 
								        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + 
								        "GSA ADP Schedule Contract with Example Corp.";
    /**
     * Serves as the starting password, the seed for the joined load and program name lists, the
     * replacement text for the stripped XML encoding attribute, and the prefix of the
     * Content-Length value.
     */
    private static final String EMPTYSTRING = new String();
	/**
	 * Read by contributeToActionBars to reach the view's action bars, so it must be assigned
	 * before addChildControls runs.
	 */
	private IViewSite viewSite = null;

	private Table table;
	private TableViewer tableViewer;

	// Define the actions on each item of the viewer.
	private Action activate;
	private Action create;
	private Action edit;
	private Action delete;
	/**
	 * Toolbar action that opens the manager in edit mode, either for the selected owner or, with
	 * nothing selected, for the configured user id.
	 */
	private Action dtcn;
	/**
	 * Built by makeActions and run by the double-click listener that hookDoubleClickAction
	 * registers.
	 */
	private Action doubleClickAction;
	private Action refresh;
	private Action preferences;	
	/**
	 * Selection captured by makeActions and re-read by some actions. Closures read this field when
	 * they run rather than a copy, so a later makeActions or dtcn run changes which owner an older
	 * action acts on.
	 */
	private DtcnTask task;

	/**
	 * Stores the site before building children because contributeToActionBars, reached from
	 * addChildControls, dereferences it.
	 */
	public DtcnTableViewer(Composite parent, IViewSite site) {
		viewSite = site;
		addChildControls(parent);
	}

	/**
	 * Profile fields keyed by their XML element names, such as "transactionid" or "loadname".
	 * retrieveProfile clears and fills it, and changeProfileStatus reads it to rebuild the POST
	 * body. The map is empty after a GET that failed or did not answer "OK".
	 */
	private HashMap<String, String> dtcnMap= new HashMap<String, String>();
	private DtcnTaskList taskList;
    /**
     * Field initializers run before the constructor body, so store, secureRoot, dtcnMap and
     * columnNames are ready when addChildControls uses them, even though they are declared below
     * the constructor. Every request reads USERID, HOST, PORT, COLLECTION and CLIENTVERSION from
     * this store at call time, so preference changes apply to the next request.
     */
    IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();

	/**
	 * Column property names. Their order in columnNames matches the labelled table column indexes
	 * 0 to 15 that createTable sets up.
	 */
	private final String OWNER_COLUMN = "owner";
	private final String STATUS_COLUMN = "status";
	private final String TRANSACTION_COLUMN = "transaction";
	private final String TERMINALID_COLUMN = "terminalid";
	private final String LOADMOD_COLUMN = "loadmodule";
	private final String CU_COLUMN = "compileunit";
	private final String USERID_COLUMN = "userid";
	private final String SESSTYPE_COLUMN = "sesstype";
	private final String SESSADDR_COLUMN = "sessaddr";
	private final String SESSPORT_COLUMN = "sessport";
	private final String TRIGGER_COLUMN = "trigger";
	private final String LEVEL_COLUMN = "level";
	private final String CMDFILE_COLUMN = "cmdfile";
	private final String PREFFILE_COLUMN = "preffile";
	private final String EQAOPTS_COLUMN = "eqaopts";
	private final String OTHEROPTS_COLUMN = "otheropts";
	/**
	 * The preferences action passes this id both as the page to select and as the only entry of
	 * the display filter, so the dialog shows just this page.
	 */
	private static final String CICSPreferencePageId = "com.ibm.pdt.debugtool.profile.cicspreferencepage";
	
	private String[] columnNames = new String[] { OWNER_COLUMN, STATUS_COLUMN, TRANSACTION_COLUMN, TERMINALID_COLUMN,
			                                      LOADMOD_COLUMN, CU_COLUMN, USERID_COLUMN, SESSTYPE_COLUMN, SESSADDR_COLUMN,
			                                      SESSPORT_COLUMN, TRIGGER_COLUMN, LEVEL_COLUMN, CMDFILE_COLUMN, PREFFILE_COLUMN, 
			                                      EQAOPTS_COLUMN, OTHEROPTS_COLUMN};

    /**
     * The order of steps matters. The table must exist before the viewer wraps it, the providers
     * must be set before setInput, and makeActions must run before the double-click hook and the
     * toolbars, which use the action fields it assigns.
     */
    private void addChildControls(Composite composite) {

		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
    
		// Create the table viewer part.
		createTable(composite);
		createTableViewer();
		tableViewer.setContentProvider(new DtcnContentProvider());
		tableViewer.setLabelProvider(new DtcnLabelProvider());
		
		// Create the task list and load it with set of profile tasks.
		taskList = new DtcnTaskList();
		// Setting the input calls inputChanged on the content provider, which registers it as a
		// change listener of taskList so that list additions, removals and updates reach the
		// viewer.
		tableViewer.setInput(taskList);

		// Define the actions on each item of the viewer.
		makeActions();
		// Add to the context menu of the viewer.
		hookContextMenu();
		// Handle the double click action.
		hookDoubleClickAction();
		// Put the action in the view site action bars.
		contributeToActionBars();
	}
	
	
	/**
	 * With remove-all-when-shown set, the menu is emptied before each display and fillContextMenu
	 * rebuilds it, so the entries always reflect the current selection.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(menu);
	}

	/**
	 * The listener calls doubleClickAction.run() through the field at click time, so it uses
	 * whichever instance makeActions built last.
	 */
	private void hookDoubleClickAction() {
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	/**
	 * Adds the same dtcn and refresh actions twice: once to the view's toolbar and once to a new
	 * right-aligned ToolBar created inside the table control itself.
	 */
	private void contributeToActionBars() {
		IActionBars bars = viewSite.getActionBars();
		
		fillLocalToolBar(bars.getToolBarManager());
		
		ToolBar toolBar = new ToolBar((Composite) tableViewer.getControl(), SWT.RIGHT);
		toolBar.setLayout(new GridLayout());
		toolBar.setLayoutData(new GridData());
		ToolBarManager tm = new ToolBarManager(toolBar);
		fillLocalToolBar(tm);
	}

	/**
	 * Calls makeActions first so that task and the activate label match the row under the menu. A
	 * selected row with a non-empty owner gets Activate/Inactivate, Create, Edit and Delete. A
	 * selected row with an empty owner, or no selection, gets only Create. Refresh, Preferences
	 * and the "additions" group follow in every case.
	 */
	private void fillContextMenu(IMenuManager manager) {
		makeActions();
		if (task != null)
		{
			if (!task.getOwner().isEmpty())
			{
				manager.add(activate);
				manager.add(new Separator());
				manager.add(create);
				manager.add(edit);
				manager.add(delete);
				manager.add(new Separator());
			}
			else
			{
				manager.add(create);
			}
			manager.add(new Separator());	
		}
		else
		{
			manager.add(create);
			manager.add(new Separator());
		}
		manager.add(refresh);
		manager.add(preferences);
		// The named "additions" separator is the standard group where other contributions can be
		// added to a context menu.
		manager.add(new Separator("additions"));
	}

	/**
	 * Adds each action only if it has been built. makeActions runs before contributeToActionBars,
	 * so both are present when addChildControls calls this.
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
        if (dtcn != null)
          manager.add(dtcn);
		if (refresh != null)
	      manager.add(refresh);
	}

	/**
	 * Rebuilds the action objects from the current selection. Create, dtcn, doubleClickAction,
	 * refresh and preferences are rebuilt on every call. Activate, edit and delete are rebuilt
	 * only when a row is selected; otherwise those fields keep the objects from the previous call.
	 */
	private void makeActions() {

		// The table uses SWT.SINGLE, so the selection holds at most one element, and
		// getFirstElement returns null when nothing is selected.
		task = (DtcnTask) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
		if (task != null) 
		{
	        activate =  new Action() {
		           public void run() {
		        	 if (task != null)
		        	 {
		        		 // Fills dtcnMap with the owner's current profile. The status post that
		        		 // follows depends on that map being populated.
		        		 retrieveProfile(task.getOwner());
		        		 // post the status only with the profile read back, so its other fields stay
		        		 if (!dtcnMap.isEmpty())
		        		changeProfileStatus(task.getOwner(), task.getStatus());
		        		// Runs whether or not the status post was sent, so the table always
		        		// re-reads the task list after the action.
		        		refreshTableView();
		        	 }
		           }
		    };
		    // A status of "Inactive" in any letter case gives the label "Activate"; any other
		    // status gives "Inactivate". changeProfileStatus flips the status the same way, in the
		    // opposite direction.
		    if (task.getStatus().equalsIgnoreCase("Inactive"))
		    	activate.setText("Activate");
		    else
		    	activate.setText("Inactivate");
		    activate.setToolTipText("Inactivate or activate a profile");
		    activate.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO));   
		}
		
        create = new Action() {
            public void run() {
            // Create always targets the configured user id, not the selected row, and hands the
            // manager this viewer and the create action itself.
            DtcnManager dtcnManager = new DtcnManager(store.getString("com.ibm.pdt.debugtool.profile.USERID"), "create", DtcnTableViewer.this);
			dtcnManager.run(create);
            }
          };
          create.setText("Create");
          create.setToolTipText("Create a new profile");
          create.setImageDescriptor(Activator.getImageDescriptor("icons/create.gif"));
        
        dtcn = new Action() {
            public void run() {
        	// Re-reads the selection at run time because the toolbar button can be pressed without
        	// the context menu having refreshed the task field.
        	task = (DtcnTask) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
        	String owner = task != null ? task.getOwner() : store.getString("com.ibm.pdt.debugtool.profile.USERID");
            DtcnManager dtcnManager = new DtcnManager(owner, "edit", DtcnTableViewer.this);
			dtcnManager.run(edit);
            }
          };
          dtcn.setText("DTCN");
          dtcn.setToolTipText("DTCN Profile Manager");
          dtcn.setImageDescriptor(Activator.getImageDescriptor("icons/DT.gif"));


		// Reads the selection at the moment of the double click and opens the manager in edit mode
		// for that row's owner.
		doubleClickAction = new Action() {
			public void run() {
				task = (DtcnTask) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
	            DtcnManager dtcnManager = new DtcnManager(task.getOwner(), "edit", DtcnTableViewer.this);
				dtcnManager.run(edit);
			}
		};

		// Edit is built only when a row is selected. Its run method re-checks task because the
		// field can change after the menu is built.
		if (task != null) {
			edit = new Action() {
	            public void run() {
	            	if (task != null)
	            	{
	            	 DtcnManager dtcnManager = new DtcnManager(task.getOwner(), "edit", DtcnTableViewer.this);
			         dtcnManager.run(edit);
	            	}
	            }
	          };
	          edit.setText("Edit");
	          edit.setToolTipText("Edit a profile");
	          edit.setImageDescriptor(Activator.getImageDescriptor("icons/edit.gif"));
		}
		
		if (task != null) {
			delete = new Action() {
				public void run() {
					
					// confirm our deletion
			        if(MessageDialog.openConfirm(tableViewer.getControl().getShell(),
			            "DTCN Profiles", "Are you sure you want to delete " + task.getOwner() + " profile?"))
			        {	
					   deleteProfile(task.getOwner());
					   refreshTableView();
			        }
				}
			};
			delete.setText("Delete");
			delete.setToolTipText("Delete the profile");
			delete.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		}

		refresh = new Action() {
			public void run() {
				refreshTableView();
			}
		};
		
		refresh.setText("Refresh");
		refresh.setToolTipText("Refresh DTCN profiles");
		refresh.setImageDescriptor(Activator.getImageDescriptor("icons/refresh.gif"));

   		// Opens the preference dialog on the active workbench window's shell, filtered to the
   		// single page id.
   		preferences = new Action(){
		  public void run()
	        {
	          PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
	         		       CICSPreferencePageId, new String[] {CICSPreferencePageId}, null);
	          dialog.open();
	        }	
		};
		preferences.setText("Preferences");
		preferences.setToolTipText("DTCN Preferences");
	}

	/**
	 * Sends an HTTP DELETE for one owner's profile and writes the request, the response code and
	 * message, and any body lines to TraceDtcn. A dialog appears only when the reason phrase is
	 * not "OK" or when an exception is caught.
	 */
	protected void deleteProfile(String taskOwner) {
	   	  URL url = null;
	   	  HttpURLConnection connection = null;
	      // Key of the secure-storage node from which the password is read. All three request
	      // methods use the same key.
	      final String DTCNPREF_DOMAIN = "IBM Debug Tool DTCN";
	   	  // Credentials are those of the configured user, not of taskOwner, so one user can act on
	   	  // another owner's profile if the server allows it.
	   	  String username = store.getString("com.ibm.pdt.debugtool.profile.USERID");
		  String password = EMPTYSTRING;
			    
		  try {
			// If the lookup throws a StorageException, the password stays empty and the request
			// still goes out with "user:" credentials.
			if (secureRoot.get(DTCNPREF_DOMAIN, DtTags.PASSWORD_PREF_Default) != null)
				password = secureRoot.get(DTCNPREF_DOMAIN, DtTags.PASSWORD_PREF_Default);
			    } catch (StorageException e1) {
				e1.printStackTrace();
			}
		  // Joined with a colon in the user:password form that Basic authentication uses; the
		  // result of Base64.basicEncoding follows "Basic " in the Authorization header.
		  String userPassword = username  + ":" + password;
	  
		  try {
			String uri = "https://" + store.getString("com.ibm.pdt.debugtool.profile.HOST") + ":"+ store.getString("com.ibm.pdt.debugtool.profile.PORT") + "/" + 
	   	                           store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") + "/" + URLEncoder.encode(taskOwner, "UTF-8") + 
	   	                           "?clientversion=" + store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION");
	   
	   		  // Each request writes a trace header first and ends with a row of asterisks, so
	   		  // every request forms one block in the trace.
	   		  TraceDtcn.writeHeader();
	   		  TraceDtcn.write("Request URI: " + uri);
	          TraceDtcn.write("Request method: DELETE");
			  url = new URL(uri);
	   		 		        
		   	} catch (MalformedURLException e) {
		   		e.printStackTrace();
		   	} catch (UnsupportedEncodingException e) {
		   		e.printStackTrace();
		   } 
	   		
		   try {
			 connection = (HttpURLConnection) url.openConnection();
			 connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			 connection.setRequestProperty("Content-Language", "en-US");
			 connection.setRequestProperty("Authorization", "Basic " + Base64.basicEncoding(userPassword));
			 connection.setDoOutput(true);
			 connection.setUseCaches(false);
			 connection.setRequestMethod("DELETE");
				        
			 // getResponseCode sends the request and waits for the status line; nothing is
			 // transmitted before this call.
			 int serverHttpRc = connection.getResponseCode();
	 		 String serverResponse = connection.getResponseMessage();
	 		   	 		   
	 		 TraceDtcn.write("Server response code = " + serverHttpRc);
	 		 TraceDtcn.write("Server response msg  = " + serverResponse);
	 		   	 		   
	 		 // Success is judged by the reason phrase "OK", ignoring case, not by the numeric
	 		 // code. The body is read only in that case, and any other phrase is shown to the
	 		 // user.
	 		 if (serverResponse.equalsIgnoreCase("OK")) {
			   TraceDtcn.write("Server response details = ", true);
			   InputStream is = connection.getInputStream();
			   BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			   String line = null;
			   while ((line = reader.readLine()) != null) {
				 TraceDtcn.write(line);
		     }
 		    }
	 		else	
	 			showMessage(serverResponse);
		        	   	      	   		   
			TraceDtcn.write("*************************************************");
		   	} catch (UnknownHostException e) {
		        showMessage("Invalid host name: " + e.getMessage());        
		        TraceDtcn.write("Exception message = Invalid host name: " + e.getMessage());
		        TraceDtcn.write("*************************************************");
		   		e.printStackTrace();
		   	} catch (IOException e) {
		   		showMessage(e.getMessage());        
		   	    TraceDtcn.write("Exception message = " + e.getMessage());
		   	    TraceDtcn.write("*************************************************");
		   		e.printStackTrace();
		   	} catch (Exception e1) {
		        showMessage(e1.getMessage());        
		        TraceDtcn.write("Exception message = " + e1.getMessage());
		        TraceDtcn.write("*************************************************");
			    e1.printStackTrace();
		   } finally {
		        // Disconnects in every outcome, including after an exception.
		        if (connection != null)
		           connection.disconnect();
		    }
			
	}


    /**
     * Reloads the task list first, then refreshes the viewer, which re-reads the elements through
     * DtcnContentProvider.getElements.
     */
    public void refreshTableView() {
	    taskList.refreshTasks();
	    tableViewer.refresh();	
	}


	/**
	 * Re-POSTs the owner's whole profile, built from dtcnMap, with only the activation value
	 * changed. It depends on retrieveProfile having just filled dtcnMap for the same owner;
	 * otherwise it posts fields from a different profile, or none.
	 */
	protected void changeProfileStatus(String taskOwner, String oldStatus) {

   	  URL url = null;
   	  HttpURLConnection connection = null;
   	  final String DTCNPREF_DOMAIN = "IBM Debug Tool DTCN";
	  // "Active" in any case maps to "INACTIVE"; every other value, including "Inactive" or an
	  // empty string, maps to "ACTIVE".
	  String newStatus = oldStatus.equalsIgnoreCase("Active") ? "INACTIVE" : "ACTIVE";
   	  String username = store.getString("com.ibm.pdt.debugtool.profile.USERID");
	  String password = EMPTYSTRING;
		    
	  try {
		if (secureRoot.get(DTCNPREF_DOMAIN, DtTags.PASSWORD_PREF_Default) != null)
			password = secureRoot.get(DTCNPREF_DOMAIN, DtTags.PASSWORD_PREF_Default);
		    } catch (StorageException e1) {
			e1.printStackTrace();
		}
	  String userPassword = username  + ":" + password;
  
	  try {
		String uri = "https://" + store.getString("com.ibm.pdt.debugtool.profile.HOST") + ":"+ store.getString("com.ibm.pdt.debugtool.profile.PORT") + "/" + 
   	                           store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") + "/" + URLEncoder.encode(taskOwner, "UTF-8") + 
   	                           "?clientversion=" + store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION");
   
   		  TraceDtcn.writeHeader();
   		  TraceDtcn.write("Request URI: " + uri);
          TraceDtcn.write("Request method: POST");
		  url = new URL(uri);
   		 		        
	   	} catch (MalformedURLException e) {
	   		e.printStackTrace();
	   	} catch (UnsupportedEncodingException e) {
	   		e.printStackTrace();
	   }

		   
	   try {
		 connection = (HttpURLConnection) url.openConnection();
		 connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		 connection.setRequestProperty("Content-Language", "en-US");
		 connection.setRequestProperty("Authorization", "Basic " + Base64.basicEncoding(userPassword));
		 connection.setDoOutput(true);
		 connection.setUseCaches(false);
			        
		 connection.setRequestMethod("POST");
		 // Create profile post request
		 XMLMemento profileMemento = XMLMemento.createWriteRoot("profile");

		 if (dtcnMap.get("transactionid") != null)
		 {
			 XMLMemento transactionMemento = (XMLMemento) profileMemento.createChild("transactionid");
			 transactionMemento.putTextData(dtcnMap.get("transactionid"));
		 }			
		
		 if (dtcnMap.get("terminalid") != null)
		 {
			 XMLMemento terminalIdMemento = (XMLMemento) profileMemento.createChild("terminalid");
			 terminalIdMemento.putTextData(dtcnMap.get("terminalid"));
		 }			
		
		 // The comma lists are split and paired by position, and pairing stops at the shorter
		 // list. For example, loadname "L1,L2" with pgmname "P1" yields one program element,
		 // L1/P1. StringTokenizer also skips empty tokens, so "A,,B" yields only A and B.
		 if (dtcnMap.get("loadname") != null &&
		     dtcnMap.get("pgmname") != null)
		 {
			 // get the loadmods and programName and parse the string once.
			 StringTokenizer loadModTokens = new StringTokenizer(dtcnMap.get("loadname"), ",");
			 StringTokenizer pgmTokens = new StringTokenizer(dtcnMap.get("pgmname"), ",");
			 while (loadModTokens.hasMoreTokens() && pgmTokens.hasMoreTokens())
			 {
		    	XMLMemento programMemento = (XMLMemento) profileMemento.createChild("program");
		    	XMLMemento loadNameMemento = (XMLMemento) programMemento.createChild("loadname");
		    	loadNameMemento.putTextData(loadModTokens.nextToken());
		    	XMLMemento pgmNameMemento = (XMLMemento) programMemento.createChild("pgmname");
		    	pgmNameMemento.putTextData(pgmTokens.nextToken());
			 }
		 }		 	
		

	     if (dtcnMap.get("userid") != null)
	     {
	         XMLMemento userIdMemento = (XMLMemento) profileMemento.createChild("userid");
	         userIdMemento.putTextData(dtcnMap.get("userid"));
	     }
			 
		 if (dtcnMap.get("netname") != null)
		 {
			 XMLMemento netNameMemento = (XMLMemento) profileMemento.createChild("netname");
			 netNameMemento .putTextData(dtcnMap.get("netname"));
		 }
				
		 if (dtcnMap.get("clientip") != null)
		 {
			 XMLMemento clientIpMemento = (XMLMemento) profileMemento.createChild("clientip");
			 clientIpMemento .putTextData(dtcnMap.get("clientip"));
		 }  
				
		 if (dtcnMap.get("commareaoffset") != null)
		 {
			 XMLMemento commareaOffsetMemento = (XMLMemento) profileMemento.createChild("commareaoffset");
			 commareaOffsetMemento.putTextData(dtcnMap.get("commareaoffset"));
		 }
				
		 if (dtcnMap.get("commareadata") != null)
		 {
			 XMLMemento commareaDataMemento = (XMLMemento) profileMemento.createChild("commareadata");
			 commareaDataMemento.putTextData(dtcnMap.get("commareadata"));
		 }
				
		 if (dtcnMap.get("containername") != null)
		 {
			 XMLMemento containerNameMemento = (XMLMemento) profileMemento.createChild("containername");
			 containerNameMemento.putTextData(dtcnMap.get("containername"));
		 }
				
			
		 if (dtcnMap.get("containeroffset") != null)
		 {
			 XMLMemento containerOffsetMemento = (XMLMemento) profileMemento.createChild("containeroffset");
			 containerOffsetMemento.putTextData(dtcnMap.get("containeroffset"));
		 }
			 		 
		 if (dtcnMap.get("containerdata") != null)
		 {
			 XMLMemento containerDataMemento = (XMLMemento) profileMemento.createChild("containerdata");
			 containerDataMemento.putTextData(dtcnMap.get("containerdata"));
		 }
			
		 if (dtcnMap.get("urmdeb") != null)
		 {
			 XMLMemento urmDebugMemento = (XMLMemento) profileMemento.createChild("urmdeb");
			 urmDebugMemento.putTextData(dtcnMap.get("urmdeb"));
		}
			
		// Activation is always written, using newStatus, and replaces any activation value that
		// retrieveProfile stored in the map.
		XMLMemento profileStatusMemento = (XMLMemento) profileMemento.createChild("activation");
		profileStatusMemento.putTextData(newStatus);
		
		if (dtcnMap.get("trigger") != null)
		{
			XMLMemento triggerMemento = (XMLMemento) profileMemento.createChild("trigger");
			triggerMemento.putTextData(dtcnMap.get("trigger"));
		}
			
		if (dtcnMap.get("level") != null)
		{
			XMLMemento levelMemento = (XMLMemento) profileMemento.createChild("level");
			levelMemento.putTextData(dtcnMap.get("level"));
		}
		
		if (dtcnMap.get("promptlevel") != null)
		{
		 XMLMemento promptLevelMemento = (XMLMemento) profileMemento.createChild("promptlevel");
		 promptLevelMemento.putTextData(dtcnMap.get("promptlevel"));
		}
		 
		if (dtcnMap.get("sesstype") != null)
		{
		 XMLMemento sessTypeMemento = (XMLMemento) profileMemento.createChild("sesstype");
		 sessTypeMemento.putTextData(dtcnMap.get("sesstype"));
		}
			
		if (dtcnMap.get("sessaddr") != null)
		{
			XMLMemento sessAddrMemento = (XMLMemento) profileMemento.createChild("sessaddr");
			sessAddrMemento.putTextData(dtcnMap.get("sessaddr"));
		}
			
		if (dtcnMap.get("sessport") != null)
		{
			XMLMemento sessPortMemento = (XMLMemento) profileMemento.createChild("sessport");
			sessPortMemento.putTextData(dtcnMap.get("sessport"));
		}
			
		if (dtcnMap.get("commandfile") != null)
		{
			XMLMemento cmdFileMemento = (XMLMemento) profileMemento.createChild("commandfile");
			cmdFileMemento.putTextData(dtcnMap.get("commandfile"));
		}
			
		if (dtcnMap.get("preferencefile") != null)
		{
			XMLMemento prefFileMemento = (XMLMemento) profileMemento.createChild("preferencefile");
			prefFileMemento.putTextData(dtcnMap.get("preferencefile"));
		}
			
		if (dtcnMap.get("eqaoptsfile") != null)
		{
			XMLMemento eqaOptsFileMemento = (XMLMemento) profileMemento.createChild("eqaoptsfile");
			eqaOptsFileMemento.putTextData(dtcnMap.get("eqaoptsfile"));
		}
			
		if (dtcnMap.get("otheropts") != null)
		{
			XMLMemento otherOptsMemento = (XMLMemento) profileMemento.createChild("otheropts");
			otherOptsMemento.putTextData(dtcnMap.get("otheropts"));
		}
		
		StringWriter stringWriter = new StringWriter();
		profileMemento.save(stringWriter);
		String xmlRequest = stringWriter.toString();
		// Removes the first encoding attribute from the XML declaration produced by save.
		xmlRequest = xmlRequest.replaceFirst(" encoding=\"UTF-8\"", EMPTYSTRING);
		// Traced before URL-encoding, so the trace shows readable XML.
		TraceDtcn.write(xmlRequest);
		// The body is form-URL-encoded UTF-8, matching the x-www-form-urlencoded Content-Type set
		// above.
		xmlRequest = URLEncoder.encode(xmlRequest, "UTF-8");
		
		// Set the Content-Length
		connection.setRequestProperty("Content-Length", EMPTYSTRING + Integer.toString(xmlRequest.length()));
		DataOutputStream os = new DataOutputStream(connection.getOutputStream());
		os.writeBytes(xmlRequest);
		os.flush();
		os.close();
		
		int serverHttpRc = connection.getResponseCode();
 		String serverResponse = connection.getResponseMessage();
 		   	 		   
 		TraceDtcn.write("Server response code = " + serverHttpRc);
 		TraceDtcn.write("Server response msg  = " + serverResponse);
 		   	 		   
 		// Here success is the numeric 200 code, whereas deleteProfile and retrieveProfile test the
 		// reason phrase instead.
 		if (serverHttpRc == HttpURLConnection.HTTP_OK) {
		   TraceDtcn.write("Server response details = ", true);
		   InputStream is = connection.getInputStream();
		   BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		   String line = null;
		   while ((line = reader.readLine()) != null) {
			 TraceDtcn.write(line);
	     }
	    } else	
	    	showMessage(serverResponse);
	 		 
 		TraceDtcn.write("*************************************************");
	   	} catch (UnknownHostException e) {
	        showMessage("Invalid host name: " + e.getMessage());        
	        TraceDtcn.write("Exception message = Invalid host name: " + e.getMessage());
	        TraceDtcn.write("*************************************************");
	   		e.printStackTrace();
	   	} catch (IOException e) {
	   		showMessage(e.getMessage());        
	   	    TraceDtcn.write("Exception message = " + e.getMessage());
	   	    TraceDtcn.write("*************************************************");
	   		e.printStackTrace();
	   	} catch (Exception e1) {
	        showMessage("Exception message = " + e1.getMessage());        
	        TraceDtcn.write(e1.getMessage());
	        TraceDtcn.write("*************************************************");
		    e1.printStackTrace();
	   } finally {
	        if (connection != null)
	           connection.disconnect();
	    }
		
	}


	/**
	 * GETs the owner's profile XML and copies the known elements into dtcnMap. Failures are only
	 * printed to the stack trace, never shown, and leave the map empty or partly filled. The
	 * activate action checks for an empty map before posting.
	 */
	protected void retrieveProfile(String taskOwner) {
	    
	   	String username  = store.getString("com.ibm.pdt.debugtool.profile.USERID") != null ? store.getString("com.ibm.pdt.debugtool.profile.USERID") : EMPTYSTRING;
	   	URL url = null;
	   	HttpURLConnection connection = null;
		InputStream inputStream;
		String password = EMPTYSTRING;
		// Clearing first keeps fields from an earlier owner's profile from leaking into the next
		// POST.
		dtcnMap.clear();
		try {
	    	if (secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default) != null)
				password = secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default);
	    } catch (StorageException e1) {
			e1.printStackTrace();
		}
		String userPassword = username  + ":" + password;

		try {
			String uri = "https://" + store.getString("com.ibm.pdt.debugtool.profile.HOST") +":"+ store.getString("com.ibm.pdt.debugtool.profile.PORT") + "/" + 
			                         store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") + "/" + URLEncoder.encode(taskOwner, "UTF-8") + 
			                         "?clientversion=" + store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION");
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
		
			// The call sends the request; its numeric result is unused, and the decision below is
			// based on the reason phrase.
			connection.getResponseCode();
			String serverMessage = connection.getResponseMessage();
		       		
			if (serverMessage.equalsIgnoreCase("OK")) {
				inputStream = connection.getInputStream();
			    BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
			    XMLMemento profileMemento = XMLMemento.createReadRoot(buffReader);
			    // Version, service and message elements sit at the top level, while the
			    // per-profile fields are children of "profilerecord".
			    IMemento profileRecMemento = profileMemento.getChild("profilerecord");
			    IMemento ProfProgramMemento[] = profileRecMemento.getChildren("program");
			    // populate the map.
			    if (profileMemento.getChild("profileversion") != null)
			        dtcnMap.put("profileversion", profileMemento.getChild("profileversion").getTextData());
			    if (profileMemento.getChild("serviceid") != null)	  
			    	dtcnMap.put("serviceid", profileMemento.getChild("serviceid").getTextData());
			    if (profileMemento.getChild("clientversion") != null)	  
			    	dtcnMap.put("clientversion", profileMemento.getChild("clientversion").getTextData());
			    if (profileMemento.getChild("serverversion") != null)	  
			    	dtcnMap.put("serverversion", profileMemento.getChild("serverversion").getTextData());
			    if (profileMemento.getChild("debugtoolversion") != null)	  
			    	dtcnMap.put("debugtoolversion", profileMemento.getChild("debugtoolversion").getTextData());
	            if (profileMemento.getChild("cicsregionname") != null)	  
			    	dtcnMap.put("cicsregionname", profileMemento.getChild("cicsregionname").getTextData());
	            if (profileMemento.getChild("profilecollectiontype") != null)	  
			    	dtcnMap.put("profilecollectiontype", profileMemento.getChild("profilecollectiontype").getTextData());
	            if (profileMemento.getChild("message") != null)	  
			    	dtcnMap.put("message", profileMemento.getChild("message").getTextData());

	            if (profileRecMemento.getChild("activation") != null)
	            	dtcnMap.put("activation", profileRecMemento.getChild("activation").getTextData());
	
	            // Joins every program's loadname and pgmname into two comma lists. For example,
	            // programs L1/P1 and L2/P2 give "L1,L2," and "P1,P2,", and the trailing comma is
	            // then cut off. Each list holds only the programs that have that child element.
	            if (ProfProgramMemento.length > 0)
	            {
					String lod = EMPTYSTRING;
					String pgm = EMPTYSTRING;

	            	for (int k = 0;k < ProfProgramMemento.length; k++)
		            {
		               if (ProfProgramMemento[k].getChild("loadname") != null)
		                  lod = lod + ProfProgramMemento[k].getChild("loadname").getTextData() + ",";
                       if (ProfProgramMemento[k].getChild("pgmname") != null)
		                   pgm = pgm + ProfProgramMemento[k].getChild("pgmname").getTextData() + ",";
		            }
	            	// Checking for a non-empty list avoids substring(0, -1) when no program had
	            	// that child.
	            	if (!lod.isEmpty())
	            	   dtcnMap.put("loadname", lod.substring(0, lod.length() - 1));
	            	if (!pgm.isEmpty())
	            	   dtcnMap.put("pgmname", pgm.substring(0, pgm.length() - 1));
	            }
	            	
				if (profileRecMemento.getChild("transactionid") != null)
					dtcnMap.put("transactionid", profileRecMemento.getChild("transactionid").getTextData());
					
				if (profileRecMemento.getChild("terminalid") != null)
					dtcnMap.put("terminalid", profileRecMemento.getChild("terminalid").getTextData());
					
				if (profileRecMemento.getChild("userid") != null)
					dtcnMap.put("userid", profileRecMemento.getChild("userid").getTextData());						
				
				if (profileRecMemento.getChild("netname") != null)
					dtcnMap.put("netname", profileRecMemento.getChild("netname").getTextData());
				
				if (profileRecMemento.getChild("clientip") != null)
					dtcnMap.put("clientip", profileRecMemento.getChild("clientip").getTextData());
				
				if (profileRecMemento.getChild("commareaoffset") != null)
					dtcnMap.put("commareaoffset", profileRecMemento.getChild("commareaoffset").getTextData());

				if (profileRecMemento.getChild("commareadata") != null)
					dtcnMap.put("commareadata", profileRecMemento.getChild("commareadata").getTextData());

				if (profileRecMemento.getChild("containername") != null)
					dtcnMap.put("containername", profileRecMemento.getChild("containername").getTextData());
				
				if (profileRecMemento.getChild("containerdata") != null)
					dtcnMap.put("containerdata", profileRecMemento.getChild("containerdata").getTextData());
				
				if (profileRecMemento.getChild("containeroffset") != null)
					dtcnMap.put("containeroffset", profileRecMemento.getChild("containeroffset").getTextData());

				if (profileRecMemento.getChild("urmdeb") != null)
					dtcnMap.put("urmdeb", profileRecMemento.getChild("urmdeb").getTextData());
				
				if (profileRecMemento.getChild("trigger") != null)
				  dtcnMap.put("trigger", profileRecMemento.getChild("trigger").getTextData());
				
				if (profileRecMemento.getChild("level") != null)
				  dtcnMap.put("level", profileRecMemento.getChild("level").getTextData());

				if (profileRecMemento.getChild("promptlevel") != null)
					  dtcnMap.put("promptlevel", profileRecMemento.getChild("promptlevel").getTextData());
				
				if (profileRecMemento.getChild("sesstype") != null)
				  dtcnMap.put("sesstype", profileRecMemento.getChild("sesstype").getTextData());
				
				if (profileRecMemento.getChild("sessaddr") != null)
				  dtcnMap.put("sessaddr", profileRecMemento.getChild("sessaddr").getTextData());

				if (profileRecMemento.getChild("sessport") != null)
				  dtcnMap.put("sessport", profileRecMemento.getChild("sessport").getTextData());
				
				if (profileRecMemento.getChild("commandfile") != null)
				  dtcnMap.put("commandfile", profileRecMemento.getChild("commandfile").getTextData());
				
				if (profileRecMemento.getChild("preferencefile") != null)
				  dtcnMap.put("preferencefile", profileRecMemento.getChild("preferencefile").getTextData());

				if (profileRecMemento.getChild("eqaoptsfile") != null)
					  dtcnMap.put("eqaoptsfile", profileRecMemento.getChild("eqaoptsfile").getTextData());

				if (profileRecMemento.getChild("otheropts") != null)
					  dtcnMap.put("otheropts", profileRecMemento.getChild("otheropts").getTextData());
			}
		} catch(UnknownHostException unknownHost) {
			unknownHost.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		   if (connection != null)
			  connection.disconnect();
		}
	}

	/**
	 * Informational dialog parented on the table's shell. Request methods use it to report a
	 * non-OK response or a caught exception.
	 */
	private void showMessage(String message) {
		MessageDialog.openInformation(tableViewer.getControl().getShell(), "DTCN Profiles", message);
	}

	/**
	 * Builds a standalone Refresh push button, aligned to the end of its row, that calls
	 * refreshTableView when clicked.
	 */
	private void createButtons(Composite parent) {
		Button refresh = new Button(parent, SWT.NONE);
		refresh.setText("Refresh");
		GridData gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		refresh.setLayoutData(gridData);
		refresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { 
				refreshTableView();	
			}
		});
	}

	/**
	 * Hash lookup speeds up the mapping from elements to table items for add, remove and update.
	 * The column properties reuse columnNames, so cell editor and sorter code refers to columns by
	 * those names.
	 */
	private void createTableViewer() {
		tableViewer = new TableViewer(table);
		tableViewer.setUseHashlookup(true);
		tableViewer.setColumnProperties(columnNames);

		// One cell editor slot per column
		CellEditor[] editors = new CellEditor[columnNames.length];
		// Column 1 Owner
		TextCellEditor textEditor = new TextCellEditor(table, SWT.READ_ONLY);
		((Text) textEditor.getControl()).setTextLimit(8);
		editors[1] = textEditor;
		// Column 2 Status
		((Text) textEditor.getControl()).setTextLimit(1);
		editors[1] = textEditor;	
		// Column 3 Transaction
		((Text) textEditor.getControl()).setTextLimit(4);
		editors[1] = textEditor;
		// Column 4 TerminalId
		((Text) textEditor.getControl()).setTextLimit(4);
		editors[1] = textEditor;
		// Column 5 Loadmodule
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
		// Column 6 Compile Unit
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
		// Column 7 Userid
		((Text) textEditor.getControl()).setTextLimit(8);
		editors[1] = textEditor;		
		// Column 8 Sesstype
		((Text) textEditor.getControl()).setTextLimit(4);
		editors[1] = textEditor;		
		// Column 9 Session Address
		((Text) textEditor.getControl()).setTextLimit(60);
		editors[1] = textEditor;
		// Column 10 Sessport
		((Text) textEditor.getControl()).setTextLimit(8);
		editors[1] = textEditor;
		// Column 11 Trigger
		((Text) textEditor.getControl()).setTextLimit(6);
		editors[1] = textEditor;
		// Column 12 Level
		((Text) textEditor.getControl()).setTextLimit(5);
		editors[1] = textEditor;
		// Column 13 Cmdfile
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
		// Column 14 Preffile
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
		// Column 15 EQa Options File 
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
		// Column 16 Other Options 
		((Text) textEditor.getControl()).setTextLimit(80);
		editors[1] = textEditor;
					
		// Assign the cell editors to the viewer
		tableViewer.setCellEditors(editors);
		// Set the default sorter for the viewer
		tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.OWNER));
	}

	/**
	 * Disposes the whole shell that contains the table, not just the table, and does nothing if
	 * the shell is already disposed.
	 */
	public void close() {
		Shell shell = table.getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}

	/**
	 * Disposes only the label provider. The table and its shell are released by close() or by
	 * their parent.
	 */
	public void dispose() {
		tableViewer.getLabelProvider().dispose();
	}

	/**
	 * Arrays.asList returns a fixed-size list backed by columnNames.
	 */
	public List getColumnNames() {
		return Arrays.asList(columnNames);
	}

	public ISelection getSelection() {
		return tableViewer.getSelection();
	}

	public DtcnTaskList getTaskList() {
		return taskList;
	}

	/**
	 * Returns the composite passed to the constructor, which addChildControls laid out, rather
	 * than the table itself.
	 */
	public Control getControl() {
		return table.getParent();
	}


	// Create a table to show profiles.
	private void createTable(Composite parent) {

		// Single, full-row selection; HIDE_SELECTION hides the highlight while the table does not
		// have focus.
		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
		table = new Table(parent, style);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 16;
		table.setLayoutData(gridData);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// This unlabelled column is created first, at index 0, and every later column is inserted
		// at an explicit index in front of it. It therefore ends up last, after the 16 labelled
		// columns at indexes 0 to 15.
		TableColumn column = new TableColumn(table,  SWT.CENTER, 0);
		column = new TableColumn(table,  SWT.LEFT, 0);
		column.setText("Owner");
		column.setWidth(60);
		// Each header click installs a new DtcnTaskSorter keyed to that column, and setting a
		// sorter makes the viewer re-sort its rows.
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.OWNER));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 1);
		column.setText("Status");
		column.setWidth(60);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.STATUS));
			}
		});
		column = new TableColumn(table,  SWT.LEFT, 2);
		column.setText("Transaction");
		column.setWidth(50);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.TRANSACTION));
			}
		});
		column = new TableColumn(table,  SWT.LEFT, 3);
		column.setText("Terminal Id");
		column.setWidth(50);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.TERMINALID));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 4);
		column.setText("Load Module");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.LOADMOD));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 5);
		column.setText("Compile Unit");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.COMPILEUNIT));
			}
		});
		column = new TableColumn(table,  SWT.LEFT, 6);
		column.setText("User Id");
		column.setWidth(60);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.USERID));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 7);
		column.setText("Session Type");
		column.setWidth(50);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.SESSTYPE));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 8);
		column.setText("Session Address");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.SESSADDR));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 9);
		column.setText("Port#");
		column.setWidth(50);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.SESSPORT));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 10);
		column.setText("Test Type");
		column.setWidth(55);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.TRIGGER));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 11);
		column.setText("Level");
		column.setWidth(50);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.LEVEL));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 12);
		column.setText("Commands File");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.CMDFILE));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 13);
		column.setText("Preference File");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.PREFFILE));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 14);
		column.setText("EqaOpts");
		column.setWidth(90);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.EQAOPTS));
			}
		});
		column = new TableColumn(table,  SWT.CENTER, 15);
		column.setText("Other Options");
		column.setWidth(60);
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(new DtcnTaskSorter(DtcnTaskSorter.OTHEROPTS));
			}
		});
	}

	// Content provider for the table viewer.
	class DtcnContentProvider implements IStructuredContentProvider, ITaskListViewer {

		public void addTask(DtcnTask task) {
			tableViewer.add(task);
		}

		public void addTask(UserExitTask task) {
		}

		public void removeTask(DtcnTask task) {
			tableViewer.remove(task);
		}

		public void removeTask(UserExitTask task) {
		}

		public void updateTask(DtcnTask task) {
			tableViewer.update(task, null);
		}

		public void updateTask(UserExitTask task) {
		}

		public Object[] getElements(Object parent) {
			// Ignores the parent argument and always reads the enclosing taskList field.
			return taskList.getTasks().toArray();
		}
		
		/**
		 * Unregisters from taskList when the viewer disposes the provider, so the list stops
		 * notifying a dead viewer.
		 */
		public void dispose() {
			taskList.removeChangeListener(this);
		}
	
		/**
		 * Moves the listener registration from the old input to the new one. Both casts assume the
		 * viewer input is always a DtcnTaskList.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput != null)
				((DtcnTaskList) newInput).addChangeListener(this);
			if (oldInput != null)
				((DtcnTaskList) oldInput).removeChangeListener(this);
		}
	}
}
