/*
 * Builds the DTCN connection preference page by adding a show-errors-only choice, an
 * update-address-and-port choice and two read-only text fields to the inherited host, user, port
 * and password controls, taking initial values from the preference store. Edits and resets call
 * validateFields, which adds its checks on top of the base checks. performOk writes every field to
 * DTCN store keys and the password to secure storage. getRelativeURL joins the profile type,
 * encoded user ID and client version into a request path.
 */
package com.ibm.pdt.debugtool.profile.preferencepages;

import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.util.GridUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DTCNPreferencePage extends AbstractDebugToolPrefPage {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NLS-1$
	
	private Text profileCollectionTypeField;
	private Text clientVersionField;
	private Combo serverResponseChoices;
	private Combo updateIpPortChoices;

	/**
	 * Widgets are created as label-then-control pairs, so this order is the order on screen;
	 * store, maxEightCharacters and maxFourCharacters are inherited from the base page.
	 */
	protected void createCustomWidgets(Composite parent) {

		Label displayServerResponse = new Label(parent, SWT.NONE);
		displayServerResponse.setText("Show Error Messages Only:");
		serverResponseChoices = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		serverResponseChoices.setItems(new String[]{"NO", "YES"}); //$NLS-1$ //$NLS-2$
		// Only a stored value equal to NO, in any case, selects index 0; any other value, an empty
		// one included, selects YES, so index 0 must stay NO to match the items set above.
		if (store.getString("com.ibm.pdt.debugtool.profile.SHOWRESPONSE").equalsIgnoreCase("NO")) { //$NLS-1$
			serverResponseChoices.select(0);
		} else {
			serverResponseChoices.select(1);
		}
		serverResponseChoices.setLayoutData(GridUtil.createHorizontalFill(2));
		
		Label updateIpPortLabel = new Label(parent, SWT.NONE);
		updateIpPortLabel.setText("Update Session Address and Port:");
		updateIpPortChoices = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		updateIpPortChoices.setItems(new String[]{"NO", "YES"}); //$NLS-1$ //$NLS-2$
		if (store.getString("com.ibm.pdt.debugtool.profile.UPDATEDTCNIPPORT").equalsIgnoreCase("NO")) { //$NLS-1$
			updateIpPortChoices.select(0);
		} else {
			updateIpPortChoices.select(1);
		}
		updateIpPortChoices.setLayoutData(GridUtil.createHorizontalFill(2));

		Label profileCollectionTypeLabel = new Label(parent, SWT.NONE);
		profileCollectionTypeLabel.setText("Profile Type:"); //$NLS-1$
		profileCollectionTypeField = new Text(parent, SWT.SINGLE | SWT.BORDER);
		profileCollectionTypeField.setText(store
				.getString("com.ibm.pdt.debugtool.profile.COLLECTION"));
		// The user cannot type here, but setText from performDefaults still fires the modify
		// listener below, so validation runs again after a reset.
		profileCollectionTypeField.setEditable(false);
		profileCollectionTypeField.setToolTipText("Name of the profile collection, must be dtcn."); //$NLS-1$
		profileCollectionTypeField.setTextLimit(maxEightCharacters);
		profileCollectionTypeField.setLayoutData(GridUtil
				.createHorizontalFill(2));
		profileCollectionTypeField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validateFields();
			}
		});

		Label clientVersionLabel = new Label(parent, SWT.NONE);
		clientVersionLabel.setText("Client Version:"); //$NLS-1$
		clientVersionField = new Text(parent, SWT.SINGLE | SWT.BORDER);
		clientVersionField.setText(store.getString("com.ibm.pdt.debugtool.profile.CLIENTVERSION"));
		// This field has no listener of its own, so it is checked only when validateFields runs
		// for another reason.
		clientVersionField.setEditable(false);
		clientVersionField
				.setToolTipText("Debug Tool API version, like 0101 or 0102.");
		clientVersionField.setTextLimit(maxFourCharacters);
		clientVersionField.setLayoutData(GridUtil.createHorizontalFill(2));

	}

	protected String getRelativeURL() {
		// Example: type dtcn, user ID A B and version 0101 give dtcn/A+B?clientversion=0101,
		// because URLEncoder turns a space into a plus; only the user ID is encoded. UTF-8 is
		// always available in Java, so the empty-string result from the catch is not expected.
		String trailingURL = new String();
		try {
			trailingURL = getProfileCollectionTypeField()
					+ "/" + URLEncoder.encode(getUserIdField(), "UTF-8") + "?clientversion=" + getClientVersionField(); //$NLS-1$ //$NLS-2$ //$NLS-3$
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return trailingURL;
	}

	protected boolean validateFields() {
		// If the base checks fail, this returns false and leaves the message and validity as the
		// base set them.
		if (super.validateFields()) {
			if (getProfileCollectionTypeField().isEmpty()) {
				this.setMessage("Profile type is required.", ERROR); //$NLS-1$
				setValid(false);
			} else if (onlyNumbers.matcher(getClientVersionField()).matches()) {
				this.setMessage(null);
				setValid(true);
				return true;
			} else {
				this.setMessage("Client version must be numeric.", //$NLS-1$
						ERROR);
				setValid(false);
			}
		}
		return false;
	}

	protected void performDefaults() {
		// Resets this page's own fields to store defaults before the base reset runs; the two
		// choice defaults go through the same NO-or-YES mapping used when the page is built.
		setPortNumberField(store.getDefaultString("com.ibm.pdt.debugtool.profile.PORT"));
		profileCollectionTypeField.setText(store.getDefaultString("com.ibm.pdt.debugtool.profile.COLLECTION"));
		clientVersionField.setText(store.getDefaultString("com.ibm.pdt.debugtool.profile.CLIENTVERSION"));
		setServerResponseChoices(store.getDefaultString("com.ibm.pdt.debugtool.profile.SHOWRESPONSE"));
		setUpdateIpPortChoices(store.getDefaultString("com.ibm.pdt.debugtool.profile.UPDATEDTCNIPPORT"));

		super.performDefaults();
	}

	public boolean performOk() {
		store.setValue("com.ibm.pdt.debugtool.profile.HOST", getHostNameField());
		store.setValue("com.ibm.pdt.debugtool.profile.USERID", getUserIdField());
		store.setValue("com.ibm.pdt.debugtool.profile.PORT", getPortNumberField());
		store.setValue("com.ibm.pdt.debugtool.profile.COLLECTION", getProfileCollectionTypeField());
		store.setValue("com.ibm.pdt.debugtool.profile.CLIENTVERSION", getClientVersionField());
		store.setValue("com.ibm.pdt.debugtool.profile.SHOWRESPONSE", getServerResponseChoices());
		store.setValue("com.ibm.pdt.debugtool.profile.UPDATEDTCNIPPORT", getUpdateIpPortChoices());

		try {
			// The password goes to secure storage under the DTCN key with encryption requested,
			// not to the plain store; a StorageException is only printed, so the other values are
			// still saved and super.performOk still runs.
			secureRoot.put("IBM Debug Tool DTCN", getPasswordField(), true);
		} catch (StorageException e) {
			e.printStackTrace();
		}

		return super.performOk();
	}

	/**
	 * The getters trim, so saved values and the built URL carry no leading or trailing blanks.
	 */
	protected String getProfileCollectionTypeField() {
		return profileCollectionTypeField.getText().trim();
	}

	protected String getClientVersionField() {
		return clientVersionField.getText().trim();
	}

	protected String getServerResponseChoices() {
		return serverResponseChoices.getText().trim();
	}

	protected String getUpdateIpPortChoices() {
		return updateIpPortChoices.getText().trim();
	}
	
	protected void setProfileCollectionTypeField(String profileCollectionType) {
		profileCollectionTypeField.setText(profileCollectionType);
	}

	protected void setClientVersionField(String clientVersion) {
		clientVersionField.setText(clientVersion);
	}

	/**
	 * Same mapping as in createCustomWidgets: any string other than NO selects YES; the argument
	 * must not be null, because equalsIgnoreCase is called on it.
	 */
	protected void setServerResponseChoices(String serverRspChoice) {
		if (serverRspChoice.equalsIgnoreCase("NO")) {
			serverResponseChoices.select(0);
		} else {
			serverResponseChoices.select(1);
		}
	}

	protected void setUpdateIpPortChoices(String updateIpPortChoice) {
		if (updateIpPortChoice.equalsIgnoreCase("NO")) {
			updateIpPortChoices.select(0);
		} else {
			updateIpPortChoices.select(1);
		}
	}

	
	/**
	 * These overrides return the saved DTCN values from the HOST, USERID and PORT keys, which are
	 * kept apart from the DTSP page's prefixed keys.
	 */
	@Override
	protected String getPortNumber() {
		return store.getString("com.ibm.pdt.debugtool.profile.PORT");
	}

	@Override
	protected String getHostName() {
		return store.getString("com.ibm.pdt.debugtool.profile.HOST");
	}

	@Override
	protected String getPassword() throws StorageException {
		// Reads the password that performOk saved and falls back to DtTags.PASSWORD_PREF_Default
		// when none is stored.
		return secureRoot.get("IBM Debug Tool DTCN", DtTags.PASSWORD_PREF_Default);
	}

	@Override
	protected String getUserId() {
		return store.getString("com.ibm.pdt.debugtool.profile.USERID");
	}
}
