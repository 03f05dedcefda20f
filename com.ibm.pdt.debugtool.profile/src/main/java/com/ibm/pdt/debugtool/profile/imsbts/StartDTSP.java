package com.ibm.pdt.debugtool.profile.imsbts;

import com.ibm.pdt.debugtool.profile.actions.UserExitManager;

import java.util.Collection;

/**
 * Static entry point for the IMS user-exit (DTSP) profile update. It holds no state.
 */
public class StartDTSP {

	//------------------------------------------------------------------------------------
	private static void invokeDTSP(
			Collection<String> loadmodules, 
			Collection<String> imsSubsystemId,
			Collection<String> imsTransactionId, 
			boolean            silentMode)
	{
		//# Run the DTSP profile manager directly on the calling thread
		UserExitManager userExitManager = new UserExitManager(loadmodules, imsSubsystemId, imsTransactionId, silentMode);
		userExitManager.run(null);	
	}

	//------------------------------------------------------------------------------------
	// Update the DTSP profile.
	// Arguments:
	//    loadmodules: selected exit names.
	//    imsSubsystemId: selected IMS subsystem ids.
	//    imsTransactionId: selected transactions ids.
	//    runSilent: "true" to run DT silently, otherwise "false". 
	//------------------------------------------------------------------------------------
	public static void updateDebugProfile(
		Collection<String> loadmodules, 
	    Collection<String> imsSubsystemId,
	    Collection<String> imsTransactionId, 
		boolean            runSilent)
	{
		// All three collections are forwarded as given, with no null or empty checks, so the
		// manager sees exactly what the caller passed.
		invokeDTSP(loadmodules, imsSubsystemId, imsTransactionId, runSilent);
	}
}
