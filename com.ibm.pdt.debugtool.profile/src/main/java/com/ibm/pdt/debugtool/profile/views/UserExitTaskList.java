/*
 * Builds a list of UserExitTask rows from the records that GetOtherProfiles returns, copying each
 * record's keyed string values into a new task. It also keeps a set of viewers that are told when
 * a task is added, removed or changed. The constructor loads the rows at once, and refreshTasks
 * empties the vector and loads it again. getTasks returns the field itself, so callers see later
 * adds and removes.
 */
package com.ibm.pdt.debugtool.profile.views;

import com.ibm.pdt.debugtool.profile.util.GetOtherProfiles;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class UserExitTaskList {
	public static final String COPY_RIGHT = 
	" Licensed Materials - Property of IBM 5655-W45: Debug Tool for z/OS Copyright IBM Corp. 2010 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
	
	/**
	 * Only the starting capacity of the vector; it grows past ten tasks as needed.
	 */
	private final int COUNT=10;
	private Vector<UserExitTask> tasks = new Vector<UserExitTask>(COUNT);
	/**
	 * Raw set of ITaskListViewer entries, cast back when notifying. Being a HashSet, a viewer
	 * added twice is held once and is told in no fixed order.
	 */
	private Set changeListeners = new HashSet();
	

	public UserExitTaskList() {
		initData();
	}

	private void initData()
	{	
		putProfiles();
	}

	/* Code for inserting rows into a table */


	private void putProfiles(){
		GetOtherProfiles allOtherProfiles = new GetOtherProfiles();
		// Each element is one stored profile, mapping a column key such as "loadname" to its
		// value.
		Vector<HashMap<String, String>> vec = allOtherProfiles.getAllRows();
		Iterator iter = vec.iterator();
		while(iter.hasNext()){
			HashMap<String, String> hmProfile = (HashMap) iter.next();
			UserExitTask task = new UserExitTask();
			// A key missing from the row's map gives null for that task field.
			task.setProfile(hmProfile.get("profiledataset")); //$NON-NLS-1$
			task.setLoadModule(hmProfile.get("loadname")); //$NON-NLS-1$
			task.setImsId(hmProfile.get("imsid")); //$NON-NLS-1$
			task.setImsTranId(hmProfile.get("imstranid")); //$NON-NLS-1$
			task.setTrigger(hmProfile.get("trigger")); //$NON-NLS-1$
			task.setLevel(hmProfile.get("level")); //$NON-NLS-1$
			task.setPrompt(hmProfile.get("promptlevel")); //$NON-NLS-1$
			task.setSessType(hmProfile.get("sesstype")); //$NON-NLS-1$
			task.setSessAddr(hmProfile.get("sessaddr")); //$NON-NLS-1$
			task.setSessPort(hmProfile.get("sessport")); //$NON-NLS-1$
			task.setCmdFile(hmProfile.get("commandfile")); //$NON-NLS-1$
			task.setPrefFile(hmProfile.get("preferencefile")); //$NON-NLS-1$
			task.setEqaOptsFile(hmProfile.get("eqaoptsfile")); //$NON-NLS-1$
			task.setOtherLEopts(hmProfile.get("otheropts")); //$NON-NLS-1$
			
			tasks.add(task);
		}

	}

	public Vector getTasks() {
		return tasks;
	}

	/**
	 * Adds a new empty task to the end of the list and informs
	 *  change listeners.
	 */
	public void addTask() {
		UserExitTask task = new UserExitTask();
		// Inserting at index size() appends, so a new blank task is always last.
		tasks.add(tasks.size(), task);	
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())
			((ITaskListViewer) iterator.next()).addTask(task);
	}
	
	/**
	 * Reloads the tasks from the stored profiles without informing
	 *  change listeners.
	 */
	public void refreshTasks() {
		tasks.clear();
		putProfiles();
	}

	/**
	 * Removes the task from the list and informs
	 *  change listeners.
	 */
	public void removeTask(UserExitTask task) {
		// Vector.remove drops the first element equal to the task; listeners are still told when
		// none matched.
		tasks.remove(task);
		
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())
			((ITaskListViewer) iterator.next()).removeTask(task);
	}

	
	/**
	 * Leaves the vector as it is and only forwards the task, which has already been edited in
	 * place, to every registered viewer.
	 */
	public void taskChanged(UserExitTask task) {
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())
			((ITaskListViewer) iterator.next()).updateTask(task);
	}

	public void removeChangeListener(ITaskListViewer viewer) {
		changeListeners.remove(viewer);
	}

	public void addChangeListener(ITaskListViewer viewer) {
		changeListeners.add(viewer);
	}

	

}
