/*
 * Builds a wizard page where the profile owner user id is entered and an action of Create, Edit or
 * Delete is chosen. The id and action start from profileId and profileAction on the owning
 * UserExitWizard when set; otherwise the id comes from the plug-in preference store and the action
 * defaults to Edit. The page stays incomplete while the id is blank, and choosing Delete stops the
 * wizard from flipping to a next page. Action changes reach back into the wizard, marking
 * userExitPage0 complete and, when set to Create, calling resetFields.
 */
package com.ibm.pdt.debugtool.profile.wizards;

import com.ibm.pdt.debugtool.profile.Activator;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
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

public class UserExitHeaderPage extends WizardPage {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private static final String EMPTYSTRING = new String();
	private final static int maxEightCharacters = 8;
	/**
	 * Used both to open the preference dialog and as its only listed page, so the dialog shows
	 * just that page.
	 */
	private static final String OtherDTPreferencePageId = "com.ibm.pdt.debugtool.profile.otherpreferencepage";
	
	Text profileIdField;
	Combo profileActionChoices;
	UserExitWizard myWizard;
	/**
	 * Read once in createControl for the default owner id under the DTSPUSERID key.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();

	protected UserExitHeaderPage(UserExitWizard myWizard, String pageName, String title,
			ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
		this.myWizard = myWizard;
	}

	public void createControl(Composite parent)
	{

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);
		this.setControl(composite);
		composite.setLayoutData(new GridData());

		Composite profileIdComposite = new Composite(composite, SWT.NONE);
		profileIdComposite.setLayout(new GridLayout(2, false));
		profileIdComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true));

        Label profileLabel = new Label(profileIdComposite, SWT.NONE);
        profileLabel.setText("Profile Owner User Id:");

		profileIdField = new Text(profileIdComposite, SWT.BORDER | SWT.SINGLE);
		// A non-null id on the wizard overrides the stored preference.
		String profileOwner = myWizard.profileId != null ? myWizard.profileId : 
			store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID");
		profileIdField.setText(profileOwner);
		// Needed because the modify listener is added later and does not see this initial setText.
		if (getProfileIdField().isEmpty()) {
	  		setMessage("Profile Id is required.", WizardPage.ERROR);
    		setPageComplete(false);    			
		}
		profileIdField.setToolTipText("Profile owner's user id.");
		profileIdField.setTextLimit(maxEightCharacters);
		profileIdField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Keeps the message and page completion in step with whether the trimmed id is empty.
		profileIdField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				if (getProfileIdField().isEmpty())
					setMessage("Profile Id is required.", WizardPage.ERROR);
				else
					setMessage(null);
				setPageComplete(!getProfileIdField().isEmpty());
			}
		});

		Label profileActionLabel = new Label(profileIdComposite, SWT.LEFT);
		profileActionLabel.setText("Choose an action:");
		profileActionLabel.setLayoutData(new GridData());

		profileActionChoices = new Combo(profileIdComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		profileActionChoices.setItems(new String[] { "Create", "Edit",
				"Delete" });
		// "DELETE" in any case selects Delete; any other non-null action selects Create with a
		// one-row dropdown; a null action selects Edit.
		if (myWizard.profileAction != null) {
			if (myWizard.profileAction.equalsIgnoreCase("DELETE")) {
				profileActionChoices.select(2);
			} else {
				profileActionChoices.select(0);
				profileActionChoices.setVisibleItemCount(1);
			}
		} else
			profileActionChoices.select(1);

		profileActionChoices.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		profileActionChoices.addSelectionListener(new SelectionAdapter()  {       	
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// Only with an owner id present does a new action mark the wizard's userExitPage0
        		// complete.
        		if (!getProfileIdField().isEmpty()) {
            		myWizard.userExitPage0.setPageComplete(true);
            		super.widgetSelected(e);
        		}
        	}});
		
		// The two blank labels fill a grid row, so the link starts a new row in the first column.
		Label emptyLabel = new Label (profileIdComposite, SWT.NONE);
		emptyLabel.setText(EMPTYSTRING);
		emptyLabel.setLayoutData(new GridData());

		Label emptyLabel2 = new Label(profileIdComposite, SWT.NONE);
		emptyLabel2.setText(EMPTYSTRING);
		emptyLabel2.setLayoutData(new GridData());
		
		Link link = new Link(profileIdComposite, SWT.LEFT);
		link.setText("<a> DTSP (non-CICS) preferences </a>");
		link.setToolTipText("Click to open DTSP (non-CICS) preferences page.");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the dialog on the active workbench window's shell, filtered to that single
				// page id.
				PreferenceDialog prefs = PreferencesUtil.createPreferenceDialogOn(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						OtherDTPreferencePageId, 
						new String[]{ OtherDTPreferencePageId }, null);
				   prefs.open();
			 }
		});		
	}
	
	/**
	 * Delete turns off Next; other actions fall back to the default rule of page complete with a
	 * following page.
	 */
	@Override
	public boolean canFlipToNextPage() {
		if (getProfileActionChoices().equalsIgnoreCase("Delete"))
			return false;
		else
			return super.canFlipToNextPage();
	}

	public String getProfileIdField() {
		return profileIdField.getText().trim();
	}

	protected String getProfileActionChoices() {
		return profileActionChoices.getText().trim();
	}

	public void setProfileIdField(String profileIdFieldText) {
		profileIdField.setText(profileIdFieldText);
	}

	/**
	 * Matching is case-insensitive; a string other than the three actions leaves the selection
	 * unchanged. Create shows one dropdown row and Edit two, while Delete only changes the
	 * selection.
	 */
	protected void setProfileActionChoices(String profileAction) {
		if (profileAction.toUpperCase().equals("CREATE")) {
			profileActionChoices.select(0);
			profileActionChoices.setVisibleItemCount(1);
			// resetFields runs only when userExitPage2 returns a non-null test type.
			if (myWizard.userExitPage2.getTestTypeChoices() != null)
				myWizard.resetFields();
		} else if (profileAction.toUpperCase().equals("EDIT")) {
			profileActionChoices.select(1);
			profileActionChoices.setVisibleItemCount(2);
		} else if (profileAction.toUpperCase().equals("DELETE"))
			profileActionChoices.select(2);
	}

}
