/*
 * First page of the DTCN profile wizard: it takes the profile owner's user id and an action of
 * Create, Edit or Delete. Each change to the id schedules a check that sends a GET to an HTTPS
 * address built from preference-store values, with Basic authorization from the stored user id and
 * a password from Eclipse secure storage. A 200 "OK" reply selects Edit and any other reply
 * selects Create, which also narrows how many combo items are shown. The page reads and changes
 * state on its DtcnWizard (profileId, profileAction, dtcnPage0, dtcnPage1, resetFields), and Next
 * is refused while Delete is chosen.
 */
package com.ibm.pdt.debugtool.profile.wizards;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class DtcnHeaderPage extends WizardPage {

	public static final String COPY_RIGHT =
		" Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
		
	private static final String EMPTYSTRING = new String();
	/**
	 * Applied as the text limit of the user id field.
	 */
	private static final int maxEightCharacters = 8;
	/**
	 * Used both as the page the preference dialog opens on and as the only page in its filter
	 * list.
	 */
	private static final String DTCNPreferencePageId =
		"com.ibm.pdt.debugtool.profile.cicspreferencepage";
	
	Text profileIdField;
	Combo profileActionChoices;
	DtcnWizard myWizard;
	
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();
	
	/**
	 * Kept in one field so every keystroke passes the same Runnable to timerExec, which
	 * reschedules it instead of queueing another. The dispose check matters because the timer can
	 * fire after the wizard has closed.
	 */
	private final Runnable profileExistenceCheck = new Runnable() {
		public void run() {
			if (!profileIdField.isDisposed())
				checkProfileExistence();
		}
	};

	/**
	 * Constructor for DtcnHeaderPage
	 * @param pageName
	 */
	protected DtcnHeaderPage(
		DtcnWizard myWizard,
		String pageName,
		String title,
		ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		this.myWizard = myWizard;

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);
		setControl(composite);
		composite.setLayoutData(new GridData());
		
		Composite profileIdComposite = new Composite(composite, SWT.NONE);
		profileIdComposite.setLayout(new GridLayout(2, false));
		profileIdComposite.setLayoutData(new GridData(SWT.FILL, 0, true, true));
		
		Label profileLabel = new Label(profileIdComposite, SWT.NONE);
		profileLabel.setText("Profile Owner User Id:");
		
		profileIdField =
			new Text(profileIdComposite, SWT.BORDER | SWT.SINGLE);

		// Use the profile id passed to the wizard if there is one,
		// otherwise the user id from the preferences.
		String profileOwner =
			(myWizard.profileId != null)
				? myWizard.profileId
				: store.getString("com.ibm.pdt.debugtool.profile.USERID");
						
		profileIdField.setText(profileOwner);
		
		// An empty id, from either source, marks the page incomplete before any listener is
		// attached.
		if (getProfileIdField().isEmpty()) {
			setMessage("Profile Id is required.", WizardPage.ERROR);
			setPageComplete(false);
		}
		profileIdField.setToolTipText("Profile owner's user id.");
		profileIdField.setTextLimit(maxEightCharacters);
		profileIdField.setLayoutData(
			new GridData(GridData.FILL_HORIZONTAL));
				
		profileIdField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent event){
				// Ask the server once the user pauses typing, not on each keystroke
				profileIdField.getDisplay().timerExec(500, profileExistenceCheck);
			}
			
		});
		
		Label profileActionLabel = new Label(profileIdComposite, SWT.LEFT);
		profileActionLabel.setText("Choose an action:");
		profileActionLabel.setLayoutData(new GridData());
		
		profileActionChoices = new Combo(profileIdComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		profileActionChoices.setItems(new String[] {"Create", "Edit", "Delete"});
		
		// DELETE in any case selects Delete. Any other given action selects Create with one
		// visible item and checks the server at once, which may switch it to Edit. No action at
		// all selects Edit.
		if(myWizard.profileAction != null){
			if(myWizard.profileAction.equalsIgnoreCase("DELETE")){
				profileActionChoices.select(2);
			}
			else{
				profileActionChoices.select(0);
				profileActionChoices.setVisibleItemCount(1);
				checkProfileExistence();
			}
		}
		else{
			profileActionChoices.select(1);
		}
		
		profileActionChoices.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		profileActionChoices.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// With a non-empty id, any choice marks dtcnPage0 complete; with an empty id the
				// page's completeness stays as it was.
				if(!getProfileIdField().isEmpty()){
					myWizard.dtcnPage0.setPageComplete(true);
					super.widgetSelected(e);
				}
			}
		});
		
		// The two empty labels fill a whole row of the two-column grid, leaving a blank gap above
		// the link.
		Label emptyLabel = new Label(profileIdComposite, SWT.NONE);
		emptyLabel.setText(EMPTYSTRING);
		emptyLabel.setLayoutData(new GridData());
		
		Label emptyLabel2 = new Label(profileIdComposite, SWT.NONE);
		emptyLabel2.setText(EMPTYSTRING);
		emptyLabel2.setLayoutData(new GridData());
		
		Link link =
			new Link(
				profileIdComposite,
				SWT.LEFT);
		link.setText("<a> DTCN (CICS) preferences </a>");
		link.setToolTipText("Click to open DTCN (CICS) preferences.");
		link.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				PreferenceDialog dialog =
					PreferencesUtil.createPreferenceDialogOn(
						PlatformUI
							.getWorkbench()
							.getActiveWorkbenchWindow()
							.getShell(),
						DTCNPreferencePageId,
						new String[] { DTCNPreferencePageId },
						null);
				dialog.open();
				
			}
		});
	}
	
	
	/**
	 * Marks the page complete for any non-empty id before the request is sent, so a failed request
	 * still leaves it complete with the action unchanged.
	 */
	protected void checkProfileExistence(){
		URL url = null;
		if (!getProfileIdField().isEmpty()) {
			setMessage(null);
			setPageComplete(true);
						
			// Prefers the user id from preferences and falls back to the typed id; with an empty
			// preference and "ABC" typed, the login is "ABC".
			String username = !store.getString("com.ibm.pdt.debugtool.profile.USERID").isEmpty() ? store.getString("com.ibm.pdt.debugtool.profile.USERID") : getProfileIdField();
			String password = EMPTYSTRING;
			try{
			// The password falls back to the empty string when the lookup returns null or throws
			// StorageException.
			if(secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default) != null)
				password = secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default);
			}
			catch(StorageException e1){
				e1.printStackTrace();
			}
						
			String userPassword = username + ":" + password;
			try {
				String uri = "https://" + store.getString("com.ibm.pdt.debugtool.profile.HOST") + ":" +
						store.getString("com.ibm.pdt.debugtool.profile.PORT") + "/" +
						store.getString("com.ibm.pdt.debugtool.profile.COLLECTION") + "/" +
						URLEncoder.encode(getProfileIdField(), "UTF-8") + "?clientversion=" +
						store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION");
				url = new URL(uri);
			} 
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		
			// No usable URL could be built from the preferences
			if (url == null)
				return;

			HttpURLConnection connection;
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				// HTTP Basic authorization carries the Base64 form of "user:password" built above.
				connection.setRequestProperty(	"Authorization", "Basic " + Base64.basicEncoding(userPassword));
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				
				// Requires both status 200 and a reason phrase of "OK" in any case; a redirect, a
				// 404 or any other status falls to Create.
				if( (connection.getResponseCode() == HttpURLConnection.HTTP_OK) && connection.getResponseMessage().equalsIgnoreCase("OK")){
					setProfileActionChoices("EDIT");
				}
				else{
					setProfileActionChoices("CREATE");
				}
				// Reached only when no IOException was thrown above.
				connection.disconnect();
			} 
			catch (IOException e) {
				// Connection or read failures leave the selected action unchanged.
				e.printStackTrace();
			}	
		} 
		else {
			setMessage("Profile Id is required.", WizardPage.ERROR);
			setPageComplete(false);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
	 */
	@Override
	public boolean canFlipToNextPage() {
		// Compares the shown combo text, so only the literal Delete item blocks the Next button.
		if(getProfileActionChoices().equalsIgnoreCase("Delete"))
			return false;
		else
			return super.canFlipToNextPage();
	}

	/**
	 * Returns the trimmed text of the profileIdField.
	 * @return String
	 */
	public String getProfileIdField() {
		return profileIdField.getText().trim();
	}
	
	protected String getProfileActionChoices(){
		return profileActionChoices.getText().trim();
	}
	
	public void setProfileIdField(String profileIdFieldText){
		this.profileIdField.setText(profileIdFieldText);
	}

	protected void setProfileActionChoices(String profileAction){
		// Matching is case-insensitive through toUpperCase, and any string other than the three
		// actions changes nothing.
		if(profileAction.toUpperCase().equals("CREATE")){
			this.profileActionChoices.select(0);
			this.profileActionChoices.setVisibleItemCount(1);
			// Clears the later page's fields whenever Create is chosen, once dtcnPage1's terminal
			// id text is non-null.
			if (myWizard.dtcnPage1.getTerminalIdText() != null)
				myWizard.resetFields();
		}
		else if(profileAction.toUpperCase().equals("EDIT")){
			this.profileActionChoices.select(1);
			// Two visible items let the user see both Create and Edit once the profile is known to
			// exist.
			this.profileActionChoices.setVisibleItemCount(2);
		}
		else if(profileAction.toUpperCase().equals("DELETE")){
			this.profileActionChoices.select(2);
		}
	}

}
