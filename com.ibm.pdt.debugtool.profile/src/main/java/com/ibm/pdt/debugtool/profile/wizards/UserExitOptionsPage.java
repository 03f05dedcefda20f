/*
 * Builds a wizard page where the user enters Debug Tool user exit options: a load module table,
 * IMS identifiers, test type and level, prompt, session type, address, port, command, preference
 * and EQAOPTS files, and extra Language Environment options. createControl must run first, because
 * every getter and setter reads or writes a widget it creates. When the session type changes, a
 * listener clears the address and locks the port for MFI or VTAM, keeping the last typed port in
 * _portNumber so it can be restored for TCP. Modify listeners on the address and port run
 * checkSessionAddressPortNumber, which sets the page's error message and completion flag. Getters
 * return trimmed widget text for the rest of the wizard to read.
 */
package com.ibm.pdt.debugtool.profile.wizards;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.util.LoadModuleData;
import com.ibm.pdt.debugtool.profile.util.LoadModuleTable;

import java.util.Collection;
import java.util.Vector;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class UserExitOptionsPage extends WizardPage {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS " + "Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, "
			+ "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final String EMPTYSTRING = new String();
	/**
	 * Character limits passed to setTextLimit on the text fields, so longer input cannot be typed.
	 */
	private static final int maxFourCharacters = 4;
	private static final int maxEightCharacters = 8;
	private static final int maxSixtyCharacters = 60;
	private static final int maxEightyCharacters = 80;
	/**
	 * Used with matches(), so the whole string must be digits: "8001" passes and "80a1" fails; the
	 * empty string would also match, but the caller tests for empty first.
	 */
	private static final Pattern onlyNumbers = Pattern.compile("[0-9]*");

	protected LoadModuleTable lmPgmTable;
	protected Text imsSubsystemIdText;
	protected Text imsTransactionIdText;
	protected Text promptLevelText;
	protected Text sessionAddressField;
	protected Text portNumberField;
	protected Text commandsFileField;
	protected Text preferenceFileField;
	protected Text eqaOptsFileField;
	protected Text otherLEOptionsField;

	protected Combo sessionTypeChoices;
	protected Combo testLevelChoices;
	protected Combo testTypeChoices;

	/**
	 * Address read from DtTags in createControl; reused when TCP is chosen again and by
	 * setDefaultSessionAddress.
	 */
	protected String workstationIP;
	/**
	 * Last non-empty port seen before switching to MFI or VTAM, so a TCP reselection restores it
	 * instead of the default.
	 */
	protected String _portNumber;

	/**
	 * Read when the page object is created; getEqaOptsFileText takes the user id prefix from it.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	protected UserExitOptionsPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Lays out a two-column grid: the load module and IMS groups span both columns, and every
	 * other row is a label followed by its input widget.
	 */
	public void createControl(final Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout gridLayout = new GridLayout(2, false);
        composite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gridData);

		setControl(composite);
        
        //GridLayout group for LMPGM Details
        Group lmPgmGroup = new Group(composite, SWT.NONE);
        lmPgmGroup.setLayout(new GridLayout(1, false));
        lmPgmGroup.setText("Load Modules (maximum 8)");
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        lmPgmGroup.setLayoutData(gridData);

		// The table starts with an empty list; setLoadModDetails fills it later.
		Vector<LoadModuleData> lmPgmData = new Vector<LoadModuleData>();
		lmPgmTable = new LoadModuleTable(lmPgmGroup, lmPgmData);

		//GridLayout group for IMS Details
		Group imsGroup = new Group(composite, SWT.NONE);
		imsGroup.setLayout(new GridLayout(2, false));
		imsGroup.setText("IMS User Exit only");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		imsGroup.setLayoutData(gridData);

		Label imsSubsystemIdLabel = new Label(imsGroup, SWT.NONE);
		imsSubsystemIdLabel.setText("IMS Subsystem ID:");
		imsSubsystemIdText = new Text(imsGroup, SWT.BORDER | SWT.SINGLE);
		imsSubsystemIdText.setText("");
		imsSubsystemIdText.setTextLimit(UserExitOptionsPage.maxFourCharacters);
		imsSubsystemIdText.setToolTipText("Optional: Subsystem identifier of the IMS region where you want " 
				+ "to debug your application.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		imsSubsystemIdText.setLayoutData(gridData);

		Label imsTransactionIdLabel = new Label(imsGroup, SWT.NONE);
		imsTransactionIdLabel.setText("IMS Transaction ID:                           ");
		imsTransactionIdText = new Text(imsGroup, SWT.BORDER | SWT.SINGLE);
		imsTransactionIdText.setText("");
		imsTransactionIdText.setTextLimit(UserExitOptionsPage.maxEightCharacters);
		imsTransactionIdText.setToolTipText("Optional: Transaction identifier of the application you want to debug.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		imsTransactionIdText.setLayoutData(gridData);
       
		// Test type: TEST or NOTEST
		Label testTypeLabel = new Label(composite, SWT.NONE);
		testTypeLabel.setText("Test Type:");
		testTypeChoices = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		testTypeChoices.setItems(new String[] { "TEST", "NOTEST"});
		// Each combo starts on its first item, so an untouched page reports TEST, ALL and TCP.
		testTypeChoices.select(0);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		testTypeChoices.setLayoutData(gridData);

	   // Test level: ALL, ERROR or NONE
		Label testLevelLabel = new Label(composite, SWT.NONE);
		testLevelLabel.setText("Test Level:");
		testLevelChoices = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		testLevelChoices.setItems(new String[] { "ALL", "ERROR","NONE" });
		testLevelChoices.select(0);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		testLevelChoices.setLayoutData(gridData);
	
		//Controls Debug Tool invocation immediately after Language Environment initialization. Debug Tool commands can also be specified but not in remote debug mode.
		Label promptLevelLabel = new Label(composite, SWT.NONE);
		promptLevelLabel.setText("Prompt:");
		promptLevelText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// Defaults to PROMPT; the limit allows commands of up to eighty characters here.
		promptLevelText.setText("PROMPT");
		promptLevelText.setTextLimit(UserExitOptionsPage.maxEightyCharacters);
		promptLevelText.setToolTipText("Controls Debug Tool invocation immediately after Language Environment initialization. " 
				+ "Debug Tool commands can also be specified but not in remote debug mode.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		promptLevelText.setLayoutData(gridData);

		// Select which type of session debugging: TCP for remote debug, MFI for foreground, VTAM for the Terminal Interface Manager.
		Label sessionTypeLabel = new Label(composite, SWT.NONE);
		sessionTypeLabel.setText("Session Type:");
		sessionTypeChoices = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		sessionTypeChoices.setItems(new String[] { "TCP", "MFI", "VTAM" });
		sessionTypeChoices.select(0);
		sessionTypeChoices.setToolTipText("Select TCP for remote debug, MFI for foreground or VTAM for Terminal Interface Manager.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		sessionTypeChoices.setLayoutData(gridData);

		// register event to gray out the port field when VTAM or MFI is selected
		sessionTypeChoices.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each setText below fires the fields' modify listeners, so validation runs again
				// after every switch.
				Combo sessionCombo = (Combo) e.getSource();
				if (sessionCombo.getText().trim().equalsIgnoreCase("MFI")) {
					sessionAddressField.setText(UserExitOptionsPage.EMPTYSTRING);
					// The port is saved before it is cleared; reversing these steps would lose
					// what the user typed. An empty port does not overwrite an earlier saved
					// value.
					if (!getPortNumberText().isEmpty())
						_portNumber = getPortNumberText();
					portNumberField.setText(UserExitOptionsPage.EMPTYSTRING);
					// Clearing the address means choosing VTAM leaves the page marked incomplete
					// with a session address error until an address is entered, while MFI accepts
					// the blank.
					portNumberField.setEditable(false);
				}
				else if (sessionCombo.getText().trim().equalsIgnoreCase("VTAM")) {
					sessionAddressField.setText(UserExitOptionsPage.EMPTYSTRING);
					if (!getPortNumberText().isEmpty())
						_portNumber = getPortNumberText();
					portNumberField.setText(UserExitOptionsPage.EMPTYSTRING);
					portNumberField.setEditable(false);
				}
				else {
					// TCP: restore the captured workstation address and the saved port, falling
					// back to DtTags.getCurrentPort() when none was saved; setPortNumber makes the
					// field editable again.
					sessionAddressField.setText(workstationIP);
					_portNumber = (_portNumber != null  &&  !_portNumber.isEmpty()) ? _portNumber : DtTags.getCurrentPort(); 
					setPortNumber(_portNumber);
				}				
			}
		});

		// Set the session address.
		Label sessionAddressLabel = new Label(composite, SWT.NONE);
		sessionAddressLabel.setText("Session Address or Terminal Id:");
		sessionAddressField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		sessionAddressField.setTextLimit(UserExitOptionsPage.maxSixtyCharacters);
		sessionAddressField.setToolTipText("For TCP, enter the IP address or hostname of the workstation. " 
				+ "For VTAM, enter the TIM userid. For MFI, enter the LU name or leave it blank.");
		// Captured once here and reused when the session type returns to TCP.
		workstationIP = DtTags.getCurrentIP();
		sessionAddressField.setText(workstationIP);				
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		sessionAddressField.setLayoutData(gridData);

		// install modify listener to check for both session address and port number
		sessionAddressField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkSessionAddressPortNumber();
			}
		});

		// Set the port number (for remote debugging only).
		Label portNumberLabel = new Label(composite, SWT.NONE);
		portNumberLabel.setText("Port:");
		portNumberField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// The port field shares the eight-character limit with the IMS transaction ID.
		portNumberField.setTextLimit(UserExitOptionsPage.maxEightCharacters);
		// Set before the listener is added, so the default port is not validated at creation.
		portNumberField.setText("8001");
		portNumberField.setToolTipText("Specify the TCP/IP port which is listening for debug sessions. Defaults to 8001 when left blank.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		portNumberField.setLayoutData(gridData);

		// install modify listener to check for both session address and port number
		portNumberField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkSessionAddressPortNumber();
			}
		});

		Label commandsFileLabel = new Label(composite, SWT.NONE);
		commandsFileLabel.setText("Commands File:");
		commandsFileField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// An asterisk is the initial value for the commands and preference files.
		commandsFileField.setText("*");
		commandsFileField.setTextLimit(UserExitOptionsPage.maxEightyCharacters);
		commandsFileField.setToolTipText("Specify a file containing Debug Tool commands. '*' or empty field indicates " 
				+ "no commands file.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		commandsFileField.setLayoutData(gridData);

		Label preferenceFileLabel = new Label(composite, SWT.NONE);
		preferenceFileLabel.setText("Preference File:");
		preferenceFileField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		preferenceFileField.setText("*");
		preferenceFileField.setTextLimit(UserExitOptionsPage.maxEightyCharacters);
		preferenceFileField.setToolTipText("Specify a file containing Debug Tool commands. '*' indicates no " 
				+ "preference file.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		preferenceFileField.setLayoutData(gridData);

		Label eqaOptsFileLabel = new Label(composite, SWT.NONE);
		eqaOptsFileLabel.setText("EQAOPTS File:");
		eqaOptsFileField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		eqaOptsFileField.setText(UserExitOptionsPage.EMPTYSTRING);
		eqaOptsFileField.setTextLimit(UserExitOptionsPage.maxEightyCharacters);
		eqaOptsFileField.setToolTipText("Specify a file containing EQAOPTS commands. The TSO user id is left-appended " 
				+ "if you omit the apostrophes. (blank) indicates no EQAOPTS file.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		eqaOptsFileField.setLayoutData(gridData);

		Label otherLEOptionsLabel = new Label(composite, SWT.NONE);
		otherLEOptionsLabel.setText("Other Language Environment Options:");
		otherLEOptionsField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		otherLEOptionsField.setText(UserExitOptionsPage.EMPTYSTRING);
		otherLEOptionsField.setTextLimit(UserExitOptionsPage.maxEightyCharacters);
		otherLEOptionsField.setToolTipText("Specify additional run-time options needed for the application.");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		otherLEOptionsField.setLayoutData(gridData);
	}

	// to enforce only numeric values for port number
	// to enforce value must exist for session address
	protected void checkSessionAddressPortNumber() {
		// Checks run in order and the first failure wins: with TCP or VTAM and a blank address the
		// page is incomplete; otherwise a non-blank port must be all digits; a blank port is
		// accepted. Example: TCP, address "host", port "80a1" gives the numeric error; port ""
		// completes the page.
		if (getClientIdText().isEmpty() && !getSessionTypeChoices().equalsIgnoreCase("MFI")) {
			setMessage("You must provide a value for session address.", WizardPage.ERROR);
			setPageComplete(false);						
		} else if (!getPortNumberText().isEmpty()) {
			if (!onlyNumbers.matcher(getPortNumberText()).matches()) {
				setMessage("Port number must be numeric.", WizardPage.ERROR);
				setPageComplete(false);
			} else {
				// Clearing the message with null removes any earlier error text from the page
				// header.
				setMessage(null);
				setPageComplete(true);
			}
		} else {
			setMessage(null);
			setPageComplete(true);
		}
	}

	/**
	 * Delegates to the table, so the rows reflect whatever the table widget holds now.
	 */
	public Collection<LoadModuleData> getLoadModDetails() {
		return lmPgmTable.getTableList();
	}

	public String getClientIdText() {
		// Validation reads this value, so leading or trailing spaces alone count as a blank
		// address.
		return sessionAddressField.getText().trim();
	}
	
	public String getPromptLevelText() {
		return promptLevelText.getText().trim();
	}

	public String getPortNumberText() {
		return portNumberField.getText().trim();
	}

	public String getCommandsFileText() {
		return commandsFileField.getText().trim();
	}

	public String getPreferenceFileText() {
		return preferenceFileField.getText().trim();
	}

	/**
	 * Turns the entered name into an uppercase file name: blank gives the empty string; a quoted
	 * name has its quotes removed; anything else gets the stored user id and a dot added in front.
	 * Example: 'ab.opts' becomes AB.OPTS, and ab.opts with user id xy becomes XY.AB.OPTS.
	 */
	public String getEqaOptsFileText() {
		if (eqaOptsFileField.getText().trim().isEmpty())
			return UserExitOptionsPage.EMPTYSTRING;
		// if the file has been quoted then return it uppercase without the quotes
		if (eqaOptsFileField.getText().trim().contains("'"))
			return eqaOptsFileField.getText().toUpperCase().trim().replaceAll("'", UserExitOptionsPage.EMPTYSTRING);
		// Reached only when there are no apostrophes, so a name holding both kinds of quote keeps
		// its double quotes.
		if (eqaOptsFileField.getText().trim().contains("\""))
			return eqaOptsFileField.getText().toUpperCase().trim().replaceAll("\"", UserExitOptionsPage.EMPTYSTRING);

		// unquoted names get the TSO userid prepended
		return store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID").toUpperCase() + "." +
				eqaOptsFileField.getText().toUpperCase().trim();
	}

	public String getOtherLEOptionsText() {
		return otherLEOptionsField.getText().trim();
	}

	public String getimsSubsystemIdText() {
		return imsSubsystemIdText.getText().trim();
	}

	public String getimsTransactionIdText() {
		return imsTransactionIdText.getText().trim();
	}

	public String getSessionTypeChoices() {
		return sessionTypeChoices.getText().trim();
	}

	public String getTestTypeChoices() {
		return testTypeChoices.getText().trim();
	}

	public String getTestLevelChoices() {
		return testLevelChoices.getText().trim();
	}

	public void setimsSubsystemId(String fimsId) {
		imsSubsystemIdText.setText(fimsId);
	}

	public void setimsTransactionId(String fimsTranId){
		imsTransactionIdText.setText(fimsTranId);
	}

	/**
	 * Hands the list to the table, which puts the rows on screen.
	 */
	public void setLoadModDetails(Vector<LoadModuleData> lmPData) {
		lmPgmTable.loadDataIntoTable(lmPData);
	}

	public void setPromptLevel(String fpromptLevel) {
		promptLevelText.setText(fpromptLevel);
	}

	/**
	 * Restores the address captured in createControl; like setClientId, this fires the modify
	 * listener and revalidates the page.
	 */
	public void setDefaultSessionAddress() {
		sessionAddressField.setText(workstationIP);
	}

	public void setClientId(String fclientId) {
		sessionAddressField.setText(fclientId);
	}

	/**
	 * Always leaves the field editable, which undoes the lock set for MFI or VTAM.
	 */
	public void setPortNumber(String fportNumber) {
		portNumberField.setEditable(true);
		portNumberField.setText(fportNumber);
	}

	/**
	 * Sets the text first, then applies the given edit state, so a caller can fill in a value and
	 * lock the field in one call.
	 */
	public void setPortNumber(String fportNumber, boolean editState) {
		portNumberField.setText(fportNumber);
		portNumberField.setEditable(editState);
	}

	public void setCommandsFile(String fcommandsFile) {
		commandsFileField.setText(fcommandsFile);
	}

	public void setPreferenceFile(String fpreferenceFile) {
		preferenceFileField.setText(fpreferenceFile);
	}

	public void setEqaOptsFile(String feqaOptsFile) {
		eqaOptsFileField.setText(feqaOptsFile);
	}

	public void setOtherLEOptions(String fotherLEOptions) {
		otherLEOptionsField.setText(fotherLEOptions);
	}

	/**
	 * Indexes follow the order given to setItems: for test type 0 is TEST and 1 is NOTEST; for
	 * test level 0 is ALL, 1 ERROR, 2 NONE; for session type 0 is TCP, 1 MFI, 2 VTAM.
	 */
	public void setTestTypeChoices(int testTypeIndex) {
		testTypeChoices.select(testTypeIndex);
	}

	public void setTestLevelChoices(int testLevelIndex) {
		testLevelChoices.select(testLevelIndex);
	}

	/**
	 * In SWT, calling select does not send a selection event, so the session-type listener does
	 * not run and the address and port fields keep their current text and edit state.
	 */
	public void setSessionTypeChoices(int sessionTypeIndex) {
		sessionTypeChoices.select(sessionTypeIndex);
	}
}
