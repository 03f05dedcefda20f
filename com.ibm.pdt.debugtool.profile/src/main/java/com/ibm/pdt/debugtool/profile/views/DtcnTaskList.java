/*
 * Keeps the DtcnTask rows shown in the view and tells registered ITaskListViewer objects when a
 * task is added, removed or changed. Rows are loaded at construction, and again on refreshTasks,
 * by turning each map from GetCicsProfiles.getAllRows into a task field by field. refreshTasks
 * itself sends no notice to viewers.
 */
package com.ibm.pdt.debugtool.profile.views;

import com.ibm.pdt.debugtool.profile.util.GetCicsProfiles;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class DtcnTaskList {

	public static final String COPY_RIGHT =
		" Licensed Materials - Property of IBM" +
		" 5655-W45: Debug Tool for z/OS" +
		" Copyright IBM Corp. 2010" +
		" All Rights Reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Only the vector's initial capacity; the vector grows past ten tasks as needed.
	 */
	private final int COUNT = 10;
	private Vector<DtcnTask> tasks = new Vector<DtcnTask>(COUNT);
	/**
	 * A set, so a viewer registered twice is still notified once, and the order of notices is not
	 * fixed.
	 */
	private Set<ITaskListViewer> changeListeners = new HashSet<ITaskListViewer>();

	public DtcnTaskList() {
		super();
		initData();
   
	}

	private void initData() {
		putProfiles();
   }

	/**
	 * Appends without clearing, so refreshTasks must empty the vector first. A key missing from a
	 * row map gives null, which each setter stores as the empty string; the activation entry goes
	 * through setStatus, so "A" becomes Active.
	 */
	private void putProfiles(){
		GetCicsProfiles allProfiles = new GetCicsProfiles();
		Vector<HashMap<String, String>> vec = allProfiles.getAllRows();
		Iterator<HashMap<String, String>> iter = vec.iterator();
			
		while (iter.hasNext()) {
			HashMap<String, String> hmProfile = iter.next();
			DtcnTask task = new DtcnTask();
			task.setOwner(hmProfile.get("profileid"));
			task.setTransaction(hmProfile.get("transactionid"));
			task.setTerminalId(hmProfile.get("terminalid"));
			task.setLoadmod(hmProfile.get("loadname"));
			task.setProgram(hmProfile.get("pgmname"));
			task.setUserId(hmProfile.get("userid"));
			task.setNetName(hmProfile.get("netname"));
			task.setClientIp(hmProfile.get("clientip"));
			task.setCommareaOffset(hmProfile.get("commareaoffset"));
			task.setCommareaData(hmProfile.get("commareadata"));
			task.setContName(hmProfile.get("containername"));
			task.setContOffset(hmProfile.get("containeroffset"));
			task.setContData(hmProfile.get("containerdata"));
			task.setUrmDebug(hmProfile.get("urmdeb"));
			task.setStatus(hmProfile.get("activation"));
			task.setTrigger(hmProfile.get("trigger"));
			task.setLevel(hmProfile.get("level"));
			task.setPrompt(hmProfile.get("promptlevel"));
			task.setSessType(hmProfile.get("sesstype"));
			task.setSessAddr(hmProfile.get("sessaddr"));
			task.setSessPort(hmProfile.get("sessport"));
			task.setCmdFile(hmProfile.get("commandfile"));
			task.setPrefFile(hmProfile.get("preferencefile"));
			task.setEqaOptsFile(hmProfile.get("eqaoptsfile"));
			task.setOtherLEopts(hmProfile.get("otheropts"));
		
			tasks.add(task);
		}
	}

	/**
	 * Returns the live vector, not a copy, so changes made through it send no listener notices.
	 */
	public Vector<DtcnTask> getTasks() {
		return tasks;
	}

	public void addTask() {
		DtcnTask task = new DtcnTask();

		// Inserting at size() appends, so the new blank task comes last. Its fields stay null
		// because no setter runs.
		tasks.add(tasks.size(), task);

		Iterator<ITaskListViewer> iterator = changeListeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().addTask(task);
		} 
	}
	
	public void refreshTasks() {
		tasks.clear();
      putProfiles();
	}

	public void removeTask(DtcnTask task) {
		// Removes the first equal element, if there is one; listeners are told even when the task
		// was not in the list.
		tasks.remove(task);

		Iterator<ITaskListViewer> iterator = changeListeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().removeTask(task);
		}
	}

	public void taskChanged(DtcnTask task) {
		Iterator<ITaskListViewer> iterator = changeListeners.iterator();
		while (iterator.hasNext()) {
			iterator.next().updateTask(task);
		}
	}

	public void removeChangeListener(ITaskListViewer viewer) {
		changeListeners.remove(viewer);
	}

	public void addChangeListener(ITaskListViewer viewer) {
		changeListeners.add(viewer);
	}
	
}
