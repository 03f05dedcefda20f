/*
 * Holds the settings of one debug profile row as strings; DtcnTaskList fills them through the
 * setters, and the label provider and sorter read them back. Every setter turns a null argument
 * into the shared empty string, and setStatus also turns a one-letter code into a word, so a task
 * filled by DtcnTaskList carries no null fields. A task built with the no-argument constructor
 * keeps null in every field until a setter runs.
 */
package com.ibm.pdt.debugtool.profile.views;

/**
 * One DTCN profile row.
 */
public class DtcnTask {
	
	public static final String COPY_RIGHT =
		" Licensed Materials - Property of IBM" +
		" 5655-W45: Debug Tool for z/OS" +
		" Copyright IBM Corp. 2010" +
		" All Rights Reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
    * Stored in place of null by the setters, and by setStatus for codes it does not recognise.
    */
   private static final String EMPTYSTRING = new String();

   /**
    * Shown as the first table column; DtcnTaskList fills it from the row's profileid entry.
    */
   private String owner;
   private String transaction;
   private String terminalId;
   private String loadmod;
   private String program;
   private String userId;
   /**
    * The fields from netName through urmDebug, and also prompt, can be stored and read, but they
    * have no column in DtcnLabelProvider and no criterion in DtcnTaskSorter.
    */
   private String netName;
   private String clientIp;
   private String commareaOffset;
   private String commareaData;
   private String contName;
   private String contData;
   private String contOffset;
   private String urmDebug;
   /**
    * Once setStatus has run, this holds Active, Inactive or the empty string, never the raw code.
    */
   private String status;
   private String trigger;
   private String level;
   private String prompt;
   private String sessType;
   private String sessAddr;
   private String sessPort;
   private String cmdFile;
   private String prefFile;
   /**
    * Backs getEqaOptsFile and setEqaOptsFile.
    */
   private String eqOptsFile;
   private String otherLEopts;

	protected DtcnTask(String s) {
	}

	public DtcnTask() {
	}

	/**
	 * Protected, like getUserId and getOtherLEopts, but still reachable from the label provider
	 * and sorter because they share this package.
	 */
	protected String getOwner() {
		return owner;	
   }
   public String getTransaction() {
		return transaction;	
   }
   public String getTerminalId() {
		return terminalId;	
   }
   public String getLoadmod() {
		return loadmod;	
   }
   public String getProgram() {
		return program;	
   }
   public String getStatus() {
		return status;	
   }
   public String getSessType() {
		return sessType;	
   }
   public String getSessAddr() {
		return sessAddr;	
   }
   public String getSessPort() {
		return sessPort;	
   }
   public String getCmdFile() {
		return cmdFile;	
   }
   public String getPrefFile() {
		return prefFile;	
   }
   public String getEqaOptsFile() {
		return eqOptsFile;	
   }
   protected String getOtherLEopts() {
		return otherLEopts;	
   }
   public String getTrigger() {
		return trigger;	
   }
   public String getLevel() {
		return level;	
   }
   public String getPrompt() {
		return prompt;	
   }
   protected String getUserId() {
		return userId;	
   }
   protected String getNetName() {
		return netName;	
   }
   protected String getClientIp() {
		return clientIp;	
   }
   protected String getCommareaOffset() {
		return commareaOffset;	
   }
   protected String getCommareaData() {
		return commareaData;	
   }
   protected String getContName() {
		return contName;	
   }
   protected String getContData() {
		return contData;	
   }
   protected String getContOffset() {
		return contOffset;	
   }
   protected String getUrmDebug() {
		return urmDebug;	
   }
  
   /**
    * Null becomes the empty string here and in each plain setter below, so calling compareTo on
    * the values of a filled task never meets null.
    */
   protected void setOwner(String s) {
		owner = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setTransaction(String s) {
		transaction = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setTerminalId(String s) {
		terminalId = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setLoadmod(String s) {
		loadmod = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setProgram(String s) {
		program = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setUserId(String s) {
		userId = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setNetName(String s) {
		netName = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setClientIp(String s) {
		clientIp = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setCommareaOffset(String s) {
		commareaOffset = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setCommareaData(String s) {
		commareaData = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setContName(String s) {
		contName = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setContData(String s) {
		contData = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setContOffset(String s) {
		contOffset = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   protected void setUrmDebug(String s) {
		urmDebug = s != null ? s : DtcnTask.EMPTYSTRING;	
   }
   /**
    * Maps the activation code without regard to case: "a" or "A" gives Active, and "i" or "I"
    * gives Inactive. Null or any other value, such as "X" or even "Active" itself, gives the empty
    * string.
    */
   protected void setStatus(String s) {
		if (s != null) {
			if (s.equalsIgnoreCase("A")) {
				status = "Active";
			}
			else if (s.equalsIgnoreCase("I")) {
				status = "Inactive";
			}
			else {
				status = DtcnTask.EMPTYSTRING;
			}
		}
		else {
			status = DtcnTask.EMPTYSTRING;	
		}
   }
   protected void setTrigger(String s) {
		trigger = s != null ? s : DtcnTask.EMPTYSTRING;
   }
   protected void setLevel(String s) {
		level = s != null ? s : DtcnTask.EMPTYSTRING;
   }
   protected void setPrompt(String s) {
		prompt = s != null ? s : DtcnTask.EMPTYSTRING;
   }
   protected void setSessType(String s) {
		sessType = s != null ? s : DtcnTask.EMPTYSTRING;
   }
   protected void setSessAddr(String s) {
		sessAddr = s != null ? s : DtcnTask.EMPTYSTRING;
   }
   protected void setSessPort(String s) {
		sessPort = s != null ? s : DtcnTask.EMPTYSTRING;
   }
   protected void setCmdFile(String s) {
		cmdFile = s != null ? s : DtcnTask.EMPTYSTRING;
   }
   protected void setPrefFile(String s) {
		prefFile = s != null ? s : DtcnTask.EMPTYSTRING;
   }
   protected void setEqaOptsFile(String s) {
		eqOptsFile = s != null ? s : DtcnTask.EMPTYSTRING;
   }
   protected void setOtherLEopts(String s) {
		otherLEopts = s != null ? s : DtcnTask.EMPTYSTRING;
   }
	
}
