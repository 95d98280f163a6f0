/*
 * Runs the SQL Server JDBC driver against a one-shot server thread built from TdsTokens. serve
 * accepts one socket and answers pre-login, login and one SQL batch in order. It reads each client
 * message with read and frames each reply with send. The server stores the decoded login and batch
 * text in fields before replying, so the test thread can check them once the row has come back.
 */
package SelsaTia;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Test;

/** The Microsoft JDBC driver logs in to a loopback server that answers with TdsTokens and reads a row. */
public class TdsDriverTest
{
	/**
	 * The TDS version used both for writing tokens and for checking the version the driver sent at
	 * login.
	 */
	static final long V = TdsTokens.VERSION_90;
	// Over 8,000 bytes as varchar(max) and as nvarchar(max).
	static final String LONG = new String(new char[8001]).replace('\0', 'x') + "\u00e9";
	/**
	 * Written by the server thread and read by the test after executeQuery returns.
	 */
	DatabaseInfo login;
	String batch;

	static byte[] read(DataInputStream in) throws Exception
	{
		byte[] packet = new byte[8];
		in.readFully(packet);
		// The packet length sits big-endian in header bytes 2 and 3, so bytes 0x10 and 0x08 give
		// 4104. The array is resized to that length before the rest is read.
		packet = Arrays.copyOf(packet, (packet[2] & 0xFF) << 8 | packet[3] & 0xFF);
		in.readFully(packet, 8, packet.length - 8);
		return TdsTokens.readPacket(packet).payload;
	}

	// In packets of at most the 4096 bytes agreed at login.
	static void send(OutputStream out, byte[] payload) throws Exception
	{
		// Each part holds 4088 bytes, which plus the 8-byte header makes 4096. The at == 0 test
		// still sends one packet for an empty payload. A 9000-byte payload goes out as 4088, 4088
		// and 824 bytes with ids 1 to 3.
		for(int at = 0, id = 1; at == 0 || at < payload.length; at += 4088, id++)
		{
			byte[] part = Arrays.copyOfRange(payload, at, Math.min(payload.length, at + 4088));
			// Only the part that reaches the end of the payload is marked end of message.
			short status = at + 4088 >= payload.length ? TdsTokens.STATUS_EOM : TdsTokens.STATUS_NORMAL;
			out.write(TdsTokens.buildPacket(TdsTokens.TDS_MSG_TABULAR, status, (short)0, (short)id, part, part.length));
		}
	}

