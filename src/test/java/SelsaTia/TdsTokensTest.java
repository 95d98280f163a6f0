/*
 * Round-trips the TDS encoders and decoders in TdsTokens: packet framing, pre-login,
 * transaction-manager requests, RPC parameters across many data types, and column metadata. Server
 * tokens are pinned byte for byte, and malformed messages and unsupported type codes must raise
 * TdsException. headers and meta build the shared request prefix and column descriptions, and
 * TdsDriverTest reuses meta.
 */
package SelsaTia;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.UUID;
import org.junit.Test;

public class TdsTokensTest
{
	static final long V = TdsTokens.VERSION_90;
	static final SortOrder CP1252 = SortOrderRegistry.lookup(0x0904D00034L);

	static String hex(byte[] bytes)
	{
		StringBuilder text = new StringBuilder();
		for(byte b : bytes)
			text.append(String.format("%02X", b));
		return text.toString();
	}

	static TdsReader reader(TdsWriter w)
	{
		return new TdsReader(w.toByteArray());
	}

	/** ALL_HEADERS holding one transaction descriptor header. */
	static TdsWriter headers()
	{
		TdsWriter w = new TdsWriter();
		// 22 is the total including its own 4 bytes plus the 18-byte header. The 18 counts 4
		// length, 2 type, 8 descriptor and 4 trailing bytes. The descriptor 7 is what the readers
		// report back.
		w.writeInt(22);
		w.writeInt(18);
		w.writeShort(2);
		w.writeLong(7);
		w.writeInt(1);
		return w;
	}

	/**
	 * Fills only the fields the writers and readers here consult; the collation is null for
	 * non-text types.
	 */
	static ColumnMetaData meta(int type, int length, int precision, int scale, SortOrder collation)
	{
		ColumnMetaData m = new ColumnMetaData();
		m.dataType = (byte)type;
		m.length = length;
		m.precision = (short)precision;
		m.scale = (short)scale;
		m.collation = collation;
		return m;
	}

	@Test
	public void packets() throws Exception
	{
		// Asks for only 2 of the 3 payload bytes, so the header length reads back as 10: the
		// 8-byte header plus 2.
		byte[] packet = TdsTokens.buildPacket((short)18, (short)1, (short)300, (short)257, new byte[] {5, 6, 7}, 2);
		TdsPacket read = TdsTokens.readPacket(packet);
		// The id 257 comes back as 1, so only its low byte is kept.
		assertEquals("[18, 1, 10, 300, 1]", "[" + read.header.type + ", " + read.header.status + ", " + read.header.length + ", " + read.header.spid + ", " + read.header.packetId + "]");
		assertEquals("0506", hex(read.payload));
		// The header now claims 11 bytes while the packet holds 10, and readPacket returns null
		// instead of reading past the end.
		packet[3] = 11;
		assertNull(TdsTokens.readPacket(packet));
	}

	@Test
	public void preloginRoundTrip() throws Exception
	{
		TdsWriter w = new TdsWriter();
		TdsTokens.writePreLogin(w, 0x0F001234, (short)7, true);
		ServerInfo info = TdsTokens.readPreLogin(reader(w));
		// The true argument appears as mars 1, while encryption reads back as 0 and the instance
		// name as empty.
		assertEquals("f001234 7 0 [] 1", Integer.toHexString(info.version) + " " + info.subBuild + " " + info.encryption + " [" + info.instanceName + "] " + info.mars);
	}

	@Test
	public void transactionManagerRequest() throws Exception
	{
		TdsWriter w = headers();
		w.writeShort(TdsTokens.TM_BEGIN_XACT);
		w.writeByte(2);
		ParameterWriter.writeBVarByte(w, new byte[] {9});
		TokenInfo request = TdsTokens.readTransactionRequest(reader(w), V);
		assertEquals(7, request.headers.transactionDescriptor);
		// TM_BEGIN_XACT reads back as request type 5, followed by the isolation level and the
		// one-byte transaction name.
		assertEquals("5 2 09", request.requestType + " " + request.isolationLevel + " " + hex(request.transactionName));
	}

