/*
 * Orders UserExitTask rows in a JFace viewer by the single column picked when the sorter is built.
 * compare casts both elements to UserExitTask and compares that column's strings with
 * String.compareTo, so the order is case-sensitive and lexicographic; for example "B" sorts before
 * "a" and "10" before "9". A criteria value matching none of the codes makes every pair equal, so
 * the viewer leaves the rows unsorted.
 */
package com.ibm.pdt.debugtool.profile.views;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

//------------------------------------------------------
//Class:   UserExitTaskSorter
//Responsibilities: 
//  Provides a sorter for a task
//------------------------------------------------------

public class UserExitTaskSorter extends ViewerSorter {
	public static final String COPY_RIGHT = 
	" Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
	
	/**
	 * Column codes 1 to 11 accepted by the constructor; ims id, ims transaction id and prompt have
	 * no code, so they cannot be sorted on.
	 */
	static protected final int PROFILE = 1;
	static protected final int LOADMODULE = 2;
	static protected final int SESSTYPE = 3;
	static protected final int SESSADDR = 4;
	static protected final int SESSPORT = 5;
	static protected final int TRIGGER = 6;
	static protected final int LEVEL = 7;
	static protected final int CMDFILE = 8;
	static protected final int PREFFILE = 9;
	static protected final int EQAOPTSFILE = 10;
	static protected final int OTHEROPTS = 11;

	/**
	 * Fixed for the sorter's lifetime; getCriteria exposes it to callers.
	 */
	private int criteria;

	public UserExitTaskSorter(int criteria) {
		super();
		this.criteria = criteria;
	}

	public int compare(Viewer viewer, Object o1, Object o2) {
		UserExitTask task1 = (UserExitTask) o1;
		UserExitTask task2 = (UserExitTask) o2;
		switch (criteria) {
			case PROFILE:
				// For example "ABC" against "ABD" gives a negative result, placing the first task
				// above the second.
				return task1.getProfile().compareTo(task2.getProfile());
			case LOADMODULE :
				return task1.getLoadModule().compareTo(task2.getLoadModule());
			case SESSTYPE :
				return task1.getSessType().compareTo(task2.getSessType());
			case SESSADDR :
				return task1.getSessAddr().compareTo(task2.getSessAddr());
			case SESSPORT:
				return task1.getSessPort().compareTo(task2.getSessPort());
			case TRIGGER:
				return task1.getTrigger().compareTo(task2.getTrigger());
			case LEVEL:
				return task1.getLevel().compareTo(task2.getLevel());
			case CMDFILE:
				return task1.getCmdFile().compareTo(task2.getCmdFile());
			case PREFFILE:
				return task1.getPrefFile().compareTo(task2.getPrefFile());
			case EQAOPTSFILE:
				return task1.getEqaOptsFile().compareTo(task2.getEqaOptsFile());
			case OTHEROPTS:
				return task1.getOtherLEopts().compareTo(task2.getOtherLEopts());
		}
		// Reached only for a criteria outside 1 to 11.
		return 0;
	}

	public int getCriteria() {
		return criteria;
	}
}
