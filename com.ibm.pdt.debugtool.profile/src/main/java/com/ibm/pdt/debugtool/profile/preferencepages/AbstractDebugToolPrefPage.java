/*
 * Base preference page that lays out host, port, user id and password fields, plus a Test
 * Connection button, in a three-column grid. Subclasses supply the stored values, any extra
 * widgets and a relative URL. Every edit re-runs validateFields, which sets the page message and
 * validity. The test button builds its target from the trimmed field text and picks its path by
 * the relative URL: one containing "dtcn" in any case sends an HTTPS GET with Basic credentials
 * and maps the status code to a message. Any other value tears down existing CommunicationProvider
 * state and opens a SocketIO through CommunicationProvider; both paths trace their steps and end
 * with a separator line.
 */
package com.ibm.pdt.debugtool.profile.preferencepages;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.TraceDtcn;
import com.ibm.pdt.debugtool.profile.TraceDtsp;
import com.ibm.pdt.debugtool.profile.util.Base64;
import com.ibm.pdt.debugtool.profile.util.CommunicationProvider;
import com.ibm.pdt.debugtool.profile.util.GridUtil;
import com.ibm.pdt.debugtool.profile.util.SocketIO;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractDebugToolPrefPage 
                       extends PreferencePage 
                       implements IWorkbenchPreferencePage
{
	public static final String COPY_RIGHT = 
		       " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS"
			  +" Copyright IBM Corp. 2010 All Rights Reserved."
			  +" US Government Users Restricted Rights - Use, duplication"   
			  +" or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Character limit applied to the user id field below.
	 */
	public static final int maxEightCharacters = 8;
	public static final int maxFourCharacters  = 4;

	//# NOTE: Input to the regular expression matcher must consist of a 
	//#       single line of text; multiple lines will not match.
	protected static final Pattern onlyNumbers = Pattern.compile("[0-9]*");
	
	/**
	 * Masks each typed password character in the password field.
	 */
	private static final char echo = '*';

	private Text hostNameField;
	private Text portNumberField;
	private Text userIdField;
	private Text passwordField;
	private Button testConn;

	//# Get a reference to the Plug-in store
	IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	//# Get a reference to the secure preference service
	ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();

	public void init(IWorkbench workbench) 
	{

	}

	@Override
	protected Control createContents(Composite parent) 
	{
		//# Create a composite with a three column layout 
		Composite composite = new Composite(parent, SWT.NONE);

		// Each row uses three columns: a label takes one and its field spans the other two. The
		// password row is the exception, where the field takes one column and the Test Connection
		// button fills the third.
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		composite.setLayoutData(GridUtil.createFill());

		setControl(parent);
				
		Label hostNameLabel = new Label(composite, SWT.NONE);
		hostNameLabel.setText("Host Name:");

		hostNameField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		hostNameField.setText(getHostName());
		hostNameField.setToolTipText("Qualified host name or IP address of the CICS HTTP (DTCN) or IBM Problem Determination Tools Common Components Server (DTSP).");//$NON-NLS-1$
		hostNameField.setLayoutData(GridUtil.createHorizontalFill(2)); // span 2 columns
		// Every keystroke re-validates, so the page message and validity follow the current text.
		// The listener is attached after the initial setText, so loading the stored value does not
		// run validation.
		hostNameField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateFields();
			}
		});

		Label portNumberLabel = new Label(composite, SWT.NONE);
		portNumberLabel.setText("Port Number:");

		portNumberField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		portNumberField.setText(getPortNumber());
		portNumberField.setToolTipText("Port number of CICS TCPIPSERVICE (DTCN) or IBM Problem Determination Tools Common Components Server (DTSP).");//$NON-NLS-1$
		portNumberField.setLayoutData(GridUtil.createHorizontalFill(2)); // span 2 columns
		portNumberField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateFields();
			}
		});

		Label userIdLabel = new Label(composite, SWT.NONE);
		userIdLabel.setText("User Id:");

		userIdField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		userIdField.setText(getUserId());
		userIdField.setToolTipText("TSO user ID of the profile owner.");//$NON-NLS-1$
		// Typing stops at eight characters, so no user id longer than that can reach validation or
		// the connection test.
		userIdField.setTextLimit(maxEightCharacters);
		userIdField.setLayoutData(GridUtil.createHorizontalFill(2)); // span 2 columns
		userIdField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateFields();
			}
		});

		Label passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText("Password:");

		passwordField = new Text(composite, SWT.BORDER | SWT.SINGLE);
		// If the secure store throws, the stack trace is printed and the password field simply
		// stays empty.
		try {
			passwordField.setText(getPassword());
		} catch (StorageException e1) {
			e1.printStackTrace();
		}
		passwordField.setEchoChar(echo);
		passwordField.setToolTipText("Password for the TSO user ID specified above.");//$NON-NLS-1$
		// No span here, which leaves the third column of this row for the Test Connection button
		// created next.
		passwordField.setLayoutData(GridUtil.createHorizontalFill());
		passwordField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateFields();
			}
		});
		
		testConn = new Button(composite, SWT.NONE);
		testConn.setText("&Test Connection");
		testConn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				URL url = null;
				HttpURLConnection connection = null; 
				
				// User id and password joined by a colon, the form HTTP Basic authentication
				// expects before it is Base64-encoded into the Authorization header.
				String userPassword = getUserIdField() + ":" + getPasswordField();
				String dirPath      = getRelativeURL();
				String uri          = "https://" + getHostNameField()  + ":" + getPortNumberField() + "/" + dirPath; 
				
				//# Check if this is for DTCN or DTSP: if dtcn then send an HTTP 
				//# request; if dtsp then send a socket request
				if ( dirPath.toLowerCase().contains("dtcn") )
				{
					//# Write a header to the DTCN trace file
					TraceDtcn.writeHeader();
					
					TraceDtcn.write("Test Connection button clicked -----");
					TraceDtcn.write("Request URI: " + uri);

					try 
					{
						url = new URL(uri);
					}
					catch (MalformedURLException urlE) {
						// A malformed URI marks the page invalid and returns before any connection
						// exists. The try/finally below is never entered, so no separator line is
						// traced.
						setMessage(urlE.getMessage(), ERROR);
						setValid(false);
						urlE.printStackTrace();
						return;
					}
					
					try
					{
						int serverHttpRc;
						
						// The cast holds for the https scheme because HttpsURLConnection extends
						// HttpURLConnection.
						connection = (HttpURLConnection) url.openConnection();  //http request
						
						connection.setRequestProperty ("Content-Type",
						"application/x-www-form-urlencoded");					
						connection.setRequestProperty ("Content-Language", "en-US");
						connection.setRequestProperty ("Authorization", "Basic " + Base64.basicEncoding(userPassword));
						connection.setDoOutput (true);					
						connection.setUseCaches (false);
						
						connection.setRequestMethod("GET");
						
						//# getResponseCode() issues the request
						serverHttpRc  = connection.getResponseCode(); // 404, 200, 401, 500
						String serverResponse = connection.getResponseMessage();
							
						TraceDtcn.write("Server response code = " + serverHttpRc);					
						TraceDtcn.write("Server response msg  = " + serverResponse);
						
						// Codes 400, 401 and 500 make the page invalid and show the server's
						// message, while 200 and 404 both count as success. Any other code, for
						// example 302, is shown as "302: " plus the server's message and leaves
						// the page valid.
						switch (serverHttpRc)
						{	
							case HttpURLConnection.HTTP_BAD_REQUEST:	// Bad request
								setMessage(serverResponse, ERROR);
								setValid(false);
								break;
								
							case HttpURLConnection.HTTP_OK:	// OK
								setMessage("Connection tested OK.", INFORMATION);
								setValid(true);
								break;
												
							case HttpURLConnection.HTTP_NOT_FOUND:	// No profile found: this is expected here
								setMessage("Connection tested OK.", INFORMATION);
								setValid(true);
								break;

							case HttpURLConnection.HTTP_UNAUTHORIZED:	// Not authorized
								setMessage(serverResponse, ERROR);
								setValid(false);
								break;
								
							case HttpURLConnection.HTTP_INTERNAL_ERROR:	// DTCN error
								setMessage(serverResponse, ERROR);
								setValid(false);
								break;
								
							default:	// Any other response code is reported as information
								setMessage( serverHttpRc + ": " + serverResponse, INFORMATION);
								setValid(true);
						}
					}
					catch (UnknownHostException uhe)
					{
						// UnknownHostException and ConnectException are both IOException
						// subclasses, so they must be caught before the general handler or the
						// compiler rejects them as unreachable.
						setMessage("Invalid host name: " + uhe.getMessage(), ERROR);
						setValid(false);
						uhe.printStackTrace();
					} 
					catch (ConnectException con)
					{
						setMessage("Connection refused: Invalid port number or host name.", ERROR);
						setValid(false);
						con.printStackTrace();		
					} 
					catch (IOException ioE) 
					{
						setMessage(ioE.getMessage(), ERROR);
						setValid(false);
						ioE.printStackTrace();
					}
					finally
					{
						// connection is still null if openConnection itself threw, so this guard
						// keeps the finally block from failing.
						if (connection != null) {
							//# Free resources
							connection.disconnect();
						}
						// Written on success and on every caught failure, marking the end of this
						// test in the trace.
						TraceDtcn.write("*************************************************");
					}
				}
				else
				{
					//# TCP/IP socket address
					try
					{
						TraceDtsp.write("Test Connection button clicked -----");
											
						//# Does a connection already exist?
						CommunicationProvider com = CommunicationProvider.detectCommunication();
							
						// Any earlier provider is torn down first, so the test uses a fresh
						// connection built from the values now in the fields. A live socket has
						// its service stopped; otherwise only the provider state is reset.
						if (com != null)
						{
							try 
							{
								if (CommunicationProvider.detectSocket() != null)
								{
									//# Yes-> Close the socket connection
									com.processStopService();
								}
								else
								{
									//# Clean up: change state to no Comm provider
									CommunicationProvider.resetConnection();
								}
							} catch (UnsupportedEncodingException e1) {
								// An encoding failure while stopping is only printed; the test
								// still goes on to create a new provider.
								e1.printStackTrace();
							}
						}

						//# Create a communication provider.
						CommunicationProvider comm = CommunicationProvider.getCommunicationProvider();

						if (comm == null) {
							TraceDtsp.write("CommunicationProvider is null.");
							setMessage("Test Connection Failed: No Communication Provider.", ERROR);
							setValid(false);
						}

						TraceDtsp.write("getSocketIO parameters are below.");
						TraceDtsp.write(" Host: " + getHostNameField());
						TraceDtsp.write(" Port: " + getPortNumberField());
						TraceDtsp.write(" UserId: " + getUserIdField());
						TraceDtsp.write(" Pattern: " + getRelativeURL());
							
						// The relative URL is passed as the last argument and traced above as
						// Pattern. The password is passed here but is not written to the trace.
						SocketIO socketIO =
							       CommunicationProvider.getSocketIO(
									   getHostNameField(),
									   getPortNumberField(),
									   getUserIdField(),
									   getPasswordField(),
									   getRelativeURL());

						if (socketIO == null)
						{
							TraceDtsp.write("Socket I/O Error or Debug Tool Provider Error. Verify the port number and Debug Tool classpath variables in IPVGSVRJ job on the host.");
							setMessage("Test Connection Failed: Socket I/O Error.", ERROR);
							setValid(false);
						}
						else
						{
							// An open socket is not enough; CommunicationProvider.isAuthenticated
							// must also report that the credentials were accepted.
							if (CommunicationProvider.isAuthenticated()) 
							{
								TraceDtsp.write("Connection was successful ---");
								setMessage("Connection tested OK.", INFORMATION);
								setValid(true);								
							}
							else
							{
								TraceDtsp.write("Test Connection Failed: Invalid (or expired) userid or password or IPVGSVRJ error.");
								setMessage("Test Failed: Invalid credentials - see DTSP trace file.", ERROR);
								// The provider state is reset after a failed login, so the next
								// test or request starts with no provider.
								setValid(false);
								
								//# Set the CommunicationProvider state to no Comm provider
								CommunicationProvider.resetConnection();
							}
						}
					}
					finally
					{
						// Runs whether the socket test passed, failed or threw, closing this
						// test's block in the trace.
						TraceDtsp.write("*************************************************");
					}
				}
			}
		});

		// Called after the standard rows and the button, so subclass widgets appear below them in
		// the same three-column composite.
		createCustomWidgets(composite);
		
		//# Return the result
		return parent;
	}

	/*
	 * This must be implemented by sub-classes to return the preference for
	 * hostname from the pre-defined store 
	 */
	abstract protected String getHostName();

	/*
	 * This must be implemented by sub-classes to return the preference for
	 * port number from the pre-defined store 
	 */
	abstract protected String getPortNumber();

	/*
	 * This must be implemented by sub-classes to return the preference for
	 * userID from the pre-defined store 
	 */
	abstract protected String getUserId();

	/*
	 * This must be implemented by sub-classes to return the preference for
	 * password from the pre-defined store 
	 */
	abstract protected String getPassword() throws StorageException;

	/**
	 * Receives the three-column composite, so each widget a subclass adds fills one grid cell
	 * unless it sets its own span.
	 */
	abstract protected void createCustomWidgets(Composite parent);

	/**
	 * This must be implemented by subclasses to return the relative URL used by
	 * the connection test. A relative URL containing "dtcn" selects the DTCN
	 * HTTP test; any other value selects the DTSP socket test.
	 * @return Relative URL of the debug tool preference page
	 */
	abstract protected String getRelativeURL();

	/**
	 * Checks host, user id, password, port and then numeric port, in that order, and reports only
	 * the first failure. It returns true and clears the message only when all checks pass. Values
	 * are trimmed first, so "  " counts as empty. For example, with a host set, an empty user id
	 * and port "abc", only "User id is required." is shown.
	 */
	protected boolean validateFields()
	{
		boolean result = false;
		
		if (getHostNameField().isEmpty()) 
		{
			setMessage("Host name is required.", ERROR);
			setValid(false);
		}
		else
		if (getUserIdField().isEmpty()) 
			{
			setMessage("User id is required.", ERROR);
			setValid(false);
		    }
		else
			if (getPasswordField().isEmpty()) 
			{
				setMessage("Password is required.", ERROR);
				setValid(false);
			}
			else
				if (getPortNumberField().isEmpty()) 
				{
					setMessage("Port number is required.", ERROR);
					setValid(false);
				}
				else 
				{
					// matches() requires the whole string to be digits: "8080" passes, "80 80" and
					// "-1" fail. The pattern also matches empty text, but that case is caught by
					// the check above. No range is checked, so "99999" passes.
					Matcher match = onlyNumbers.matcher(getPortNumberField());
				    if (!match.matches())
					{
						setMessage("Port number must be numeric.", ERROR);
						setValid(false);
				    }
					else
					{
						setMessage(null);
						setValid(true);
						result = true;
					}
				}
		return result;
	}
	
	@Override
	protected void performDefaults()
	{
		// Host and user id come from the store's default values and the password from
		// DtTags.PASSWORD_PREF_Default; the port field keeps its text. Each setText fires the
		// modify listeners, so validation runs again.
		hostNameField.setText(store.getDefaultString("com.ibm.pdt.debugtool.profile.HOST"));
		userIdField.setText(store.getDefaultString("com.ibm.pdt.debugtool.profile.USERID"));
		passwordField.setText(DtTags.PASSWORD_PREF_Default);

		super.performDefaults();
	}
	
	@Override
	public boolean performOk() 
	{		
		// Only delegates to the superclass; this class writes none of the field values to a store.
		return super.performOk();
	}
	
	/**
	 * The four getters trim their text, and both validation and the connection test read through
	 * them, so leading or trailing spaces never reach the checks, the URL or the socket call.
	 */
	protected String getHostNameField() {
		return hostNameField.getText().trim();
	}

	protected String getPortNumberField() {
		return portNumberField.getText().trim();
	}

	protected String getUserIdField() {
		return userIdField.getText().trim();
	}

	protected String getPasswordField() {
		return passwordField.getText().trim();
	}
	
	/**
	 * The four setters store the text as given without trimming, and each change fires the modify
	 * listener, which runs validateFields.
	 */
	protected void setHostNameField(String hostName) {
		hostNameField.setText(hostName);
	}

	protected void setPortNumberField(String portNumber) {
		portNumberField.setText(portNumber);
	}

	protected void setUserIdField(String userId) {
		userIdField.setText(userId);
	}

	protected void setPasswordField(String password) {
		passwordField.setText(password);
	}
}
