/*
 * Builds a wizard page that collects the startup options for a debug session: test type and level,
 * prompt text, session type with its address and port, commands, preference and EQAOPTS files, and
 * other run-time options. createControl must run before any getter or setter, because every widget
 * field, and workstationIP, is assigned there and is null until then. Edits to the address and
 * port fields, including edits made by the session type listener, all go through
 * checkSessionAddressPortNumber, which sets the error message and the page-complete flag. The
 * session type listener shares workstationIP and _portNumber, so a port typed under TCP is kept
 * while MFI blanks and locks the field, and it comes back on return to TCP. Getters hand callers
 * trimmed widget text.
 */
package com.ibm.pdt.debugtool.profile.wizards;

import com.ibm.pdt.debugtool.profile.DtTags;

import java.util.regex.Pattern;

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
import org.eclipse.swt.widgets.Text;

public class DtcnOptionsPage extends WizardPage
{

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	private static final String EMPTYSTRING = new String();
	/**
	 * Text limits applied in createControl; 8 is also halved to give the 4-character terminal id
	 * limit in checkSessionAddressPortNumber.
	 */
	private final static int maxEightCharacters = 8;
	private final static int maxSixtyCharacters = 60;
	private final static int maxEightyCharacters = 80;
	/**
	 * With matches() the whole string must be ASCII digits, so "8001" passes and "80a1" fails; the
	 * empty string would also match, but an empty port never reaches this check.
	 */
	private final static Pattern onlyNumbers = Pattern.compile("[0-9]*"); //$NON-NLS-1$

    protected Text   promptLevelText;
    protected Text   sessionAddressField;
    protected Text   portNumberField;
    protected Text   commandsFileField;
    protected Text   preferenceFileField;
    protected Text   eqaOptsFileField;
    protected Text   otherLEOptionsField;
	protected Combo  sessionTypeChoices;
	protected Combo  testLevelChoices;
	protected Combo  testTypeChoices;
	/**
	 * Filled from DtTags.getCurrentIP() in createControl and written back into the address field
	 * when TCP is reselected or setDefaultSessionAddress is called.
	 */
	protected String workstationIP;
	/**
	 * Last non-empty port saved when the session type leaves TCP; null until the first such
	 * switch.
	 */
	protected String _portNumber;    

	protected DtcnOptionsPage(String pageName, String title,
			ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }

    public void createControl(Composite parent) 
    {

        Composite  composite       = new Composite(parent, SWT.NONE);
    	// Two columns, so each label lands in column one and its widget in column two, in creation
    	// order.
    	GridLayout gridLayout      = new GridLayout(2, false);
    	composite.setLayout(gridLayout);
    	composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.setControl(composite);
        
        Label testTypeLabel = new Label(composite, SWT.NONE);
        testTypeLabel.setText("Test Type:");

        // Read-only combos preselect index 0; the index-based setters below count from this item
        // order.
        testTypeChoices = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        testTypeChoices.setItems(new String[] {"TEST", "NOTEST"});
        testTypeChoices.select(0);
        testTypeChoices.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label testLevelLabel = new Label(composite, SWT.NONE);
        testLevelLabel.setText("Test Level:");

        testLevelChoices = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        testLevelChoices.setItems(new String[] {"ALL", "ERROR", "NONE"});
        testLevelChoices.select(0);
        testLevelChoices.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label promptLevelLabel = new Label(composite, SWT.NONE);
        promptLevelLabel.setText("Prompt:");

        promptLevelText = new Text(composite, SWT.BORDER | SWT.SINGLE);
        promptLevelText.setText("PROMPT");
        promptLevelText.setTextLimit(maxEightyCharacters);
        promptLevelText.setToolTipText("Controls Debug Tool invocation immediately " +
        							   "after Language Environment initialization. Debug Tool " +
        		                       "commands can also be specified but not in remote debug mode.");
        promptLevelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label sessionTypeLabel = new Label(composite, SWT.NONE);
        sessionTypeLabel.setText("Session Type:");

        sessionTypeChoices = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        sessionTypeChoices.setItems(new String[] {"TCP", "MFI"});
        sessionTypeChoices.select(0);
        sessionTypeChoices.setToolTipText("Select TCP for remote debug mode or MFI for full-screen mode.");
        sessionTypeChoices.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        sessionTypeChoices.addSelectionListener(new SelectionAdapter() {       	
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		Combo combo = (Combo)e.getSource();
        		// The combo text already holds the new selection when this runs.
        		if (combo.getText().trim().equalsIgnoreCase("MFI")) {
        			// Clearing the address fires the address modify listener; with MFI now
        			// selected the empty id gives the terminal id error and leaves the page
        			// incomplete until one is typed.
        			sessionAddressField.setText(EMPTYSTRING);
        			// Saved only when non-empty, so reselecting MFI while the port is already
        			// blank keeps the earlier saved port.
        			if (!getPortNumberText().isEmpty())
        				_portNumber = getPortNumberText();
        			portNumberField.setText(EMPTYSTRING);
        			// Locked so no port can be typed in this mode; setPortNumber(String) unlocks
        			// it again.
        			portNumberField.setEditable(false);
        		}
        		else if (combo.getText().trim().equalsIgnoreCase("VTAM")) {
        			sessionAddressField.setText(EMPTYSTRING);
        			if (!getPortNumberText().isEmpty())
        				_portNumber = getPortNumberText();
        			portNumberField.setText(EMPTYSTRING);
        			portNumberField.setEditable(false);        			
        		}
        		else { // assume TCP
        			// Restoring the address fires validation again, which clears any terminal id
        			// error left from MFI.
        			sessionAddressField.setText(workstationIP);
        			// Example: port 9000 saved on the switch to MFI comes back as "9000"; with
        			// nothing saved the value from DtTags.getCurrentPort() is used.
        			_portNumber = (_portNumber != null && !_portNumber.isEmpty()) ? _portNumber : DtTags.getCurrentPort();
        			// The one-argument setPortNumber makes the field editable before writing the
        			// text.
        			setPortNumber(_portNumber);
        		}
        	}
        });

