/*
 * Collects the settings of a CICS debug profile on one wizard page: resources to debug, load
 * module and compile unit pairs, a commarea or container data pattern with its offset, a URM
 * debugging flag and a profile status. createControl builds every widget and wires each edit to
 * one of two validators. checkPgmLoadModTranId requires at least one resource and then hands off
 * to checkCommareaContainer, which settles the page message and completion flag. The getters read
 * trimmed widget text and the setters push values into the widgets, so both must only be called
 * after createControl has created the fields.
 */
package com.ibm.pdt.debugtool.profile.wizards;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.util.LoadModuleAndProgramsTable;
import com.ibm.pdt.debugtool.profile.util.LoadModuleProgramData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("unused")
public class DtcnMainPage extends WizardPage {

	static public final String COPY_RIGHT = " Licensed Materials - Property of Example Corp 5655-W45: Debug Tool for z/OS "
			+ "Copyright Example Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Initial text for the fields that start blank; the two offset fields start at "0" instead.
	 */
	private static final String EMPTYSTRING = new String();

	// Max number of characters allowed in each text/entry field
	private static final int maxFourCharacters = 4;
	private static final int maxEightCharacters = 8;
	private static final int maxSixteenCharacters = 16;
	private static final int maxSixtyCharacters = 60;
	
	/**
	 * Matches zero or more digits, so an empty offset passes while "12C" or "X'AC'" fails and
	 * keeps the page incomplete.
	 */
	private static final Pattern onlyNumbers = Pattern.compile("[0-9]*");

	/**
	 * All null until createControl runs; each getter and setter below dereferences one of these.
	 */
	Text transactionIdField, terminalIdField, userIdField, netNameField, clientIpField, 
		commareaOffsetField, commareaDataField, containerNameField, containerOffsetField, containerDataField; 
	
	Combo urmDebuggingChoices, profileStatusChoices;
	LoadModuleAndProgramsTable lmPgmTable;
	
	/**
	 * Recomputed from scratch on every checkCommareaContainer call, so they only reflect the
	 * fields as of the last check.
	 */
	boolean isCommareaEmpty, isContainerEmpty;
	
