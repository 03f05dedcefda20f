package com.ibm.pdt.debugtool.profile.util;

import com.ibm.pdt.debugtool.profile.Activator;
import com.ibm.pdt.debugtool.profile.DtTags;
import com.ibm.pdt.debugtool.profile.TraceDtsp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This is a singleton class and there can be only one instance of this class
 * at any one time. This class is responsible for setting up connections with the 
 * host via DTSP(Service Provider) and maintaining it.
 * 
 */
public class CommunicationProvider {

    public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * These are shared by all callers and are read again on every getSocketIO() call.
     */
    static IPreferenceStore store = Activator.getDefault().getPreferenceStore();
    static ISecurePreferences secureRoot = SecurePreferencesFactory.getDefault();
    
    private String qualifiedDatasetName = new String();
    
    /**
     * Matches only patterns made wholly of letters, including the empty string. It selects which
     * replacement regex establishConnection applies.
     */
    private static final Pattern userId_Pattern=Pattern.compile("[a-z]*",Pattern.CASE_INSENSITIVE);
    
    private static CommunicationProvider communicationProvider = null;
    /**
     * All connection state is static. There is one socket per JVM, and host and credentials hold
     * whatever the latest getSocketIO call supplied.
     */
    private static SocketIO socketIO = null;
    private static boolean repositoryExisting = false;
    private static boolean correctUserIdCredentials = true;
    
    // Host info: these will be set from within the getSocketIO method.
    private static String host = null;
    private static int port = 0;
    private static String userId = null;
    private static String password = null;
    private static String profilePattern = null;
    private static String dtEngineVersion = new String();

    /**
     * Constructor intentionally made private. User shall not call constructor.
     * CommunicationProvider is a Singleton!
     * 
     */
    private CommunicationProvider() {}
    
    /**
     * Use it to get handler of the only instance of CommunicationProvider.
     * Create a new one if no instantance found.
     * 
     * @return reference of the only CommProvider instance.
     */
    public synchronized static CommunicationProvider getCommunicationProvider() {
        if (communicationProvider == null)
            communicationProvider = new CommunicationProvider();
        return communicationProvider;
    }
    
    /**
     * Use it to see if there has been instance of CommunicationProvider created.
     * This is NOT used to create instance itself.
     * 
     * @return reference of the CommProvider instance.
     */
    public synchronized static CommunicationProvider detectCommunication() {
        return communicationProvider;
    }
    
    /**
     * Use it to see if there has been socket connected with host.
     * This is NOT used to create instance itself.
     * 
     * @return reference of host socket.
     */
    public synchronized static SocketIO detectSocket() {
        return socketIO;
    }

    /**
     * Use it to get the host socket connection. Create one if not there. 
     * 
     * @return reference to host socket connection.
     */
    public synchronized static SocketIO getSocketIO() {
       
        // Acquire preferences we will need to set up connection...
        host = store.getString("com.ibm.pdt.debugtool.profile.DTSPHOST");
        // Integer.parseInt throws NumberFormatException for an empty or non-numeric stored port,
        // before any connection is attempted.
        port = Integer.parseInt(store.getString("com.ibm.pdt.debugtool.profile.DTSPPORT"));
        userId = store.getString("com.ibm.pdt.debugtool.profile.DTSPUSERID");
        try {
			// If secure storage fails, password keeps its previous value, which is null on the
			// first call.
			password = secureRoot.get("IBM Debug Tool DTSP", DtTags.PASSWORD_PREF_Default);
		} catch (StorageException e) {
			e.printStackTrace();
		}
        profilePattern = store.getString("com.ibm.pdt.debugtool.profile.USEREXIT");
        
        // An existing socket is returned as it is. New host, port or credentials only take effect
        // after resetConnection has cleared socketIO.
        if (socketIO == null)
            getCommunicationProvider().establishConnection();

        return socketIO;
    }

