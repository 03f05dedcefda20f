/*
 * Holds one load module name, set only in the constructor and read through its getter; without a
 * setter, each instance keeps the name it was built with.
 */
package com.ibm.pdt.debugtool.profile.util;

public class LoadModuleData {
	public static final String COPY_RIGHT = " Licensed Materials - Property of Example Corp. "+
	"5655-W45: Debug Tool for z/OS " +
	"Copyright Example Corp. 2010 All Rights Reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private String loadModuleName;

	public LoadModuleData(String loadModuleName) {
		this.loadModuleName = loadModuleName;
	}
	
	public String getLoadModuleName() {
		return this.loadModuleName;
	}
}
