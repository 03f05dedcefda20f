/*
 * Sends and receives Message frames over one socket. Each frame is three big-endian four-byte ints
 * (total length, type, version) followed by the payload. Reads go through one reusable buffer of
 * MAX_PACKET_SIZE bytes: readBytes refills it with a single stream read when it is empty, and
 * index and bytesAvailable track what is left. Bytes left over from one message are therefore used
 * for the next. Streams are opened on first use, byte counters add up in both directions, and
 * failures come back as false or null instead of being thrown.
 */
package com.ibm.pdt.debugtool.profile.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

public class SocketIO
{
	public static final String COPY_RIGHT =
		" Licensed Materials - Property of Acme " + //$NON-NLS-1$
		"5655-W45: Debug Tool for z/OS " + //$NON-NLS-1$
		"Copyright Acme Corp. 2010 All Rights Reserved. " + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted " + //$NON-NLS-1$
		"by GSA ADP Schedule Contract with Acme Corp."; //$NON-NLS-1$
	
	/**
	 * Sets the size of the shared read buffer and the largest first allocation made for one
	 * payload.
	 */
	public static final int MAX_PACKET_SIZE = 2560000;

	private Socket           socket          = null;
	private InputStream      socketInput     = null;
	private OutputStream     socketOutput    = null;
	private byte[]           readBuffer      = null;
	private int              index           = 0;
	private int              bytesAvailable  = 0;
	private int              totalBytesRead      = 0;
	private int              totalBytesWritten   = 0;
	
	public SocketIO(Socket socket)
	{
		this.socket = socket;
		bytesAvailable = 0;
		index = 0;
		readBuffer = new byte[MAX_PACKET_SIZE];
	}