        Label sessionAddressLabel = new Label(composite, SWT.NONE);
        sessionAddressLabel.setText("Session Address or Terminal Id:");

        sessionAddressField = new Text( composite, SWT.BORDER | SWT.SINGLE);
        sessionAddressField.setTextLimit(maxSixtyCharacters);
        sessionAddressField.setToolTipText(
        		"For TCP, enter the IP address or hostname of the workstation. "     +
        		"For MFI, enter the CICS 3270 terminal id.");
        // The listener is attached only after this first setText, so the initial fill runs no
        // validation and the page opens with no message.
        workstationIP = DtTags.getCurrentIP();
        sessionAddressField.setText(workstationIP);
        sessionAddressField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        sessionAddressField.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e)
        	{
            	checkSessionAddressPortNumber();
        	}
        });

        Label portNumberLabel  = new Label      (composite, SWT.NONE);
	    portNumberLabel.setText("Port:");

        portNumberField = new Text (composite, SWT.BORDER | SWT.SINGLE);
        // Caps the port text at 8 characters; the content itself is checked in
        // checkSessionAddressPortNumber.
        portNumberField.setTextLimit(maxEightCharacters);
        portNumberField.setText("8001");
        portNumberField.setToolTipText("Specify the TCP/IP port which is listening for debug sessions. " +
        							   "Defaults to 8001 when left blank.");
        portNumberField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Port edits use the same check, since any port error depends on the address also being
        // valid.
        portNumberField.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e)
        	{
            	checkSessionAddressPortNumber();
        	}
        });

	    Label commandsFileLabel  = new Label      (composite, SWT.NONE);
	    commandsFileLabel.setText("Commands File:");

        commandsFileField = new Text (composite, SWT.BORDER | SWT.SINGLE);
        commandsFileField.setText("*");
        commandsFileField.setTextLimit(maxEightyCharacters);
        commandsFileField.setToolTipText(
        		"Specify a file containing Debug Tool commands. '*' or empty field indicates no commands file.");
        commandsFileField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	    Label preferenceFileLabel  = new Label      (composite, SWT.NONE);
	    preferenceFileLabel.setText("Preference File:");

        preferenceFileField = new Text (composite, SWT.BORDER | SWT.SINGLE);
        preferenceFileField.setText("*");
        preferenceFileField.setTextLimit(maxEightyCharacters);
        preferenceFileField.setToolTipText(
        		"Specify a file containing Debug Tool commands. '*' indicates no preference file.");
        preferenceFileField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	    Label eqaOptsFileLabel   = new Label      (composite, SWT.NONE);
	    eqaOptsFileLabel.setText("EQAOPTS File:");

        eqaOptsFileField  = new Text (composite, SWT.BORDER | SWT.SINGLE);
        eqaOptsFileField.setText(EMPTYSTRING);
        eqaOptsFileField.setTextLimit(maxEightyCharacters);
        eqaOptsFileField.setToolTipText(
        		"Specify a file containing EQAOPTS commands. (blank) indicates no EQAOPTS file.");
        eqaOptsFileField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	    Label otherLEOptionsLabel   = new Label      (composite, SWT.NONE);
	    otherLEOptionsLabel.setText("Other Language Environment Options:");

        otherLEOptionsField = new Text (composite, SWT.BORDER | SWT.SINGLE);
        otherLEOptionsField.setText(EMPTYSTRING);
        otherLEOptionsField.setTextLimit(maxEightyCharacters);
        otherLEOptionsField.setToolTipText(
        		"Specify additional run-time options needed for the application.");
        otherLEOptionsField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    } // createControl

    
    /**
     * Checks run in order and the first failure sets the message: empty address, then an MFI id
     * over 4 characters, then a non-numeric port. Examples: MFI with "TERM01" (6 > 4) fails on
     * length; TCP with "host" and port "80x" fails as non-numeric; TCP with "host" and an empty
     * port completes the page.
     */
    protected void checkSessionAddressPortNumber() 
    {
    	// Validates the session address (or terminal id) and the port number.
    	if (getClientIdText().isEmpty()) {
			if (getSessionTypeChoices().equalsIgnoreCase("TCP")) setMessage("You must provide a value for session address.", WizardPage.ERROR);
			else setMessage("You must provide a value for terminal id.", WizardPage.ERROR);
    		setPageComplete(false);
    	}
    	else if (getSessionTypeChoices().equalsIgnoreCase("MFI") && getClientIdText().length() > maxEightCharacters/2) {
    		setMessage("Session address length greater than 4.", WizardPage.ERROR);
    		setPageComplete(false);
    	} else if (!getPortNumberText().isEmpty()) {
    		if (!onlyNumbers.matcher(getPortNumberText()).matches()) {
    			setMessage("Port number must be numeric.", WizardPage.ERROR);
    			setPageComplete(false);
    		} else {
    			setMessage(null);
    			setPageComplete(true);
    		}
    	} else {
    		setMessage(null);
    		setPageComplete(true);
    	}
    }
    
    public String getClientIdText()
    {
        return sessionAddressField.getText().trim();
    }

    public String getPromptLevelText()
    {
        return promptLevelText.getText().trim();
    }

    public String getPortNumberText()
    {
        return portNumberField.getText().trim();
    }

    public String getCommandsFileText()
    {
        return commandsFileField.getText().trim();
    }

    public String getPreferenceFileText()
    {
        return preferenceFileField.getText().trim();
    }

    public String getEqaOptsFileText()
    {
        // Upper-cased as well as trimmed, unlike the other text getters.
        return eqaOptsFileField.getText().trim().toUpperCase();
    }

    public String getOtherLEOptionsText()
    {
        return otherLEOptionsField.getText().trim();
    }

    public String getSessionTypeChoices()
    {
        return sessionTypeChoices.getText().trim();
    }

    public String getTestTypeChoices()
    {
        return testTypeChoices.getText().trim();
    }

    public String getTestLevelChoices()
    {
        return testLevelChoices.getText().trim();
    }

    public void setPromptLevel(String fpromptLevel)
    {
    	this.promptLevelText.setText(fpromptLevel);
    } // setPromptLevel

    public void setDefaultSessionAddress()
    {
    	// Uses the value read in createControl, not a fresh lookup.
    	this.sessionAddressField.setText(workstationIP);
    }

    public void setClientId(String fclientId)
    {
    	this.sessionAddressField.setText(fclientId);
    } // setClientId

    /**
     * Always unlocks the field first, undoing the lock set for MFI.
     */
    public void setPortNumber(String fportNumber)
    {
    	this.portNumberField.setEditable(true);
    	this.portNumberField.setText(fportNumber);
    } // setPortNumber

    /**
     * Sets the text before applying editState, so a locked field can still be given a value.
     */
    public void setPortNumber(String fportNumber, boolean editState)
    {
    	this.portNumberField.setText(fportNumber);
    	this.portNumberField.setEditable(editState);
    } // setPortNumber

    public void setCommandsFile(String fcommandsFile)
    {
        this.commandsFileField.setText(fcommandsFile);
    } // setCommandsFile
      
    public void setPreferenceFile(String fpreferenceFile)
    {
    	this.preferenceFileField.setText(fpreferenceFile);
    } // setPreferenceFile

    public void setEqaOptsFile(String feqaoptsFile)
    {
    	this.eqaOptsFileField.setText(feqaoptsFile);
    } // setEqaOptsFile

    public void setOtherLEOptions(String fotherLEOptions)
    {
    	this.otherLEOptionsField.setText(fotherLEOptions);
    } // setOtherLEOptions
    
    /**
     * SWT Combo.select ignores an out-of-range index and fires no selection event.
     */
    public void setTestTypeChoices(int testTypeIndex)
    {
    	this.testTypeChoices.select(testTypeIndex);
    } // setTestTypeChoices

    public void setTestLevelChoices(int testLevelIndex)
    {
    	this.testLevelChoices.select(testLevelIndex);
    } // setTestLevelChoices

    /**
     * Index 0 is TCP and 1 is MFI; since select fires no selection event, the address and port
     * fields are not adjusted here.
     */
    public void setSessionTypeChoices(int sessionTypeIndex)
    {
    	this.sessionTypeChoices.select(sessionTypeIndex);
    } // setSessionTypeChoices

}
