package com.ibm.pdt.debugtool.profile.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.ibm.pdt.debugtool.profile.StandIns;

/** The DTSP message framing that every DTSP job rests on. */
public class SocketIOTest {

	static byte[] frame(int type, byte[] data) {
		return ByteBuffer.allocate(12 + data.length).putInt(12 + data.length).putInt(type).putInt(1).put(data).array();
	}

	@Test
	public void messagesSplitAcrossReadsOrSharingOneRead() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			byte[] big = new byte[100000];
			for (int i = 0; i < big.length; i++)
				big[i] = (byte) i;
			byte[] first = frame(101, big);
			byte[] second = frame(1, "OK".getBytes());
			byte[] stream = Arrays.copyOf(first, first.length + second.length);
			System.arraycopy(second, 0, stream, first.length, second.length);

			// the peer sends both messages in pieces; the last piece holds the end of one and all of the other
			Thread writer = new Thread(() -> {
				try {
					OutputStream out = peer.getOutputStream();
					for (int at = 0; at < stream.length; at += 7001) {
						out.write(stream, at, Math.min(7001, stream.length - at));
						out.flush();
						Thread.sleep(2);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			writer.start();

			SocketIO io = new SocketIO(client);
			Message read = io.readMessage();
			assertEquals(101, read.getType());
			assertArrayEquals(big, read.getData());
			read = io.readMessage();
			assertEquals(1, read.getType());
			assertEquals("OK", new String(read.getData()));
			writer.join();

			Message request = new Message();
			byte[] dsn = "TESTER.DLAYDBG.EQAUOPTS".getBytes();
			request.setData(106, dsn, 0, dsn.length, 1, false);
			io.writeMessage(request);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			assertEquals(12 + dsn.length, in.readInt());
			assertEquals(106, in.readInt());
			assertEquals(1, in.readInt());
			byte[] data = new byte[dsn.length];
			in.readFully(data);
			assertArrayEquals(dsn, data);

			// a peer that closes mid-message gives no message
			new DataOutputStream(peer.getOutputStream()).write(Arrays.copyOf(second, 10));
			peer.shutdownOutput();
			assertNull(io.readMessage());
		}
	}

	@Test
	public void connectsWithNoProviderYetAndReadsTheEngineLevel() throws Exception {
		StandIns.dtsp();
		assertNotNull(CommunicationProvider.getSocketIO());
		assertEquals("DTSP stand-in 1.0 (no Debug Tool engine behind it)", CommunicationProvider.getEngineLevel());
		CommunicationProvider.resetConnection();
	}
}
