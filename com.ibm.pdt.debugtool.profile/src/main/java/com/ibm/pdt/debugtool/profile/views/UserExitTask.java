/*
 * Holds the values of one profile entry shown as a table row: profile name, load module, session
 * type, address and port, trigger, level, prompt, three file names, other options and two further
 * identifiers. Every field starts as null and is filled through a protected setter that stores the
 * empty string in place of null, so a field read after its setter has run is never null. All
 * setters and two getters are protected, so only this package and subclasses can change entries or
 * read those two values.
 */
package com.ibm.pdt.debugtool.profile.views;

/**
 * Task for user exit profiles, and describes one entry in the View.
 * 
 */
public class UserExitTask {	
	public static final String COPY_RIGHT  = " "
			+ "Licensed Materials - Property of IBM " + "5655-W45: Debug Tool for z/OS" + " "
			+ "Copyright IBM Corp. 2010 All Rights Reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	private static final String EMPTYSTRING = new String("");

	private String profile;
	private String loadModule;
	private String imsId; 
	private String imsTranId; 
	private String trigger;
	private String level;
	private String prompt;
	private String sessType;
    private String sessAddr;
	private String sessPort;	
	private String cmdFile;
	private String prefFile;
	private String eqaoptsFile;
	private String otherLEopts;

	/**
	 * The argument is ignored, and every field stays null until its setter runs.
	 */
	protected UserExitTask(String object) {
	}
	 
	public UserExitTask() {
	}

	/**
	 * Protected, unlike most getters; the table viewer reads it to choose between Edit/Delete and
	 * Create and to name the profile in the delete prompt.
	 */
	protected String getProfile() {
		return profile;
	}
	
	public String getLoadModule(){
		
		return loadModule;
	}

	
	public String getSessType(){
		
		return sessType;
	}
	
	public String getSessAddr(){
		
		return sessAddr;
	}
	
	public String getSessPort(){
		
		return sessPort;
	}
	
	public String getCmdFile(){
		
		return cmdFile;
	}
	
	
	public String getPrefFile(){
		
		return prefFile;
	}
	
	public String getEqaOptsFile(){
		
		return eqaoptsFile;
	}

	
	protected String getOtherLEopts() {
		return otherLEopts;
	}
	
	
	public String getTrigger() {
		return trigger;
	}
	
	public String getImsId(){
		
		return imsId;
	}
	
	public String getImsTranId() {
		return imsTranId;
	}
	
	public String getLevel() {
		return level;
	}
	
	public String getPrompt() {
		return prompt;
	}

	protected void setProfile(String profile) {
		// For example, setProfile(null) stores "", and the context menu then treats the entry as
		// having no profile and offers Create.
		this.profile = profile != null ? profile : EMPTYSTRING;
	}
	
	protected void setLoadModule(String loadmodule) {
		this.loadModule = loadmodule != null ? loadmodule : EMPTYSTRING;
	}
	
	protected void setImsId(String imsId) {
		this.imsId = imsId != null ? imsId : EMPTYSTRING;
	}

	protected void setImsTranId(String imsTranId) {
		this.imsTranId = imsTranId != null ? imsTranId : EMPTYSTRING;
	}

	protected void setTrigger(String trigger) {
		this.trigger= trigger != null ? trigger : EMPTYSTRING;
	}
	
	protected void setLevel(String level) {
		this.level = level != null ? level : EMPTYSTRING;
	}
	
	protected void setPrompt(String prompt) {
		this.prompt = prompt != null ? prompt : EMPTYSTRING;
	}

	protected void setSessType(String sessType) {
		this.sessType = sessType != null ? sessType : EMPTYSTRING;
	}
	
	protected void setSessAddr(String sessAddr) {
		this.sessAddr = sessAddr != null ? sessAddr : EMPTYSTRING;
	}
	
	protected void setSessPort(String sessPort) {
		this.sessPort = sessPort != null ? sessPort : EMPTYSTRING;
	}
	
	protected void setCmdFile(String cmdFile) {
		this.cmdFile = cmdFile != null ? cmdFile : EMPTYSTRING;
	}
	
	protected void setPrefFile(String prefFile) {
		this.prefFile = prefFile != null ? prefFile : EMPTYSTRING;
	}

	
	protected void setEqaOptsFile(String eqaoptsFile) {
		this.eqaoptsFile = eqaoptsFile != null ? eqaoptsFile : EMPTYSTRING;
	}
	
	protected void setOtherLEopts(String otherLEopts) {
		this.otherLEopts = otherLEopts != null ? otherLEopts : EMPTYSTRING;
	}

}
