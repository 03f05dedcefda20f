/*
 * Entry point for the workbench actions. updateDtcnProfile forwards the program names, transaction
 * names and silent flag unchanged to invokeDTCN. That method builds a DtcnManager from them and
 * runs it on the caller's thread, passing null as run's argument.
 */
package com.ibm.pdt.debugtool.profile.cicsexplorer;

import com.ibm.pdt.debugtool.profile.actions.DtcnManager;

import java.util.Collection;

public class StartDTCN 
{
	//--------------------------------------------------------------------------------
	private static void invokeDTCN(
			Collection<String> programs, 
			Collection<String> transactions, 
			boolean            silentMode)
	{
		//# Run the DTcn profile manager directly on the calling thread
		DtcnManager dtcnManager = new DtcnManager(programs, transactions, silentMode);
		dtcnManager.run(null);		
	}
	
	//--------------------------------------------------------------------------------
	public static void updateDtcnProfile(
			Collection<String> programs, 
			Collection<String> transactions, 
			boolean            runSilent)
	{
		invokeDTCN(programs, transactions, runSilent);
	}
}