	/**
	 * Writes length, type and version in that order, then the payload. An exception is printed and
	 * reported as false, and a frame that was only partly written is not undone.
	 */
	public boolean writeMessage(Message message)
	{
		try
		{
			if(writeUnsignedInt(message.getLength()) == false)
				return false;

			if(writeUnsignedInt(message.getType()) == false)
				return false;

			if(writeUnsignedInt(message.getVersion()) == false)
				return false;

			int len = writeBytes(message.getData(), 0, message.getDataLength());

			if(len != message.getDataLength())
				return false;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Returns null when a header int is cut short, when length is below HEADER_LENGTH, when the
	 * payload ends early, or when an exception occurs. A length of exactly 12 gives a message with
	 * an empty payload.
	 */
	public Message readMessage()
	{
		try
		{
			int length = readUnsignedInt();
			if(length == -1)
				return null;

			int type = readUnsignedInt();
			if(type == -1)
				return null;

			int version = readUnsignedInt();
			if(version == -1)
				return null;

			if(length < Message.HEADER_LENGTH)
				return null;

			int dataLength = length - Message.HEADER_LENGTH;

			// grow the buffer only as data actually arrives
			byte buffer[] = new byte[Math.min(dataLength, MAX_PACKET_SIZE)];
			int len = 0;

			while(len < dataLength)
			{
				// A full buffer doubles in size, capped at dataLength, and the long cast keeps the
				// doubling from overflowing. For a 6,000,000-byte payload the sizes go 2,560,000,
				// then 5,120,000, then 6,000,000.
				if(len == buffer.length)
					buffer = Arrays.copyOf(buffer, (int) Math.min((long) buffer.length * 2, dataLength));

				int wanted = buffer.length - len;
				int got = readBytes(buffer, len, wanted);
				// readBytes returns a short count only at end of stream, so a short count here
				// means the frame was cut off.
				if(got != wanted)
					return null;
				len += got;
			}

			Message msg = new Message();
			// Passing false makes the message adopt this buffer, whose size equals len once the
			// loop ends.
			msg.setData(type, buffer, 0, len, version, false);

			return msg;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The count is added before writing. The full length is reported because OutputStream.write
	 * either writes every byte or throws.
	 */
	private int writeBytes(byte[] buffer, int start, int length) throws IOException
	{
		totalBytesWritten += length;

		if(socketOutput == null)
			socketOutput = socket.getOutputStream();

		socketOutput.write(buffer, start, length);

		return length;
	}

	/**
	 * Fills the requested range from the internal buffer, refilling it with one socket read
	 * whenever it is empty. If the request is larger than what is buffered, the buffered bytes are
	 * copied and the method recurses for the rest. For example, with 3 bytes buffered and 10
	 * requested, 3 are copied, the buffer is refilled, and 7 more are taken.
	 */
	private int readBytes(byte[] buffer, int start, int length) throws IOException
	{
		if(length == 0)
			return 0;

		if(socketInput == null)
			socketInput = socket.getInputStream();

		if(bytesAvailable == 0) {
			// This blocks until some bytes arrive and may return fewer than MAX_PACKET_SIZE.
			bytesAvailable = socketInput.read(readBuffer, 0, MAX_PACKET_SIZE);
			index = 0;

			// end of stream: nothing more can be copied
			if(bytesAvailable < 0) {
				bytesAvailable = 0;
				return 0;
			}

			totalBytesRead += bytesAvailable;
		}

		if(length <= bytesAvailable)
		{
			System.arraycopy(readBuffer, index, buffer, start, length);
			index += length;
			bytesAvailable -= length;
			return length;
		}

		// "length" is larger than what we read the first time, so continue
		// reading/copying data recursively
		int bytesCopiedHere = bytesAvailable;
		System.arraycopy(readBuffer, index, buffer, start, bytesAvailable);
		index = 0;
		bytesAvailable = 0;

		return (bytesCopiedHere +
				readBytes(buffer, start + bytesCopiedHere, length - bytesCopiedHere));
	}

	private boolean writeUnsignedInt(int value) throws IOException
	{
		byte buffer[];

		buffer = intToByteArray(value);

		if(  4 != writeBytes(buffer, 0, 4) )
			return false;

		return true;
	}

	/**
	 * Writes the high byte first, so 300 becomes the bytes 0, 0, 1, 44.
	 */
	private byte[] intToByteArray(int value)
	{
		byte[] b = new byte[4];

		for (int i = 0; i < b.length; i++)
		{
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return b;
	}

	/**
	 * Returns -1 when fewer than four bytes arrive before end of stream.
	 */
	private int readUnsignedInt() throws IOException
	{
		int    value = 0;
		int    len   = 0;
		byte[] buffer = new byte[4];

		len = readBytes(buffer, 0, 4);
		if(len != 4)
			return -1;

		value = byteArrayToInt(buffer);

		return value;
	}

	/**
	 * Reverses intToByteArray. Masking each byte with 0xFF stops sign extension, and a first byte
	 * of 0x80 or more gives a negative int.
	 */
	private int byteArrayToInt(byte[] b)
	{
		int value = 0;

		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * Counts bytes already read from the socket that readBytes has not yet handed out.
	 */
	public int getBytesAvailable()
	{
		return bytesAvailable;
	}

	/**
	 * Closes the input, the output and the socket in turn, each in its own try, so a failure in
	 * one does not skip the others.
	 */
	public void closeConnection()
	{
		try
		{
			if(socketInput != null)
				socketInput.close();
		}
		catch (Exception e)
		{
			// Ignore it...
		}

		try
		{
			if(socketOutput != null)
				socketOutput.close();
		}
		catch (Exception e)
		{
			// Ignore it...
		}

		try
		{
			if(socket != null)
				socket.close();
		}
		catch (Exception e)
		{
			// Ignore it...
		}
	}

	public int getTotalBytesRead()
	{
		return totalBytesRead;
	}

	public void setTotalBytesRead(int totalBytesRead)
	{
		this.totalBytesRead = totalBytesRead;
	}

	public int getTotalBytesWritten()
	{
		return totalBytesWritten;
	}

	public void setTotalBytesWritten(int totalBytesWritten)
	{
		this.totalBytesWritten = totalBytesWritten;
	}

	public Socket getSocket()
{
		return socket;
	}

	/**
	 * Socket.isConnected stays true after the socket is closed, so this reports whether a
	 * connection was ever made.
	 */
	public boolean isConnected()
	{
		if(socket == null)
			return false;

		return socket.isConnected();
	}

}