    /**
     * Use it to get the host socket connection.
     * 
     * @param _host server name defined in preference page.
     * @param _port server port defined in preference page.
     * @param _userId specified user id.
     * @param _password password for the user id.
     * @param _profilePattern profile data set name pattern.
     * @return reference to host socket connection.
     */
    public synchronized static SocketIO getSocketIO(String _host, String _port, String _userId, String _password, String _profilePattern){
    	
    	host = _host;
        port = Integer.parseInt(_port);
        userId = _userId;
        password = _password;
        profilePattern = _profilePattern;
        
        if (socketIO == null)
            getCommunicationProvider().establishConnection();
            
        return socketIO;
    }
    
    /** 
     * Cloning of this class is not allowed.
     * Instead, user should use getCommunicationProvider method.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * The pattern is upper-cased before substitution, so the token matches in any case. The user
     * id is inserted exactly as given, and quoteReplacement keeps '$' or '\' in it literal. For
     * example, "&userid.DT.PROF" with "abc" gives "abc.DT.PROF".
     */
    public synchronized void establishConnection() {
        // Substitute the user id into the upper-cased profile pattern to get the data set name.
        if (userId_Pattern.matcher(profilePattern).matches())
            qualifiedDatasetName = profilePattern.toUpperCase().replaceAll("&USERID*", Matcher.quoteReplacement(userId));
        else qualifiedDatasetName = profilePattern.toUpperCase().replaceAll("&USERID", Matcher.quoteReplacement(userId));
       
        setupConnection();
    }
    
    /**
     * Forms a socket connection to server using the stored host info.
     * If errors happen during setting up connection, resetConnection() will be called to
     * throw away previous CommunicationProvider and SocketIO instances. 
     * On success of starting the service, processStartService is called, which
     * also checks for repository existence.
     */
    private synchronized void setupConnection() {
        try{
            ConnectionDetails details = new ConnectionDetails(host, qualifiedDatasetName, port, userId, password);

            // This must run before SSLSocketFactory.getDefault(). The default SSL context reads
            // the javax.net.ssl trust-store properties only when it is first created.
            setupSSLProperties();
            
            SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();
            Socket socket = sf.createSocket(details.getHostName(), details.getPortNumber());
            
            // create SocketIO instance, and write the user id / password for authentication
            socketIO = new SocketIO(socket);
            
            Message authMsg = new Message();
            // Credentials are sent as "user:password" in the platform default charset.
            byte b[] = (details.getUserName()+":"+details.getPassword()).getBytes();
            authMsg.setData(Message.AUTHENTICATE_MSG,b,0,b.length,Message.PROTOCOL_VERSION,false); // authentication request
            socketIO.writeMessage(authMsg);
            // An authentication failure is only traced. The service request is still sent, and its
            // reply decides whether the connection stays open.
            Message reply = socketIO.readMessage();
            
            // Message type 1 means success
            if(reply.getType() != Message.RESPONSE_SUCCESS_MSG)
        	    TraceDtsp.write("CommunicationProvider.AuthErrMsg: " + reply.getType());
            
            // send remote service request
            Message serviceRequest = new Message();
            // The same service name is the payload for start, stop and version query.
            b = "com.ibm.pdtools.debug.DebugToolProvider".getBytes();
            serviceRequest.setData(Message.START_SERVICE_MSG,b,0,b.length,Message.PROTOCOL_VERSION,false);
            socketIO.writeMessage(serviceRequest);
            
            Message serviceResp = socketIO.readMessage();
            // Message type 1 means success
            if(serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG){
        	    processStartService();
            }else{
        	    // Host text replies are decoded as EBCDIC code page 037.
        	    String s = new String (serviceResp.getData(),"cp037");
        	    TraceDtsp.write("CommunicationProvider ServiceStartErrMsg: " + s);
        	    
        	    // reset instances attributes.
        	    resetConnection();
            }
        }catch(Exception e){

    	    // Trouble establishing connection, throw everything away and start over
    	    resetConnection();
    	    // After any failure, socketIO is cleared through resetConnection, so the next
    	    // getSocketIO call starts a new connection.
    	    TraceDtsp.write("CommProvider server message: " +
    	    		e.getMessage());
        }
    }