	void serve(ServerSocket server) throws Exception
	{
		Socket socket = server.accept();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		// The connection URL asks for encrypt=false, and the pre-login read must show that.
		assertEquals(TdsTokens.ENCRYPT_OFF, TdsTokens.readPreLogin(new TdsReader(read(in))).encryption);
		TdsWriter w = new TdsWriter();
		TdsTokens.writePreLogin(w, 0x10000000, (short)0, false);
		byte[] prelogin = w.toByteArray();
		// writePreLogin takes no encryption value (the round-trip test reads back 0), so the built
		// reply is patched to ENCRYPT_NOT_SUP before sending.
		prelogin[32] = TdsTokens.ENCRYPT_NOT_SUP;
		send(out, prelogin);
		login = TdsTokens.readLogin(new TdsReader(read(in)));
		w = new TdsWriter();
		TdsTokens.writeLoginAck(w, V, (byte)1, "test", 0x10000000);
		// Confirms the switch from master to the database named in the login, then ends the login
		// response.
		TdsTokens.writeEnvChange(w, TdsTokens.TDS_ENVTYPE_DATABASE, "master", login.database);
		TdsTokens.writeDone(w, V, (short)0, (short)0, 0);
		send(out, w.toByteArray());
		batch = TdsTokens.readSqlBatch(new TdsReader(read(in))).text;
		SortOrder cp1252 = SortOrderRegistry.lookup(0x0904D00034L);
		// Each row is type code, length, precision, scale and value. The last six columns use
		// length 0xFFFF and carry LONG, non-ASCII text and null.
		Object[][] columns = {{38, 4, 0, 0, 42}, {-25, 200, 0, 0, "h\u00e9llo"}, {-89, 50, 0, 0, "caf\u00e9"}, {109, 8, 0, 0, 2.5},
			{106, 9, 10, 2, new BigDecimal("-12.34")}, {42, 8, 0, 3, Timestamp.valueOf("2024-02-29 13:14:15.678")}, {104, 1, 0, 0, true},
			{36, 16, 0, 0, UUID.fromString("01234567-89ab-cdef-0123-456789abcdef")}, {38, 2, 0, 0, null},
			{-25, 0xFFFF, 0, 0, LONG}, {-25, 0xFFFF, 0, 0, "\u00e9t\u00e9 \u4e2d"}, {-25, 0xFFFF, 0, 0, null},
			{-89, 0xFFFF, 0, 0, LONG}, {-89, 0xFFFF, 0, 0, "\u20ac caf\u00e9"}, {-89, 0xFFFF, 0, 0, null}};
		w = new TdsWriter();
		w.writeByte(TdsTokens.TDS_TOKEN_COLMETADATA);
		w.writeShort(columns.length);
		ColumnMetaData[] metas = new ColumnMetaData[columns.length];
		for(int i = 0; i < columns.length; i++)
		{
			// Every column header and value is written with the same cp1252 collation.
			metas[i] = TdsTokensTest.meta((Integer)columns[i][0], (Integer)columns[i][1], (Integer)columns[i][2], (Integer)columns[i][3], cp1252);
			TdsTokens.writeColumnHeader(w, V, null, "c" + i, 0, metas[i], TdsTokens.COL_NULLABLE);
		}
		w.writeByte(TdsTokens.TDS_TOKEN_ROW);
		for(int i = 0; i < columns.length; i++)
			TdsTokens.writeValueByMeta(w, V, metas[i], columns[i][4]);
		TdsTokens.writeDone(w, V, TdsTokens.TDS_STATUS_COUNT, (short)0xC1, 1);
		send(out, w.toByteArray());
	}

	@Test
	public void driverLogsInAndReadsRow() throws Exception
	{
		// Port 0 on the loopback address, with a backlog of 1 since only one connection is served.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					serve(server);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		// A daemon thread cannot keep the JVM alive if serve blocks. Its exceptions are only
		// printed, so a server failure shows up as a driver error within the 5-second login
		// timeout.
		thread.setDaemon(true);
		thread.start();
		Connection connection = DriverManager.getConnection("jdbc:sqlserver://127.0.0.1:" + server.getLocalPort()
			+ ";encrypt=false;user=u;password=p\u00e4ss;databaseName=db;applicationName=app;workstationID=ws;packetSize=4096;loginTimeout=5");
		ResultSet row = connection.createStatement().executeQuery("select 1");
		assertTrue(row.next());
		Object[] values = new Object[15];
		for(int i = 0; i < values.length; i++)
			values[i] = row.getObject(i + 1);
		assertEquals("[42, h\u00e9llo, caf\u00e9, 2.5, -12.34, 2024-02-29 13:14:15.678, true, 01234567-89AB-CDEF-0123-456789ABCDEF, null]",
			Arrays.toString(Arrays.copyOf(values, 9)));
		// nvarchar(max), then varchar(max)
		assertEquals(Arrays.asList(LONG, "\u00e9t\u00e9 \u4e2d", null, LONG, "\u20ac caf\u00e9", null), Arrays.asList(values).subList(9, 15));
		assertEquals("select 1", batch);
		// hostName carries workstationID and serverName the address from the URL, and the
		// non-ASCII password must arrive intact.
		assertEquals("ws u p\u00e4ss app 127.0.0.1 db 4096 true", login.hostName + " " + login.userName + " " + login.password + " " + login.appName + " "
			+ login.serverName + " " + login.database + " " + login.packetSize + " " + (login.tdsVersion == V));
		connection.close();
		server.close();
	}
}
