// Stand-in for IBM's CICS Explorer model (another product): only the members the Debug Tool plug-in calls.
package com.ibm.cics.model;

/** A local transaction of a CICS region. */
public interface ILocalTransaction extends ICICSResource {
}