	/**
	 * Fetched from the plug-in activator when the page object is constructed, so the activator
	 * must already be running.
	 */
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	protected DtcnMainPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	
	}

	/**
	 * Builds a one-column layout holding, from top to bottom, the resources group, the commarea
	 * group, the container group, and the URM and status rows. No validation runs here, because
	 * each field's text is set before its listener is attached.
	 */
	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		composite.setLayout(gridLayout);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);

		composite.setLayoutData(gridData);

		// Hands the root composite to the wizard framework; the wizard shows whatever control is
		// registered here as this page.
		setControl(composite);
		
		Group debugResourcesGroup = new Group (composite, SWT.NONE);
		debugResourcesGroup.setLayout(new GridLayout(2, false));
		debugResourcesGroup.setText("Resources to debug");
		debugResourcesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label transactionIdLabel = new Label(debugResourcesGroup, SWT.NONE);
		transactionIdLabel.setText("Transaction Id:");
		
		transactionIdField = new Text(debugResourcesGroup, SWT.BORDER|SWT.SINGLE);
		// Setting text before adding the listener keeps the validator from firing while later
		// fields such as userIdField are still null.
		transactionIdField.setText(EMPTYSTRING);
		transactionIdField.setTextLimit(maxFourCharacters);
		transactionIdField.setToolTipText("A CICS transaction identifier that you want to debug.");
		transactionIdField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Any edit re-runs the full check, which calls the getters for every resource field and
		// the table.
		transactionIdField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				checkPgmLoadModTranId();
			}});

		Label terminalIdLabel = new Label(debugResourcesGroup, SWT.NONE);
		terminalIdLabel.setText("Terminal Id:");
		
		terminalIdField = new Text(debugResourcesGroup, SWT.BORDER|SWT.SINGLE);
		terminalIdField.setText(EMPTYSTRING);
		terminalIdField.setTextLimit(maxFourCharacters);
		terminalIdField.setToolTipText("The identifier of the CICS terminal where the application to be debugged will be executed.");
		terminalIdField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		terminalIdField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				checkPgmLoadModTranId();
			}});
		
		// Spans both columns of the resources grid, so the table sits on its own row between the
		// terminal id and the user id.
		Group lmPgmGroup = new Group (debugResourcesGroup, SWT.NONE);
		lmPgmGroup.setLayout(new GridLayout(1, false));
		lmPgmGroup.setText("Load Module and Compile Unit (maximum 8 pairs)");
		lmPgmGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The table starts with no rows; rows loaded later through setLmPgmDetails replace this
		// empty list.
		Vector <LoadModuleProgramData> lmPgmData = new Vector <LoadModuleProgramData>();
		lmPgmTable = new LoadModuleAndProgramsTable(lmPgmGroup, lmPgmData);
		// Revalidates when the table selection changes, which is the only table event this page
		// listens to.
		lmPgmTable.tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				checkPgmLoadModTranId();	
			}});

		Label userIdLabel = new Label(debugResourcesGroup, SWT.NONE);
		userIdLabel.setText("User Id:");
		
		userIdField = new Text(debugResourcesGroup, SWT.BORDER|SWT.SINGLE);
		userIdField.setText(EMPTYSTRING);
		userIdField.setTextLimit(maxEightCharacters);
		userIdField.setToolTipText("A CICS user identifier that you want to debug.");
		userIdField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		userIdField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				checkPgmLoadModTranId();
			}});

		Label netNameLabel = new Label(debugResourcesGroup, SWT.NONE);
		netNameLabel.setText("NetName:");
		
		netNameField = new Text(debugResourcesGroup, SWT.BORDER|SWT.SINGLE);
		netNameField.setText(EMPTYSTRING);
		netNameField.setTextLimit(maxEightCharacters);
		netNameField.setToolTipText("A CICS Netname that you want to debug.");
		netNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		netNameField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				checkPgmLoadModTranId();
			}});

		Label clientIpLabel = new Label(debugResourcesGroup, SWT.NONE);
		clientIpLabel.setText("IP Name/Address:");
		
		clientIpField = new Text(debugResourcesGroup, SWT.BORDER|SWT.SINGLE);
		clientIpField.setText(EMPTYSTRING);
		clientIpField.setTextLimit(maxSixtyCharacters);
		clientIpField.setToolTipText("The client IP Name or IP Address associated with a CICS application.");
		clientIpField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		clientIpField.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				checkPgmLoadModTranId();
			}});
		
		// Commarea and container are sibling groups in the top one-column layout, each with its
		// own two-column grid.
		Group commareaGroup = new Group (composite, SWT.NONE);
		commareaGroup.setLayout(new GridLayout(2, false));
		commareaGroup.setText("Commarea");
		commareaGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group containerGroup = new Group (composite, SWT.NONE);
		containerGroup.setLayout(new GridLayout(2, false));
		containerGroup.setText("Container");
		containerGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label commareaOffsetLabel = new Label(commareaGroup, SWT.NONE);
		// The trailing spaces widen this label and so the first column of this group's own grid.
		commareaOffsetLabel.setText("Offset:                ");
		
		commareaOffsetField = new Text(commareaGroup, SWT.BORDER|SWT.SINGLE);
		commareaOffsetField.setTextLimit(maxEightCharacters);
		// The default "0" passes the digits-only pattern and is set before the listener exists.
		commareaOffsetField.setText("0");
		commareaOffsetField.setToolTipText("The offset of data in a commarea passed to a program on invocation. It specifies the starting point of the commarea data to be pattern matched. Example X'AC'.");
		commareaOffsetField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Offset and data edits call only the commarea/container check, not the resource check.
		commareaOffsetField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkCommareaContainer();
			}});

		Label commareaDataLabel = new Label(commareaGroup, SWT.NONE);
		commareaDataLabel.setText("Data:");
		
		commareaDataField = new Text(commareaGroup, SWT.BORDER|SWT.SINGLE);
		commareaDataField.setText(EMPTYSTRING);
		commareaDataField.setToolTipText("A data pattern to be matched against a commarea passed to a program on invocation.");
		commareaDataField.setTextLimit(maxSixtyCharacters);
		commareaDataField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		commareaDataField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkCommareaContainer();
			}});

		Label containerNameLabel = new Label(containerGroup, SWT.NONE);
		containerNameLabel.setText("Name:                 ");
		
		containerNameField = new Text(containerGroup, SWT.BORDER|SWT.SINGLE);
		containerNameField.setText(EMPTYSTRING);
		containerNameField.setToolTipText("The name of a container within the current channel passed to a program on invocation. The container name is case sensitive.");
		containerNameField.setTextLimit(maxSixteenCharacters);
		containerNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		containerNameField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkCommareaContainer();
			}});

		Label containerOffsetLabel = new Label(containerGroup, SWT.NONE);
		containerOffsetLabel.setText("Offset:");
		
		containerOffsetField = new Text(containerGroup, SWT.BORDER|SWT.SINGLE);
		containerOffsetField.setTextLimit(maxEightCharacters);
		containerOffsetField.setText("0");
		containerOffsetField.setToolTipText("The offset of data in the named container passed to a program on invocation. Example X'12C'.");
		containerOffsetField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		containerOffsetField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkCommareaContainer();
			}});

		Label containerDataLabel = new Label(containerGroup, SWT.NONE);
		containerDataLabel.setText("Data:");
		
		containerDataField = new Text(containerGroup, SWT.BORDER|SWT.SINGLE);
		containerDataField.setText(EMPTYSTRING);
		containerDataField.setTextLimit(maxSixtyCharacters);
		containerDataField.setToolTipText("A data pattern to be matched against a container within the current channel passed to a program on invocation.");
		containerDataField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		containerDataField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkCommareaContainer();
			}});
		
		Composite urmComposite = new Composite(composite, SWT.NONE);
		urmComposite.setLayout(new GridLayout(2, false));
		urmComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label urmDebuggingLabel = new Label(urmComposite, SWT.NONE);
		urmDebuggingLabel.setText("URM Debugging:  ");
		
		// Read-only, so the text is always one of the listed items; index 0 is "NO" and index 1 is
		// "YES".
		urmDebuggingChoices = new Combo(urmComposite, SWT.DROP_DOWN|SWT.READ_ONLY);
		urmDebuggingChoices.setItems(new String [] {"NO", "YES"});
		urmDebuggingChoices.select(0);
		
		urmDebuggingChoices.setToolTipText("A flag that specifies whether to include the debugging of URMs as part of the debug session.");
		urmDebuggingChoices.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite profileStatusComposite = new Composite(composite, SWT.NONE);
		profileStatusComposite.setLayout(new GridLayout(2, false));
		profileStatusComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label profileStatusDebuggingLabel = new Label(profileStatusComposite, SWT.NONE);
		profileStatusDebuggingLabel.setText("Profile Status:      ");
		
		// Index 0 is "INACTIVE" and index 1 is "ACTIVE"; setProfileStatusChoices takes these same
		// indexes.
		profileStatusChoices = new Combo(profileStatusComposite, SWT.DROP_DOWN|SWT.READ_ONLY);
		profileStatusChoices.setItems(new String [] {"INACTIVE", "ACTIVE"});
		//Set the default value to ACTIVE
		profileStatusChoices.select(1);
		profileStatusChoices.setToolTipText("Status of the profile.");
		profileStatusChoices.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/**
	 * Errors out when every resource is blank. Otherwise it calls checkCommareaContainer, so page
	 * completion depends on both rules. Example: all text fields blank but one table row present
	 * gives lmPgmEmpty false, and the commarea/container check decides.
	 */
	protected void checkPgmLoadModTranId() {

		// If Transaction Id, userId, ClientIp, netname, pgm, loadmod are all empty show an error
		ArrayList <LoadModuleProgramData> lmPgmFields = (ArrayList <LoadModuleProgramData>)getLmPgmDetails();

		// True only when the table has no rows at all.
		boolean lmPgmEmpty = (lmPgmFields.size() > 0) ? false : true;
		
		// Each getter trims first, so a field holding only spaces counts as empty.
		if ((getTransactionIdText().isEmpty() && getTerminalIdText().isEmpty() && getclientIpText().isEmpty() &&
			 getUserIdText().isEmpty() && getnetNameText().isEmpty() && lmPgmEmpty)) {
			setMessage("You must provide a value for at least one of the following resources to debug: transaction, terminal id, load module, compile unit, userid, netname or client ip.", WizardPage.ERROR);
			setPageComplete(false);
		} else {
			// a Commarea and Container conflict or a bad offset still holds the page
			checkCommareaContainer();
		}
	}

	/**
	 * Reports only the first failing rule in this order: commarea and container both used, bad
	 * commarea offset, bad container offset. It never looks at the resource fields, so when called
	 * straight from a commarea or container listener it can complete the page without the resource
	 * rule being checked.
	 */
	protected void checkCommareaContainer() {
		
		//If both commarea data and container data are given show an error
		isCommareaEmpty = true;
		isContainerEmpty = true;
		// Only the data field marks the commarea as used; an offset by itself does not.
		if (!getCommareaDataText().isEmpty()){
			isCommareaEmpty=false;
		}
		// Either a container name or container data marks the container as used. Example: commarea
		// data "ABC" with container name "C1" trips the conflict error below, even with no
		// container data.
		if ((!getContainerNameText().isEmpty()) || (!getContainerDataText().isEmpty())){
			isContainerEmpty=false;
		}
		
		if ((isCommareaEmpty!=true) && (isContainerEmpty!=true)){
			// you cannot provide a Commarea and a Container for the same profile!
			setMessage("You can specify data in the Commarea or Container, but not both.", WizardPage.ERROR);
			setPageComplete(false);
		} else if (onlyNumbers.matcher(getCommareaOffsetText()).matches() == false){
			//this not a number!
			setMessage("Commarea Offset must be numeric.", WizardPage.ERROR);
			setPageComplete(false);
		} else if (onlyNumbers.matcher(getContainerOffsetText()).matches() == false){
			//this not a number!
			setMessage("Container Offset must be numeric.", WizardPage.ERROR);
			setPageComplete(false);
		} else {
			// Passing null clears any earlier error message before the page is marked complete.
			setMessage(null);
			setPageComplete(true);
		}

	}

	/**
	 * Trimmed and upper-cased, so " abc " is returned as "ABC".
	 */
	public String getTransactionIdText() {
		return transactionIdField.getText().trim().toUpperCase();
	}
	
	/**
	 * The only getter with a null guard: it returns null before createControl instead of throwing.
	 */
	public String getTerminalIdText() {
		if (terminalIdField != null) {
			return terminalIdField.getText().trim();
		}
		return null;
	}
	
	/**
	 * Returns the table's own collection as given by getTableList; checkPgmLoadModTranId relies on
	 * it being an ArrayList.
	 */
	public Collection<LoadModuleProgramData> getLmPgmDetails(){
		return lmPgmTable.getTableList();
	}
	
	/**
	 * Upper-cased like the transaction id; the netname and IP getters keep the case as typed.
	 */
	public String getUserIdText() {
		return userIdField.getText().trim().toUpperCase();
	}
	
	public String getnetNameText() {
		return netNameField.getText().trim();
	}
	
	public String getclientIpText() {
		return clientIpField.getText().trim();
	}

	public String getCommareaOffsetText() {
		return commareaOffsetField.getText().trim();
	}
	
	public String getCommareaDataText() {
		return commareaDataField.getText().trim();
	}
	
	public String getContainerNameText() {
		return containerNameField.getText().trim();
	}
	
	public String getContainerOffsetText() {
		return containerOffsetField.getText().trim();
	}
	
	public String getContainerDataText() {
		return containerDataField.getText().trim();
	}
	
	/**
	 * Returns the selected item text, "NO" or "YES", since the combo is read-only.
	 */
	public String getUrmDebuggingCombo() {
		return urmDebuggingChoices.getText().trim();
	}
	
	/**
	 * Returns "INACTIVE" or "ACTIVE", whichever item is selected.
	 */
	public String getProfileStatus() {
		return profileStatusChoices.getText().trim();
	}
	
	/**
	 * Text.setText fires a Modify event, so each text setter also re-runs this page's validation;
	 * a null argument makes SWT throw IllegalArgumentException.
	 */
	public void setTransactionId(String transactionId) {
		transactionIdField.setText(transactionId);
	}
	
	public void setTerminalId(String terminalId) {
		terminalIdField.setText(terminalId);
	}

	/**
	 * Fills the table through loadDataIntoTable, which fires no text Modify event, so no
	 * validation runs from this call.
	 */
	public void setLmPgmDetails(Vector<LoadModuleProgramData> lmPData){
		lmPgmTable.loadDataIntoTable(lmPData);
	}

	public void setUserId(String userId) {
		userIdField.setText(userId);
	}
	
	public void setNetName(String netName) {
		netNameField.setText(netName);
	}
	
	public void setClientIp(String clientIp) {
		clientIpField.setText(clientIp);
	}

	/**
	 * Any string is accepted here; a non-digit value only surfaces as the "must be numeric" error
	 * raised by the triggered check.
	 */
	public void setCommareaOffset(String commareaOffset) {
		commareaOffsetField.setText(commareaOffset);
	}
	
	public void setCommareaData(String commareaData) {
		commareaDataField.setText(commareaData);
	}
	
	public void setContainerName(String containerName) {
		containerNameField.setText(containerName);
	}
	
	public void setContainerOffset(String containerOffset) {
		containerOffsetField.setText(containerOffset);
	}
	
	public void setContainerData(String containerData) {
		containerDataField.setText(containerData);
	}
	
	/**
	 * Combo.select ignores an index that is out of range, leaving the current choice in place; 0
	 * selects "NO" and 1 selects "YES".
	 */
	public void setUrmDebuggingCombo(int urmDebugIndex) {
		urmDebuggingChoices.select(urmDebugIndex);
	}
	
	/**
	 * As with the URM combo, selecting does not fire a Modify event, so the page message and
	 * completion stay unchanged.
	 */
	public void setProfileStatusChoices(int profileStatusIndex) {
		profileStatusChoices.select(profileStatusIndex);
	}
}
