/*
 * Declares the callbacks a view implements to mirror tasks being added, removed or updated. There
 * is one set of overloads for DtcnTask and one for UserExitTask; DtcnTaskList calls only the
 * DtcnTask ones.
 */
package com.ibm.pdt.debugtool.profile.views;

public interface ITaskListViewer {

	public static final String COPY_RIGHT =
		" Licensed Materials - Property of IBM" +
		" 5655-W45: Debug Tool for z/OS" +
		" Copyright IBM Corp. 2010" +
		" All Rights Reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	void addTask(DtcnTask task);
	void removeTask(DtcnTask task);
	void updateTask(DtcnTask task);
	void addTask(UserExitTask task);
	void removeTask(UserExitTask task);
	void updateTask(UserExitTask task);

}
