/*
 * Static factory methods for SWT GridData layout objects that make a control fill and take up
 * spare space horizontally, vertically or both, optionally spanning several grid columns.
 */
package com.ibm.pdt.debugtool.profile.util;

import org.eclipse.swt.layout.GridData;

public class GridUtil {

	public static final String COPY_RIGHT = " Licensed Materials - Property of IBM 5655-W45: " + "Debug Tool for z/OS " + 
    "Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights " + 
    "- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	public GridUtil() {
	}
	
	/**
	 * Each call returns a new GridData, so every control can get its own instance. SWT layouts
	 * must not share one GridData between controls.
	 */
	public static GridData createFill() {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		return gd;
	}
	
	public static GridData createHorizontalFill() {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		return gd;
	}
	
	public static GridData createVerticalFill() {
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		return gd;
	}
	
	/**
	 * columns sets horizontalSpan, the number of grid cells the control covers. For example, 3 in
	 * a three-column layout makes the control stretch across the whole row.
	 */
	public static GridData createHorizontalFill(int columns) {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = columns;
		return gd;
	}

}
