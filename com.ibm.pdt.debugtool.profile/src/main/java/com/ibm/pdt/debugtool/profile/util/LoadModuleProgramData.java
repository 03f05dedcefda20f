/*
 * Pairs a load module name with a compile unit name, both set only in the constructor;
 * LoadModuleAndProgramsTable reads both getters when loading rows and builds new instances when
 * returning them through getTableList.
 */
package com.ibm.pdt.debugtool.profile.util;

public class LoadModuleProgramData {
	public static final String COPY_RIGHT = " Licensed Materials - Property of Example Corp. "+
	"5655-W45: Debug Tool for z/OS " +
	"Copyright Example Corp. 2010 All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with Example Corp.";

	private String loadModuleName;
	private String programName;

	public LoadModuleProgramData(String loadModuleName, String programName) {
		this.loadModuleName = loadModuleName;
		this.programName = programName;
	}
	
	public String getLoadModuleName() {
		return this.loadModuleName;
	}
	
	public String getProgramName() {
		return this.programName;
	}
}
