/*
 * Holds one protocol message: a twelve-byte header made of length, type and version, plus a
 * payload byte array. The constants give the message type codes and the return code values.
 * setData fills in the header fields and either copies the payload or adopts the caller's array.
 */
package com.ibm.pdt.debugtool.profile.util;

public class Message
{
	public static final int PROTOCOL_VERSION       	  = 1;
	public static final int HEADER_LENGTH             = 12; // length of header 3 ints * 4 bytes/int

	public static final int AUTHENTICATE_MSG          = 0;
	public static final int RESPONSE_SUCCESS_MSG      = 1;
	public static final int RESPONSE_FAILURE_MSG      = 2;
	public static final int START_SERVICE_MSG         = 3;
	public static final int GENERIC_SERVICE_MSG       = 100;
	

	// Profile messages
	public static final int DT_READ                   = 101;
	public static final int DT_UPDATE                 = 102;
	public static final int DT_CREATE                 = 103;
	public static final int DT_DELETE                 = 104;
	public static final int DT_LIST                   = 105;
	public static final int DT_QUERY                  = 106;
	public static final int DT_QUERYVERSION           = 107;

	// Response and termination messages
	public static final int DT_RESPONSE               = 151;
	public static final int DT_TERMINATE              = 152;

	// Return code values
	public static final int DT_RESPONSE_OK                  = 200;
	public static final int DT_UNAUTHORIZED_WRITE_ACCESS    = 400;
	public static final int DT_CREATE_NOT_ALLOWED           = 401;
	public static final int DT_PROFILE_NOT_FOUND			= 404;


	/**
	 * The total frame length, including the header. It is the first int written on the wire.
	 */
	private int    length      = 0;	
	private int    type        = 0;
	private int    version     = PROTOCOL_VERSION;
	private byte[] data        = null;
	

	public int getVersion()
	{
		return version;
	}

	public int getLength()
	{
		return length;
	}
	
	/**
	 * The payload size only. data stays null until setData runs.
	 */
	public int getDataLength()
	{
		return data.length;
	}

	public int getType()
	{
		return type;
	}
	
	public byte[] getData()
	{
		return data;
	}
	
	/**
	 * Sets length to the payload length plus HEADER_LENGTH, so 20 payload bytes give 32. With
	 * allocateBuffer, the range from start for length bytes is copied into a new array. Otherwise
	 * the passed array is kept and start is ignored, so that array must hold exactly the payload.
	 */
	public void setData(int type, byte[] data, int start, int length, int version, boolean allocateBuffer)
	{		
		this.length = length + HEADER_LENGTH;
		this.type   = type;
		this.version = version;
		
		if (allocateBuffer)
		{
			this.data = new byte[length];
			System.arraycopy(data, start, this.data, 0, length);
		}
		else
			this.data = data;
	}
}
