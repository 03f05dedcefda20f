/*
 * Orders DtcnTask rows for a JFace viewer by one property, chosen when the sorter is built. Each
 * criterion is the matching DtcnLabelProvider column index plus one, and two rows are ordered by
 * plain String.compareTo on their values for that property.
 */
package com.ibm.pdt.debugtool.profile.views;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class DtcnTaskSorter extends ViewerSorter {
	
	public static final String COPY_RIGHT =
		" Licensed Materials - Property of IBM" +
		" 5655-W45: Debug Tool for z/OS" +
		" Copyright IBM Corp. 2010" +
		" All Rights Reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	// Criteria that the instance uses
	private int criteria;
   
	/**
	 * Criteria start at 1 and follow column order, so OWNER is column 0 and OTHEROPTS is column
	 * 15. COMPILEUNIT selects the program value.
	 */
	protected static final int OWNER = 1;
	protected static final int STATUS = 2;
	protected static final int TRANSACTION = 3;
	protected static final int TERMINALID = 4;
	protected static final int LOADMOD = 5;
	protected static final int COMPILEUNIT = 6;
	protected static final int USERID = 7;
	protected static final int SESSTYPE = 8;
	protected static final int SESSADDR = 9;
	protected static final int SESSPORT = 10;
	protected static final int TRIGGER = 11;
	protected static final int LEVEL = 12;
	protected static final int CMDFILE = 13;
	protected static final int PREFFILE = 14;
	protected static final int EQAOPTS = 15;
	protected static final int OTHEROPTS = 16;

	/**
	 * Accepts any int; values outside 1 to 16 fall through to the default case in compare.
	 */
	public DtcnTaskSorter(int criteria) {
		super();
		this.criteria = criteria;
	}
   
	/**
	 * Compares case-sensitively by UTF-16 code units, so "Zeta" sorts before "alpha" and session
	 * port "10" sorts before "9". An unknown criterion returns 0 for every pair, which treats all
	 * rows as equal.
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		DtcnTask task1 = (DtcnTask) e1;
		DtcnTask task2 = (DtcnTask) e2;
		switch (criteria) {
			case OWNER :
				return task1.getOwner().compareTo(task2.getOwner());
			case STATUS :
				return task1.getStatus().compareTo(task2.getStatus());
			case TRANSACTION :
				return task1.getTransaction().compareTo(task2.getTransaction());
			case TERMINALID :
				return task1.getTerminalId().compareTo(task2.getTerminalId());
			case LOADMOD :
				return task1.getLoadmod().compareTo(task2.getLoadmod());
			case COMPILEUNIT :
				return task1.getProgram().compareTo(task2.getProgram());
			case USERID :
				return task1.getUserId().compareTo(task2.getUserId());
			case SESSTYPE :
				return task1.getSessType().compareTo(task2.getSessType());
			case SESSADDR :
				return task1.getSessAddr().compareTo(task2.getSessAddr());
			case SESSPORT :
				return task1.getSessPort().compareTo(task2.getSessPort());
			case TRIGGER :
				return task1.getTrigger().compareTo(task2.getTrigger());
			case LEVEL :
				return task1.getLevel().compareTo(task2.getLevel());
			case CMDFILE :
				return task1.getCmdFile().compareTo(task2.getCmdFile());
			case PREFFILE :
				return task1.getPrefFile().compareTo(task2.getPrefFile());
			case EQAOPTS :
				return task1.getEqaOptsFile().compareTo(task2.getEqaOptsFile());
			case OTHEROPTS :
				return task1.getOtherLEopts().compareTo(task2.getOtherLEopts());
			default :
				return 0;
		}
	}	

	/**
	 * Returns the criterion fixed at construction; no shown code changes it afterwards.
	 */
	public int getCriteria() {
		return criteria;
	}

}