    /**
     * Process response to Start Service message, get the engine version, then check for repository existence.
     * 
     * @throws UnsupportedEncodingException
     */
    private synchronized void processStartService()throws UnsupportedEncodingException{
    	// A start reply is followed by two more messages: an acknowledgement, then a
    	// GENERIC_SERVICE_MSG.
    	String serverResponse = new String();
    	
    	Message ackMsg = socketIO.readMessage();
        // On a failed acknowledgement this returns at once. The socket stays open, and the version
        // and repository checks are skipped.
        if( ackMsg.getType() != Message.RESPONSE_SUCCESS_MSG ){
            // some sort of error
            String msg = new String(ackMsg.getData(),"cp037");
            serverResponse = "Failed to invoke service [" + msg + "].";
            TraceDtsp.write(serverResponse);
            
            // Flag an authentication issue so it can be reported to the user.
            if(msg.contains("Failed to set user ID"))
            	correctUserIdCredentials = false;
            return;
        }

        Message serviceMsg = socketIO.readMessage();
        if( serviceMsg.getType() != Message.GENERIC_SERVICE_MSG ){
            // some sort of error
            String msg = new String(serviceMsg.getData(),"cp037");
            serverResponse = "Service Provider Error: [" + msg + "]";
            TraceDtsp.write(serverResponse);
        }else{
            correctUserIdCredentials = true;
            String msg = new String(serviceMsg.getData(),"cp037");
            TraceDtsp.write("Start Service successful. The message was: " + msg);
            // The engine version is queried only when the service message arrived. The repository
            // check below runs in both cases.
            getEngineVersion();
        }
        
        checkRepositoryExistence();
    }
    
    /**
     * Sends Stop Service to host and resets the connection when the
     * request succeeds or no response is received.
     * 
     * @throws UnsupportedEncodingException
     */
    public synchronized void processStopService() throws UnsupportedEncodingException{
        // Sends DT_TERMINATE. The connection is reset on success or on a null reply. On an error
        // reply the socket is left open.
        TraceDtsp.write("Stopping Debug Tool Handler Service.");
        Message stopRequest = new Message();
        byte[] b = "com.ibm.pdtools.debug.DebugToolProvider".getBytes();
        stopRequest.setData(Message.DT_TERMINATE, b, 0, b.length, Message.PROTOCOL_VERSION, false);
        socketIO.writeMessage(stopRequest);
        Message serviceResp = socketIO.readMessage();

        if (serviceResp != null) {
            String msg = new String(serviceResp.getData(), "cp037");
            if (serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG) {
                TraceDtsp.write("DTSP StopService request worked fine. ------");
                resetConnection();
            } else {
                TraceDtsp.write("DTSP_StopService Message type is: " + serviceResp.getType());
                TraceDtsp.write("DTSP_StopService Error: " + msg);
            }
        } else {
            resetConnection();
        }
        
    }

    /**
     * Closes the socket connection if there is one and discards the
     * CommunicationProvider instance.
     */
    public static synchronized void resetConnection(){
    	// The socket is closed only when both are non-null. The singleton is always discarded.
    	if(communicationProvider != null && socketIO != null) {
    		socketIO.closeConnection();
    		socketIO = null;
    		TraceDtsp.write("Socket closed after checking that both CommProvider and SocketIO were not null.");   		
    	}
    	communicationProvider = null;
    }

    /**
     * On an error reply dtEngineVersion keeps its previous value, initially the empty string.
     */
    private void getEngineVersion() throws UnsupportedEncodingException {
        Message serviceRequest = new Message();
        byte[] b = "com.ibm.pdtools.debug.DebugToolProvider".getBytes();
        serviceRequest.setData(Message.DT_QUERYVERSION, b, 0, b.length, Message.PROTOCOL_VERSION, false);
        socketIO.writeMessage(serviceRequest);

        // check for success/failure
        Message serviceResp = socketIO.readMessage();
        String msg = new String(serviceResp.getData(), "cp037");
        if (serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG) {
            TraceDtsp.write("--- Debug Tool Engine Version response: " + msg + " ---");
            dtEngineVersion = msg;
        } else {
            TraceDtsp.write("--- Debug Tool Engine Version Error message type: " + serviceResp.getType() + " ---");
            TraceDtsp.write("--- Debug Tool Engine Version Error: " + msg + " ---");
        }
    }

