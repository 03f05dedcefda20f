// Stand-in for IBM's CICS Explorer model (another product): only the members the Debug Tool plug-in calls.
package com.ibm.cics.model;

/** A program of a CICS region. */
public interface IProgram extends ICICSResource {
}
