/*
 * Builds the DTSP connection preference page by adding a profile name pattern field and an
 * update-address choice to the inherited connection controls. Editing or resetting the pattern
 * calls validateFields, which checks the pattern's tokens once the base checks pass. performOk
 * writes the values under DTSP-prefixed store keys and the password to secure storage, and
 * getRelativeURL returns the pattern itself.
 */
package com.ibm.pdt.debugtool.profile.preferencepages;

import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.util.GridUtil;

import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DTSPPreferencePage extends AbstractDebugToolPrefPage {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NLS-1$

	private Text profileDatasetField;
	private Combo updateIpPortChoices;


	/**
	 * store is inherited; the pattern field is the only editable field this page adds, and its
	 * listener runs validation again after each edit or reset.
	 */
	protected void createCustomWidgets(Composite parent) {
		
		Label userExitLabel = new Label(parent, SWT.NONE);
		userExitLabel.setText("Profile Name Pattern:");
		profileDatasetField = new Text(parent, SWT.SINGLE | SWT.BORDER);
		profileDatasetField.setText(store
				.getString("com.ibm.pdt.debugtool.profile.USEREXIT"));
		profileDatasetField.setToolTipText("Naming pattern must match the default " //$NLS-1$
				+ "naming pattern set by system administrator; " //$NLS-1$
				+ "must have &&&userid, but not the &&pgmname token. " //$NLS-1$
				+ "Value in \"User ID\" field is substituted for the &userid token."); //$NLS-1$
		profileDatasetField.setLayoutData(GridUtil
				.createHorizontalFill(2));
		profileDatasetField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validateFields();
			}
		});
		
		Label updateIpPort = new Label(parent, SWT.NONE);
		updateIpPort.setText("Update Session Address:");
		updateIpPortChoices = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		updateIpPortChoices.setItems(new String[]{"NO", "YES"}); //$NLS-1$ //$NLS-2$
		// The same NO-or-else mapping as on the DTCN page, but read from this page's own
		// UPDATEDTSPIPPORT key.
		if (store.getString("com.ibm.pdt.debugtool.profile.UPDATEDTSPIPPORT").equalsIgnoreCase("NO")) { //$NLS-1$
			updateIpPortChoices.select(0);
		} else {
			updateIpPortChoices.select(1);
		}
		updateIpPortChoices.setLayoutData(GridUtil.createHorizontalFill(2));

	}
	
	/**
	 * The trimmed pattern serves as the relative URL as it is, with no encoding.
	 */
	protected String getRelativeURL() {
		return getProfileDatasetField();
	}

	protected boolean validateFields() {
		// The token checks ignore case because the pattern is upper-cased first: USER.&userid.DTSP
		// passes, while a pattern that lacks &userid or contains &pgmname fails. &USERID is
		// checked first, so a pattern that fails both checks shows only that message.
		if (super.validateFields()) {
			if (!getProfileDatasetField().toUpperCase().contains("&USERID")) { //$NLS-1$
				this.setMessage("Profile name pattern must contain the &USERID token.", //$NLS-1$
						ERROR);
				setValid(false);
				
			} else if (getProfileDatasetField().toUpperCase().contains("&PGMNAME")) { //$NLS-1$
				this.setMessage("Profile name pattern must not contain the &PGMNAME token.", //$NLS-1$
						ERROR);
				setValid(false);
			} else {
				this.setMessage(null);
				setValid(true);
			}
		}
		return false;
	}

	protected void performDefaults() {
		// The port default comes from DTSPPORT, the key performOk writes, not from the PORT key
		// that the DTCN page uses.
		setPortNumberField(store.getDefaultString("com.ibm.pdt.debugtool.profile.DTSPPORT"));
		profileDatasetField.setText(store.getDefaultString("com.ibm.pdt.debugtool.profile.USEREXIT"));
		setUpdateIpPortChoices(store.getDefaultString("com.ibm.pdt.debugtool.profile.UPDATEDTSPIPPORT"));

		super.performDefaults();
	}

	public boolean performOk() {
		store.setValue("com.ibm.pdt.debugtool.profile.DTSPHOST", getHostNameField());
		store.setValue("com.ibm.pdt.debugtool.profile.DTSPUSERID", getUserIdField());
		store.setValue("com.ibm.pdt.debugtool.profile.DTSPPORT", getPortNumberField());
		store.setValue("com.ibm.pdt.debugtool.profile.USEREXIT", getProfileDatasetField());
		store.setValue("com.ibm.pdt.debugtool.profile.UPDATEDTSPIPPORT", getUpdateIpPortChoices());

		try {
			// Stored under the DTSP secure key with encryption requested; a StorageException is
			// only printed, so the store values and super.performOk still go through.
			secureRoot.put("IBM Debug Tool DTSP", getPasswordField(), true);
		} catch (StorageException e) {
			e.printStackTrace();
		}
		
		return super.performOk();
	}



	protected String getProfileDatasetField() {
		return profileDatasetField.getText().trim();
	}

	protected void setProfileDatasetField(String profileDatasetPattern) {
		profileDatasetField.setText(profileDatasetPattern);
	}
	
	protected String getUpdateIpPortChoices() {
		return updateIpPortChoices.getText().trim();
	}

	protected void setUpdateIpPortChoices(String updateIpPortChoice) {
		if (updateIpPortChoice.equalsIgnoreCase("NO")) {
			updateIpPortChoices.select(0);
		} else {
			updateIpPortChoices.select(1);
		}
	}
	

	/**
	 * These overrides read the DTSP-prefixed keys written by performOk, so the two pages never
	 * share host, user or port values.
	 */
	@Override
	protected String getPortNumber() {
		return store.getString("com.ibm.pdt.debugtool.profile.DTSPPORT");
	}

	@Override
	protected String getHostName() {
		return store.getString("com.ibm.pdt.debugtool.profile.DTSPHOST");
	}

	@Override
	protected String getPassword() throws StorageException {
		return secureRoot.get("IBM Debug Tool DTSP", DtTags.PASSWORD_PREF_Default);
	}

	@Override
	protected String getUserId() {
		return store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID");
	}
}