	@Test
	public void rpcRequestsRoundTrip() throws Exception
	{
		Timestamp stamp = Timestamp.valueOf("2024-02-29 13:14:15.678");
		// Each row is type code, length, precision, scale, collation and value. The table covers
		// fixed and nullable integers, bit, floats, text and binary of fixed, variable and max
		// length, date and time types with different scales, decimal, numeric, GUID, text, ntext,
		// legacy fixed-width types, and nulls.
		Object[][] parameters = {{38, 4, 0, 0, null, 7}, {38, 8, 0, 0, null, 1L << 40}, {38, 2, 0, 0, null, (short)-1}, {38, 1, 0, 0, null, 200},
			{104, 1, 0, 0, null, true}, {109, 4, 0, 0, null, 1.5f}, {109, 8, 0, 0, null, 2.25}, {-25, 200, 0, 0, CP1252, "h\u00e9llo"},
			{-89, 50, 0, 0, CP1252, "caf\u00e9"}, {-81, 10, 0, 0, CP1252, "abc"}, {-91, 0xFFFF, 0, 0, null, new byte[] {1, 2, 3}},
			{-91, 0xFFFF, 0, 0, null, new byte[0]}, {-83, 4, 0, 0, null, new byte[] {4}}, {111, 8, 0, 0, null, Timestamp.valueOf("2020-01-02 03:04:05.5")},
			{111, 4, 0, 0, null, Timestamp.valueOf("2020-01-02 03:04:00")}, {40, 3, 0, 0, null, java.sql.Date.valueOf("2001-02-03")},
			{41, 5, 0, 7, null, new Time(Time.valueOf("13:14:15").getTime() + 123)}, {42, 7, 0, 3, null, stamp}, {41, 3, 0, 0, null, Time.valueOf("13:14:15")},
			{42, 6, 0, 0, null, Timestamp.valueOf("2024-02-29 13:14:15")}, {106, 9, 10, 2, null, -12.34},
			{108, 5, 5, 1, null, 1234.5}, {36, 16, 0, 0, null, UUID.fromString("01234567-89ab-cdef-0123-456789abcdef")}, {35, 0, 0, 0, CP1252, "t\u00e9xt"},
			{99, 0, 0, 0, CP1252, "ntext"}, {48, 0, 0, 0, null, 200}, {50, 0, 0, 0, null, false}, {52, 0, 0, 0, null, (short)-2}, {56, 0, 0, 0, null, -3},
			{127, 0, 0, 0, null, -4L}, {59, 0, 0, 0, null, 0.5f}, {62, 0, 0, 0, null, 0.25}, {58, 0, 0, 0, null, Timestamp.valueOf("1999-12-31 23:59:00")},
			{61, 0, 0, 0, null, Timestamp.valueOf("1753-01-01 00:00:00.007")}, {38, 4, 0, 0, null, null}, {-25, 200, 0, 0, CP1252, null}, {-91, 0xFFFF, 0, 0, null, null}, {99, 0, 0, 0, CP1252, null}};
		TdsWriter w = headers();
		ParameterWriter.writeUsVarChar(w, "sp_x");
		w.writeShort(2);
		Object[] names = new Object[parameters.length];
		Object[] values = new Object[parameters.length];
		for(int i = 0; i < parameters.length; i++)
		{
			Object[] p = parameters[i];
			int type = (Integer)p[0];
			ColumnMetaData m = meta(type, (Integer)p[1], (Integer)p[2], (Integer)p[3], (SortOrder)p[4]);
			names[i] = "@p" + i;
			values[i] = p[5];
			ParameterWriter.writeBVarChar(w, "@p" + i);
			// A status byte of 0 follows each parameter name, ahead of its type info and value.
			w.writeByte(0);
			TdsTokens.writeTypeInfo(w, V, m.dataType, (short)m.length, (byte)m.precision, (byte)m.scale, m.collation);
			TdsTokens.writeValue(w, V, m.dataType, m.collation, (int)m.length, m.precision, m.scale, values[i]);
		}
		ResultSetInfo byName = TdsTokens.readRpcRequest(reader(w), V);
		assertEquals("sp_x 2", byName.procName + " " + byName.optionFlags);
		assertEquals(names.length, byName.parameters.length);
		for(int i = 0; i < names.length; i++)
		{
			assertEquals(names[i], byName.parameters[i].name);
			// Wrapping each value in a one-element array lets assertArrayEquals compare byte[]
			// values by content.
			assertArrayEquals(names[i].toString(), new Object[] {values[i]}, new Object[] {byName.parameters[i].value});
		}
		// by id, ended by a batch separator
		w = headers();
		// 0xFFFF in place of a name length means a numeric procedure id follows, so procName reads
		// back as null and procId as 10.
		w.writeShort(0xFFFF);
		w.writeShort(TdsTokens.PROCID_SP_EXECUTESQL);
		w.writeShort(0);
		ParameterWriter.writeBVarChar(w, "@s");
		w.writeByte(0);
		TdsTokens.writeTypeInfo(w, V, (byte)-25, (short)8, (byte)0, (byte)0, CP1252);
		TdsTokens.writeValue(w, V, (byte)-25, CP1252, 8, (short)0, (short)0, "go");
		// The 0xFF byte ends the parameter list, so only @s is read.
		w.writeByte(0xFF);
		ResultSetInfo byId = TdsTokens.readRpcRequest(reader(w), V);
		assertEquals("10 null 1 @s go", byId.procId + " " + byId.procName + " " + byId.parameters.length + " " + byId.parameters[0].name + " " + byId.parameters[0].value);
	}