    private void checkRepositoryExistence() throws UnsupportedEncodingException {
        // Query the host for the repository data set.
        Message serviceRequest = new Message();
        // The query payload is the substituted data set name in the platform default charset.
        byte[] b = qualifiedDatasetName.getBytes();
        serviceRequest.setData(Message.DT_QUERY, b, 0, b.length, Message.PROTOCOL_VERSION, false);
        socketIO.writeMessage(serviceRequest);

        // check for success/failure
        Message serviceResp = socketIO.readMessage();
        String msg = new String(serviceResp.getData(), "cp037");
        if (serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG) {
            TraceDtsp.write("DTSP query response: " + msg);
            repositoryExisting = true;
        } else {
            repositoryExisting = false;
            TraceDtsp.write("DTSP query error message type: " + serviceResp.getType());
            TraceDtsp.write("DTSP query error: " + msg);
        }
    }

    /**
     * Requires an open socket. The flag is cleared only on a success reply, and an error leaves it
     * unchanged.
     */
    public synchronized static void deleteRepository(byte[] b) throws UnsupportedEncodingException {
        Message serviceRequest = new Message();
        serviceRequest.setData(Message.DT_DELETE, b, 0, b.length, Message.PROTOCOL_VERSION, false);
        socketIO.writeMessage(serviceRequest);

        // check for success/failure
        Message serviceResp = socketIO.readMessage();
        String msg = new String(serviceResp.getData(), "cp037");
        if (serviceResp.getType() == Message.RESPONSE_SUCCESS_MSG) {
            TraceDtsp.write("DTSP delete was successful.");
	    setRepositoryExisting(false);
        } else {
            TraceDtsp.write("DTSP Delete Message Type: " + serviceResp.getType());
            TraceDtsp.write("DTSP Delete Error: " + msg);
        }
    }

    public synchronized static boolean isRepositoryExisting() { return repositoryExisting; }
      
    public synchronized static String getEngineLevel() { return dtEngineVersion; }

    /**
     * Starts true and turns false only after a "Failed to set user ID" reply. A later successful
     * start sets it back to true.
     */
    public synchronized static boolean isAuthenticated() { return correctUserIdCredentials; }
    
    public synchronized static void setRepositoryExisting(boolean repositoryExisting) {
	CommunicationProvider.repositoryExisting = repositoryExisting;
    }

    /**
     * javax.net.ssl.trustStore takes a file path, so the bundled "truststore" resource is copied
     * into a temp file. A new file is written on every connection attempt, and each one is deleted
     * when the JVM exits.
     */
    private void setupSSLProperties() throws Exception {
	File tmpFile = null;
	BufferedInputStream input = null;
	BufferedOutputStream output = null;
	byte buffer[] = null;

	try {
            tmpFile = File.createTempFile("fa-kestore", "store");
            tmpFile.deleteOnExit();
            buffer = new byte[10000];
            input = new BufferedInputStream(CommunicationProvider.class.getResourceAsStream("truststore"));
            output = new BufferedOutputStream(new FileOutputStream(tmpFile));
            int len = input.read(buffer);
            while (len != -1) {
		output.write(buffer, 0, len);
		len = input.read(buffer);
            }
            output.flush();
            output.close();

            // These are JVM-wide system properties.
            System.setProperty("javax.net.ssl.trustStore", tmpFile.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "<TRUSTSTORE_PASSWORD>");
	} catch(Exception e) {
            throw e;
	} finally {
            // Close the input/output streams associated withg this method
            if (input != null) {
		try {input.close();} catch(Exception ignore) {}
            }
            if (output != null) {
		try {output.close();} catch(Exception ignore) {}
            }
	}
    }

    /**
     * Unlike resetConnection, this keeps the CommunicationProvider instance.
     */
    public void closeConnection(){
		if (socketIO != null)
			socketIO.closeConnection();
		socketIO = null;
		TraceDtsp.write("SocketIO connection closed. ----");
    }
}