	@Test
	public void columnMetaDataRoundTrip() throws Exception
	{
		TdsWriter w = new TdsWriter();
		w.writeShort(3);
		TdsTokens.writeColumnHeader(w, V, null, "id", 5, meta(38, 4, 0, 0, null), (short)9);
		TdsTokens.writeColumnHeader(w, V, null, "name", 0, meta(-25, 200, 0, 0, CP1252), (short)1);
		TdsTokens.writeColumnHeader(w, V, null, "when", 0, meta(42, 0, 0, 7, null), (short)1);
		ColumnInfo[] columns = TdsTokens.readTableInfo(reader(w), V).columns;
		assertEquals("id 5 9 38 4", columns[0].name + " " + columns[0].userType + " " + columns[0].flags + " " + columns[0].metaData.dataType + " " + columns[0].metaData.length);
		assertEquals("name -25 200", columns[1].name + " " + columns[1].metaData.dataType + " " + columns[1].metaData.length);
		assertEquals(CP1252.toLong(), columns[1].metaData.collation.toLong());
		// Written with length 0 and scale 7, the column reads back with length 8, so the reader
		// sets this length itself rather than taking the written value.
		assertEquals("when 7 8", columns[2].name + " " + columns[2].metaData.scale + " " + columns[2].metaData.length);
	}

	@Test
	public void serverTokensByteForByte() throws Exception
	{
		TdsWriter w = new TdsWriter();
		TdsTokens.writeError(w, V, 50000, (byte)1, (byte)16, "m", "s", "", 3);
		TdsTokens.writeLoginAck(w, V, (byte)1, "x", 0x01020304);
		TdsTokens.writeEnvChange(w, TdsTokens.TDS_ENVTYPE_DATABASE, "a", "b");
		TdsTokens.writeDone(w, V, (short)0x10, (short)0xC1, 5);
		TdsTokens.writeDone(w, V, (short)0, (short)0xC1, 5);
		TdsTokens.writeReturnValue(w, V, (short)1, "o", (byte)1, 0, (short)1, meta(38, 4, 0, 0, null), 6);
		// The expected hex is split into one group of fields per piece, in write order, so any
		// change of width or order in these six writers breaks it.
		assertEquals("AA1200" + "50C30000" + "0110" + "01006D00" + "017300" + "00" + "03000000"
			+ "AD0C00" + "01" + "74000004" + "017800" + "01020304"
			+ "E30700" + "01" + "016200" + "016100"
			+ "FD1000C1000500000000000000" + "FD0000C1000000000000000000"
			+ "AC0100" + "016F00" + "01" + "00000000" + "0100" + "2604" + "0406000000", hex(w.toByteArray()));
	}

	@Test
	public void refusalsAndUnknowns() throws Exception
	{
		// The first message goes to readPreLogin and the rest to readColumnMetaData, and each must
		// be refused with TdsException.
		byte[][] messages = {{8, 0, 5, 0, 1, -1}, {-15}, {(byte)0xF0}, {43}, {34}, {1}};
		for(int i = 0; i < messages.length; i++)
		{
			try
			{
				if(i == 0)
					TdsTokens.readPreLogin(new TdsReader(messages[0]));
				else
					TdsTokens.readColumnMetaData(new TdsReader(messages[i]), V);
				fail("message " + i);
			}
			catch(TdsException expected)
			{
			}
		}
		// Type codes that both writeValue and readValueByType must refuse. The 16 zero bytes give
		// the reader enough input, so it fails on the type and not on a short buffer.
		int[] types = {110, 60, 122, 55, 43, 47, 39, 45, 37, -15, -16, 34, 98, 31};
		for(int type : types)
		{
			try
			{
				TdsTokens.writeValue(new TdsWriter(), V, (byte)type, null, 8, (short)0, (short)0, 1);
				fail("writer of type " + type);
			}
			catch(TdsException expected)
			{
			}
			try
			{
				TdsTokens.readValueByType(new TdsReader(new byte[16]), V, (byte)type, null, 8, (short)0, (short)0);
				fail("reader of type " + type);
			}
			catch(TdsException expected)
			{
			}
		}
		TdsWriter w = headers();
		// Request type 3 after valid headers is expected to be refused.
		w.writeShort(3);
		try
		{
			TdsTokens.readTransactionRequest(reader(w), V);
			fail();
		}
		catch(TdsException expected)
		{
		}
	}
}
