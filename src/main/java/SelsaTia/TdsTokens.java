/*
 * Encodes and decodes the TDS wire format for the side of a connection that receives login, batch,
 * RPC and transaction-manager requests and answers with token streams. readPacket splits a raw
 * buffer into an 8-byte header and a payload, and buildPacket does the reverse. The read methods
 * parse a payload through a TdsReader, and the write methods append tokens to a TdsWriter. Column
 * types are described by writeTypeInfo and readColumnMetaData; the values themselves are handed
 * off per type to ParameterWriter and TdsValueReader. The negotiated version passed into most
 * methods picks field widths, and failures are rethrown as TdsException, with code 0 on most write
 * paths and 1 on read paths.
 */
package SelsaTia;

import java.io.IOException;
import java.util.Vector;

/**
 * Has no instance state: every member is a constant or a static method that works only on the
 * reader or writer passed in.
 */
public class TdsTokens
{

	/**
	 * Size of the fixed packet header, which is type, status, 2-byte length, 2-byte spid, packet
	 * id and window; readPacket subtracts it from the declared length to size the payload.
	 */
	public static final short PACKETHEADERLEN = 8;
	/**
	 * Version constants are compared with >= and < in the read and write paths to choose field
	 * widths, so their numeric order matters as much as their values.
	 */
	public static final long VERSION_40 = 112L;
	public static final long VERSION_50 = 113L;
	public static final long VERSION_70 = 0x1000071L;
	public static final long VERSION_80 = 0x2000972L;
	public static final long VERSION_80_AGREED = 0x3000a73L;
	public static final long VERSION_80_DOTNET = 0x3000b73L;
	public static final long VERSION_90 = 0x4000074L;
	/**
	 * Token and message codes are signed Java bytes, so a wire byte above 127 shows up here as a
	 * negative value; compare a read byte only after casting it to byte, as readPreLogin and
	 * readParameter do.
	 */
	public static final byte TDS_MSG_SQLBATCH = -120;
	public static final byte TDS_TOKEN_ALTROW = -45;
	public static final byte TDS_TOKEN_COLINFO = -91;
	public static final byte TDS_TOKEN_COLMETADATA = -127;
	public static final byte TDS_TOKEN_DONE = -3;
	public static final byte TDS_TOKEN_DONEINPROC = -1;
	public static final byte TDS_TOKEN_DONEPROC = -2;
	public static final byte TDS_TOKEN_ENVCHANGE = -29;
	public static final byte TDS_TOKEN_ERROR = -86;
	public static final byte TDS_TOKEN_FEATUREEXTACK = -82;
	public static final byte TDS_TOKEN_INFO = -85;
	public static final byte TDS_TOKEN_LOGINACK = -83;
	public static final byte TDS_TOKEN_NBCROW = -46;
	public static final byte TDS_TOKEN_OFFSET = 120;
	public static final byte TDS_TOKEN_ORDER = -87;
	public static final byte TDS_TOKEN_RETURNSTATUS = 121;
	public static final byte TDS_TOKEN_RETURNVALUE = -84;
	public static final byte TDS_TOKEN_ROW = -47;
	public static final byte TDS_TOKEN_SESSIONSTATE = -28;
	public static final byte TDS_TOKEN_SSPI = -19;
	public static final byte TDS_TOKEN_TABNAME = -92;
	public static final byte TDS_PKT_EOM = 1;
	public static final byte TDS_TOKENTYPE_ORDER = 0;
	public static final byte TDS_TOKENTYPE_COMPUTEORDER = 1;
	/**
	 * Environment-change kinds, passed as the type byte to writeEnvChange and writeEnvChangeBytes.
	 */
	public static final byte TDS_ENVTYPE_DATABASE = 1;
	public static final byte TDS_ENVTYPE_LANGUAGE = 2;
	public static final byte TDS_ENVTYPE_CHARSET = 3;
	public static final byte TDS_ENVTYPE_PACKET = 4;
	public static final byte TDS_ENVTYPE_LOCALE_ID = 5;
	public static final byte TDS_ENVTYPE_COMPARISON_STYLE = 6;
	public static final byte TDS_ENVTYPE_COLLATION = 7;
	public static final byte TDS_ENVTYPE_BEGINTRAN = 8;
	public static final byte TDS_ENVTYPE_COMMITTRAN = 9;
	public static final byte TDS_ENVTYPE_ROLLBACKTRAN = 10;
	public static final byte TDS_ENVTYPE_ENLISTDTC = 11;
	public static final byte TDS_ENVTYPE_DEFECTTRAN = 12;
	public static final byte TDS_ENVTYPE_LOGSHIPPING = 13;
	public static final byte TDS_ENVTYPE_PROMOTETRAN = 15;
	public static final byte TDS_ENVTYPE_TRANMANAGERADDRESS = 16;
	public static final byte TDS_ENVTYPE_TRANENDED = 17;
	public static final byte TDS_ENVTYPE_SPRESETCONNECTIONACK = 18;
	public static final byte TDS_ENVTYPE_USERINSTANCE = 19;
	public static final byte TDS_ENVTYPE_ROUTING = 20;
	/**
	 * Pre-login option ids; writePreLogin writes five of them in its option table and readPreLogin
	 * dispatches on all eight, with the terminator read back as -1 after the byte cast.
	 */
	public static final byte PRELOGIN_VERSION = 0;
	public static final byte PRELOGIN_ENCRYPTION = 1;
	public static final byte PRELOGIN_INSTOPT = 2;
	public static final byte PRELOGIN_THREADID = 3;
	public static final byte PRELOGIN_MARS = 4;
	public static final byte PRELOGIN_TRACEID = 5;
	public static final byte PRELOGIN_FEDAUTHREQUIRED = 6;
	public static final byte PRELOGIN_NONCEOPT = 7;
	public static final byte PRELOGIN_TERMINATOR = -1;
	/**
	 * Encryption modes exchanged in pre-login; writePreLogin always sends ENCRYPT_OFF.
	 */
	public static final byte ENCRYPT_OFF = 0;
	public static final byte ENCRYPT_ON = 1;
	public static final byte ENCRYPT_NOT_SUP = 2;
	public static final byte ENCRYPT_REQ = 3;
	public static final short TDS_MSG_NONE = 0;
	public static final short TDS_MSG_BATCH = 1;
	public static final short TDS_MSG_LEGACYLOGIN = 2;
	public static final short TDS_MSG_RPC = 3;
	public static final short TDS_MSG_TABULAR = 4;
	public static final short TDS_MSG_ATTENTION = 6;
	public static final short TDS_MSG_BULKDATA = 7;
	public static final short TDS_MSG_TRANSMGR = 14;
	public static final short TDS_MSG_LOGIN = 16;
	public static final short TDS_MSG_SSPI = 17;
	public static final short TDS_MSG_PRELOGIN = 18;
	/**
	 * Packet status bits, which can be combined; STATUS_EOM marks the last packet of a message.
	 */
	public static final short STATUS_NORMAL = 0;
	public static final short STATUS_EOM = 1;
	public static final short STATUS_IGNORE = 2;
	public static final short STATUS_RESETCONNECTION = 8;
	public static final short STATUS_RESETCONNECTIONSKIPTRAN = 16;
	public static final byte ORDER_X86 = 0;
	public static final byte ORDER_68000 = 1;
	public static final byte CHARSET_ASCII = 0;
	public static final byte CHARSET_EBCDIC = 1;
	public static final byte FLOAT_IEEE_754 = 0;
	public static final byte FLOAT_VAX = 1;
	public static final byte FLOAT_ND5000 = 2;
	public static final byte DUMPLOAD_ON = 0;
	public static final byte DUMPLOAD_OFF = 1;
	public static final byte USE_DB_OFF = 0;
	public static final byte USE_DB_ON = 1;
	public static final byte INIT_DB_WARN = 0;
	public static final byte INIT_DB_FATAL = 1;
	public static final byte SET_LANG_OFF = 0;
	public static final byte SET_LANG_ON = 1;
	public static final byte INIT_LANG_WARN = 0;
	public static final byte INIT_LANG_FATAL = 1;
	public static final byte ODBC_OFF = 0;
	public static final byte ODBC_ON = 1;
	public static final byte USER_NORMAL = 0;
	public static final byte USER_SERVER = 1;
	public static final byte USER_REMUSER = 2;
	public static final byte USER_SQLREPL = 3;
	public static final byte INTEGRATED_SECURITY_OFF = 0;
	public static final byte INTEGRATED_SECURITY_ON = 1;
	public static final byte SQL_DFLT = 0;
	public static final byte SQL_TSQL = 1;
	public static final byte OLEDB_OFF = 0;
	public static final byte OLEDB_ON = 1;
	public static final byte READ_ONLY_INTENT_OFF = 0;
	public static final byte READ_ONLY_INTENT_ON = 1;
	public static final byte CHANGE_PASSWORD_NO = 0;
	public static final byte CHANGE_PASSWORD_YES = 1;
	public static final byte BINARY_XML_OFF = 0;
	public static final byte BINARY_XML_ON = 1;
	/**
	 * Done-token status bits; writeDone zeroes the row count unless TDS_STATUS_COUNT is set in the
	 * status it is given.
	 */
	public static final short TDS_STATUS_MORE = 1;
	public static final short TDS_STATUS_ERROR = 2;
	public static final short TDS_STATUS_INXACT = 4;
	public static final short TDS_STATUS_COUNT = 16;
	public static final short TDS_STATUS_PROC = 32;
	public static final short TDS_STATUS_ATTN = 256;
	/**
	 * Data type codes dispatched on by writeTypeInfo, readColumnMetaData and the value read and
	 * write switches.
	 */
	public static final byte TDS_NULLABLE = 0;
	public static final byte TDS_TYPE_11 = 11;
	public static final byte TDS_TYPE_12 = 12;
	public static final byte TDS_TYPE_13 = 13;
	public static final byte TDS_TYPE_14 = 14;
	public static final byte TDS_TYPE_15 = 15;
	public static final byte TDS_TYPE_16 = 16;
	public static final byte TDS_TYPE_17 = 17;
	public static final byte TDS_TYPE_18 = 18;
	public static final byte TDS_TYPE_20 = 20;
	public static final byte TDS_TYPE_21 = 21;
	public static final byte TDS_NULLTYPE = 31;
	public static final byte TDS_INT1TYPE = 48;
	public static final byte TDS_BIT1TYPE = 50;
	public static final byte TDS_INT2TYPE = 52;
	public static final byte TDS_INT4TYPE = 56;
	public static final byte TDS_DATETIM4TYPE = 58;
	public static final byte TDS_FLT4TYPE = 59;
	public static final byte TDS_MONEYTYPE = 60;
	public static final byte TDS_DATETIMETYPE = 61;
	public static final byte TDS_FLT8TYPE = 62;
	public static final byte TDS_MONEY4TYPE = 122;
	public static final byte TDS_INT8TYPE = 127;
	public static final byte TDS_GUIDTYPE = 36;
	public static final byte TDS_INTNTYPE = 38;
	public static final byte TDS_DECIMALTYPE = 55;
	public static final byte TDS_NUMERICTYPE = 63;
	public static final byte TDS_BITNTYPE = 104;
	public static final byte TDS_DECIMALNTYPE = 106;
	public static final byte TDS_NUMERICNTYPE = 108;
	public static final byte TDS_FLTNTYPE = 109;
	public static final byte TDS_MONEYNTYPE = 110;
	public static final byte TDS_DATETIMNTYPE = 111;
	public static final byte TDS_DATENTYPE = 40;
	public static final byte TDS_TIMENTYPE = 41;
	public static final byte TDS_DATETIME2NTYPE = 42;
	public static final byte TDS_DATETIMEOFFSETNTYPE = 43;
	public static final byte TDS_CHARTYPE = 47;
	public static final byte TDS_VARCHARTYPE = 39;
	public static final byte TDS_BINARYTYPE = 45;
	public static final byte TDS_VARBINARYTYPE = 37;
	/**
	 * Some type codes share a numeric value with a token code (TDS_BIGVARBINARYTYPE and
	 * TDS_TOKEN_COLINFO are both -91, TDS_BIGBINARYTYPE and TDS_TOKEN_LOGINACK are both -83), so a
	 * byte must be read in the right context before being dispatched on.
	 */
	public static final byte TDS_BIGVARBINARYTYPE = -91;
	public static final byte TDS_BIGVARCHARTYPE = -89;
	public static final byte TDS_BIGBINARYTYPE = -83;
	public static final byte TDS_BIGCHARTYPE = -81;
	public static final byte TDS_NVARCHARTYPE = -25;
	public static final byte TDS_NCHARTYPE = -17;
	public static final byte TDS_XMLTYPE = -15;
	public static final byte TDS_UDTTYPE = -16;
	public static final byte TDS_TEXTTYPE = 35;
	public static final byte TDS_IMAGETYPE = 34;
	public static final byte TDS_NTEXTTYPE = 99;
	public static final byte TDS_SSVARIANTTYPE = 98;
	/**
	 * Column flag bits for the flags short in column headers; COL_RESERVEDODBC covers two bits, 64
	 * and 128.
	 */
	public static final short COL_NULLABLE = 1;
	public static final short COL_CASESENSITIVE = 2;
	public static final short COL_UPDATEABLE = 4;
	public static final short COL_UPDATEUNKNOWN = 8;
	public static final short COL_IDENTITY = 16;
	public static final short COL_COMPUTED = 32;
	public static final short COL_RESERVEDODBC = 192;
	public static final short COL_FIXEDLENCLRTYPE = 256;
	public static final byte LENGTH_INT = 4;
	public static final byte LENGTH_LONG = 8;
	public static final byte LENGTH_GUID = 16;
	/**
	 * Byte count read into ServerInfo.nonce by readPreLogin for the NONCEOPT option.
	 */
	public static final byte LENGTH_NONCE = 32;
	public static final byte[] TDS_SUCCEED = {
		-1, -1
	};
	public static final byte[] TEXT_PTR_NULL = {
		-1, -1, -1, -1
	};
	public static final byte TDS_SUCCEED_LOW = 0;
	public static final int TDS_SUCCEED_HIGH = 0;
	/**
	 * Eight 0xFF bytes; writeTimestamp writes this array as is, and skipTimestamp skips the same
	 * eight bytes on input.
	 */
	public static final byte[] TEXT_PTR_TIMESTAMP = {
		-1, -1, -1, -1, -1, -1, -1, -1
	};
	/**
	 * Two 0xFF bytes; readRpcRequest compares the first two bytes after the headers with this
	 * array to tell a numeric procedure id from a named procedure.
	 */
	public static final byte[] PROC_ID_SWITCH = {
		-1, -1
	};
	public static final short X_ID = 1;
	public static final short X_BEGXACT = 2;
	public static final short X_EXEC_DTC = 3;
	public static final short X_EXEC_DTC_ASYNC = 4;
	public static final short X_ID_OBJECT = 5;
	public static final short X_ID_TIMEOUT = 6;
	public static final short X_ID_VALIDATETRANTREE = 7;
	public static final short X_ID_VALIDATEXID = 8;
	public static final short X_ID_BEGINXACT = 9;
	public static final short X_ID_BEGINSPINXACT = 10;
	public static final short X_ID_COMMITXACT = 11;
	public static final short X_ID_ABORTXACT = 12;
	public static final short X_ID_ENLISTXACT = 13;
	public static final short X_ID_DELISTXACT = 14;
	public static final short X_ID_PROPAGATEXACT = 15;
	public static final int X_SVCID_TRANSACTION = 1;
	public static final int X_SVCID_INDOUBTXACTLIST = 2;
	public static final int X_SVCID_INDOUBTXACTCOUNT = 3;
	public static final short X_ATTR_ISOLATIONLEVEL = 1;
	public static final short X_ATTR_XETAG = 2;
	public static final short X_ATTR_SUPPORTCOOKIE = 4;
	public static final short RPC_PARAM_BYREF = 1;
	public static final short RPC_PARAM_DEFAULT = 2;
	/**
	 * Storage lengths indexed by scale through lengthForType: index max(scale, 1) - 1, so scales 0
	 * and 1 share the first entry and scale 7 uses the last.
	 */
	public static final byte[] TIME_LENGTHS = {
		3, 3, 4, 4, 5, 5, 5
	};
	public static final byte[] DATETIME2_LENGTHS = {
		6, 6, 7, 7, 8, 8, 8
	};
	public static final byte[] DATETIMEOFFSET_LENGTHS = {
		8, 8, 9, 9, 10, 10, 10
	};
	public static final int PROCID_SP_CURSOR = 1;
	public static final int PROCID_SP_CURSOROPEN = 2;
	public static final int PROCID_SP_CURSORPREPARE = 3;
	public static final int PROCID_SP_CURSOREXECUTE = 4;
	public static final int PROCID_SP_CURSORPREPEXEC = 5;
	public static final int PROCID_SP_CURSORUNPREPARE = 6;
	public static final int PROCID_SP_CURSORFETCH = 7;
	public static final int PROCID_SP_CURSOROPTION = 8;
	public static final int PROCID_SP_CURSORCLOSE = 9;
	public static final int PROCID_SP_EXECUTESQL = 10;
	public static final int PROCID_SP_PREPARE = 11;
	public static final int PROCID_SP_EXECUTE = 12;
	public static final int PROCID_SP_PREPEXEC = 13;
	public static final int PROCID_SP_PREPEXECRPC = 14;
	public static final int PROCID_SP_UNPREPARE = 15;
	/**
	 * Transaction-manager request types, switched on by readTransactionRequest.
	 */
	public static final int TM_GET_DTC_ADDRESS = 0;
	public static final int TM_PROPAGATE_XACT = 1;
	public static final int TM_BEGIN_XACT = 5;
	public static final int TM_PROMOTE_XACT = 6;
	public static final int TM_COMMIT_XACT = 7;
	public static final int TM_ROLLBACK_XACT = 8;
	public static final int TM_SAVE_XACT = 9;
	/**
	 * Marker byte (0xF3 on the wire) that readParameter checks for from VERSION_80_AGREED on, to
	 * detect a parameter sent without metadata.
	 */
	public static final byte PARAM_METADATA_SKIPPED = -13;

	/**
	 * Parses one packet from the start of data: header fields in wire order, then a payload of the
	 * declared length minus 8. It returns null when the declared length exceeds the buffer, so the
	 * caller can wait for more bytes; for example, a length field of 20 over a 20-byte buffer
	 * yields a 12-byte payload.
	 */
	public static TdsPacket readPacket(byte data[])
		throws TdsException
	{
		TdsReader reader = new TdsReader(data);
		try
		{
			short type = (short)reader.readUnsignedByte();
			short status = (short)reader.readUnsignedByte();
			int length = reader.readUnsignedShortBE();
			int spid = reader.readUnsignedShortBE();
			short packetId = (short)reader.readUnsignedByte();
			byte window = (byte)reader.readUnsignedByte();
			// This check runs only after all eight header bytes have been read, so a buffer
			// shorter than the header fails inside the reader instead of returning null.
			if(length > data.length)
				return null;
			TdsPacketHeader header = new TdsPacketHeader();
			header.type = type;
			header.status = status;
			header.length = length;
			header.spid = spid;
			header.packetId = packetId;
			header.window = window;
			TdsPacket packet = new TdsPacket(header);
			// Bytes past the declared length are ignored, so a buffer holding several packets
			// gives back only the first.
			packet.payload = reader.readBytes(length - PACKETHEADERLEN);
			return packet;
		}
		catch(Exception exception)
		{
			// Any failure, including one from the reader or from a length smaller than the header,
			// surfaces as TdsException code 1.
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Frames payloadLength bytes of payload behind an 8-byte header and returns a new array. Only
	 * the first payloadLength bytes are copied, so payload may be a larger buffer. If
	 * payloadLength exceeds payload.length, arraycopy throws an unwrapped
	 * IndexOutOfBoundsException.
	 */
	public static byte[] buildPacket(short type, short status, short spid, short packetId, byte payload[], int payloadLength)
	{
		// The packet number is one byte and wraps, so packetId 300 is sent as 44.
		short packetNumber = (short)(packetId % 256);
		// The length field counts the header too; a 100-byte payload gives total 108, written
		// big-endian as 0x00 0x6C. Totals above 65535 lose their high bits, because only bits 0 to
		// 15 are written.
		int total = PACKETHEADERLEN + payloadLength;
		byte packet[] = new byte[total];
		packet[0] = (byte)(255 & type);
		packet[1] = (byte)(255 & status);
		packet[2] = (byte)(255 & total >>> 8);
		packet[3] = (byte)(255 & total);
		packet[4] = (byte)(255 & spid >>> 8);
		packet[5] = (byte)(255 & spid);
		packet[6] = (byte)(255 & packetNumber);
		// The window byte is always written as zero.
		packet[7] = 0;
		System.arraycopy(payload, 0, packet, PACKETHEADERLEN, payloadLength);
		return packet;
	}

	public static void writePreLogin(TdsWriter writer, int version, short subBuild, boolean mars)
		throws TdsException
	{
		try
		{
			// option table: five entries of five bytes plus the terminator byte
			int offset = 5 * 5 + 1;
			// The option data starts right after the table of five 5-byte entries and the
			// terminator, at offset 26. VERSION then takes 26 to 31, ENCRYPTION 32, and the
			// instance name starts at 33.
			writer.writeByte(PRELOGIN_VERSION);
			writer.writeShortBE(offset);
			writer.writeShortBE(6);
			offset += 6;
			writer.writeByte(PRELOGIN_ENCRYPTION);
			writer.writeShortBE(offset);
			writer.writeShortBE(1);
			offset++;
			// The instance entry's length is the encoded name plus one, because a zero byte is
			// written after the name below.
			byte instance[] = TdsWriter.encode("", Charsets.ASCII);
			int instanceLength = instance.length + 1;
			writer.writeByte(PRELOGIN_INSTOPT);
			writer.writeShortBE(offset);
			writer.writeShortBE(instanceLength);
			// THREADID is declared with length 0 at the same offset as MARS, so it has no data of
			// its own and readPreLogin skips it; MARS's single byte is the last byte written.
			int nextOffset = offset + instanceLength;
			writer.writeByte(PRELOGIN_THREADID);
			writer.writeShortBE(nextOffset);
			writer.writeShortBE(0);
			writer.writeByte(PRELOGIN_MARS);
			writer.writeShortBE(nextOffset);
			writer.writeShortBE(1);
			writer.writeByte(PRELOGIN_TERMINATOR);
			// The data section has to follow the table's offsets exactly: the 4-byte version and
			// 2-byte subBuild fill VERSION's 6 bytes, then come the encryption byte, the instance
			// name, its zero byte and the MARS flag.
			writer.writeIntBE(version);
			writer.writeShortBE(subBuild);
			writer.writeByte(ENCRYPT_OFF);
			writer.writeBytes(instance);
			writer.writeByte(0);
			writer.writeByte(mars ? 1 : 0);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes an INFO token. The body is built in a scratch writer first so its byte count can
	 * precede it as a 2-byte length. The body holds the message number, state, severity, message,
	 * server name and procedure name, then the line number.
	 */
	public static void writeInfo(TdsWriter writer, long version, int number, byte state, byte severity, String message, String serverName, String procName, 
			int lineNumber)
		throws TdsException
	{
		try
		{
			TdsWriter buffer = new TdsWriter();
			buffer.writeInt(number);
			buffer.writeByte(state);
			buffer.writeByte(severity);
			ParameterWriter.writeUsVarChar(buffer, message);
			ParameterWriter.writeBVarChar(buffer, serverName);
			ParameterWriter.writeBVarChar(buffer, procName);
			// Versions from VERSION_80 on get a 4-byte line number, older ones 2 bytes, which
			// changes the body length written below.
			if(version >= VERSION_80)
				buffer.writeInt(lineNumber);
			else
				buffer.writeShort(lineNumber);
			byte body[] = buffer.toByteArray();
			writer.writeByte(TDS_TOKEN_INFO);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes an ERROR token with exactly the same body layout as writeInfo; only the token byte
	 * differs.
	 */
	public static void writeError(TdsWriter writer, long version, int number, byte state, byte severity, String message, String serverName, String procName, 
			int lineNumber)
		throws TdsException
	{
		try
		{
			TdsWriter buffer = new TdsWriter();
			buffer.writeInt(number);
			buffer.writeByte(state);
			buffer.writeByte(severity);
			ParameterWriter.writeUsVarChar(buffer, message);
			ParameterWriter.writeBVarChar(buffer, serverName);
			ParameterWriter.writeBVarChar(buffer, procName);
			if(version >= VERSION_80)
				buffer.writeInt(lineNumber);
			else
				buffer.writeShort(lineNumber);
			byte body[] = buffer.toByteArray();
			writer.writeByte(TDS_TOKEN_ERROR);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes an ENVCHANGE token made of the type byte and two byte-length-prefixed strings, framed
	 * by a 2-byte body length.
	 */
	public static void writeEnvChange(TdsWriter writer, byte type, String oldValue, String newValue)
		throws TdsException
	{
		try
		{
			TdsWriter buffer = new TdsWriter();
			buffer.writeByte(type);
			// The new value is written before the old one, the reverse of the parameter order.
			ParameterWriter.writeBVarChar(buffer, newValue);
			ParameterWriter.writeBVarChar(buffer, oldValue);
			byte body[] = buffer.toByteArray();
			writer.writeByte(TDS_TOKEN_ENVCHANGE);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Byte-array form of writeEnvChange with the same layout: type, new value, old value, each as
	 * a byte-length-prefixed array.
	 */
	public static void writeEnvChangeBytes(TdsWriter writer, byte type, byte oldValue[], byte newValue[])
		throws TdsException
	{
		try
		{
			TdsWriter buffer = new TdsWriter();
			buffer.writeByte(type);
			ParameterWriter.writeBVarByte(buffer, newValue);
			ParameterWriter.writeBVarByte(buffer, oldValue);
			byte body[] = buffer.toByteArray();
			writer.writeByte(TDS_TOKEN_ENVCHANGE);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a LOGINACK token: interface byte, TDS version, program name and program version,
	 * framed by a 2-byte body length.
	 */
	public static void writeLoginAck(TdsWriter writer, long tdsVersion, byte interfaceType, String programName, int programVersion)
		throws TdsException
	{
		try
		{
			TdsWriter buffer = new TdsWriter();
			buffer.writeByte(interfaceType);
			// The version is narrowed to its low 32 bits and written with writeInt, while the
			// program version below uses the big-endian writer, so the two fields can differ in
			// byte order.
			buffer.writeInt((int)tdsVersion);
			ParameterWriter.writeBVarChar(buffer, programName);
			buffer.writeIntBE(programVersion);
			byte body[] = buffer.toByteArray();
			writer.writeByte(TDS_TOKEN_LOGINACK);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a DONE token of status, current command and row count, with no length prefix.
	 */
	public static void writeDone(TdsWriter writer, long version, short status, short command, long rowCount)
		throws TdsException
	{
		try
		{
			writer.writeByte(TDS_TOKEN_DONE);
			writer.writeShort(status);
			writer.writeShort(command);
			// The count is only meaningful when the COUNT bit is set: status 0x11 keeps the given
			// row count, while status 0x01 sends zero.
			if((status & TDS_STATUS_COUNT) == 0)
				rowCount = 0L;
			// From VERSION_80 on the count is 8 bytes; before that it is truncated to 4.
			if(version >= VERSION_80)
				writer.writeLong(rowCount);
			else
				writer.writeInt((int)rowCount);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a collation as 5 bytes: the 32 bits above the low byte, big-endian, and then the low
	 * byte. This is the reverse of the key that readCollation builds.
	 */
	public static void writeCollation(TdsWriter writer, long version, SortOrder collation)
		throws TdsException
	{
		try
		{
			long bits = collation.toLong();
			byte sortId = (byte)(bits & 255L);
			// The 56-bit mask is followed by an int cast, so only bits 8 to 39 of the collation
			// value reach the wire.
			writer.writeIntBE((int)(bits >>> 8 & 0xffffffffffffffL));
			writer.writeByte(sortId);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes precision and scale bytes after clamping precision to at most 38 and scale to at most
	 * precision, so precision 40 with scale 45 is sent as 38 and 38. Because the arguments are
	 * signed bytes, values above 127 arrive negative and pass the clamps unchanged.
	 */
	public static void writeScale(TdsWriter writer, long version, byte precision, byte scale)
		throws TdsException
	{
		if(precision > 38)
			precision = 38;
		if(scale > precision)
			scale = precision;
		try
		{
			writer.writeByte(precision);
			writer.writeByte(scale);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Narrows the metadata fields before delegating: the length keeps its low 16 bits and
	 * precision and scale their low 8, so a length above 32767 becomes negative.
	 */
	public static void writeColumnMetaData(TdsWriter writer, long version, ColumnMetaData meta)
		throws TdsException
	{
		writeTypeInfo(writer, version, meta.dataType, (short)meta.length, (byte)meta.precision, (byte)meta.scale, meta.collation);
	}

	/**
	 * Writes the type-info part of column metadata: the type byte and whatever length, collation,
	 * precision or scale that type carries. Types this encoder does not support throw before
	 * anything is written; unknown codes throw unknownType. readColumnMetaData reads the same
	 * layouts back.
	 */
	public static void writeTypeInfo(TdsWriter writer, long version, byte type, short length, byte precision, byte scale, SortOrder collation)
		throws TdsException
	{
		try
		{
			// Layouts by group: BIG types take a 2-byte length; char types add a 5-byte collation;
			// fixed-size types take the type byte alone; the N types take a 1-byte length; TIMEN
			// and DATETIME2N take only a scale byte.
			switch(type)
			{
			case TDS_BIGVARBINARYTYPE:
				writer.writeByte(type);
				writer.writeShort(length);
				break;

			case TDS_BIGVARCHARTYPE:
				writer.writeByte(type);
				writer.writeShort(length);
				writeCollation(writer, version, collation);
				break;

			case TDS_BIGBINARYTYPE:
				writer.writeByte(type);
				writer.writeShort(length);
				break;

			case TDS_BIGCHARTYPE:
				writer.writeByte(type);
				writer.writeShort(length);
				writeCollation(writer, version, collation);
				break;

			case TDS_NVARCHARTYPE:
				writer.writeByte(type);
				writer.writeShort(length);
				writeCollation(writer, version, collation);
				break;

			case TDS_NCHARTYPE:
				writer.writeByte(type);
				writer.writeShort(length);
				writeCollation(writer, version, collation);
				break;

			case TDS_UDTTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("UDTTYPE"));

			case TDS_XMLTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("XMLTYPE"));

			case TDS_NULLTYPE:
			case TDS_INT1TYPE:
			case TDS_BIT1TYPE:
			case TDS_INT2TYPE:
			case TDS_INT4TYPE:
			case TDS_DATETIM4TYPE:
			case TDS_FLT4TYPE:
			case TDS_MONEYTYPE:
			case TDS_DATETIMETYPE:
			case TDS_FLT8TYPE:
			case TDS_MONEY4TYPE:
			case TDS_INT8TYPE:
				writer.writeByte(type);
				break;

			case TDS_IMAGETYPE:
				throw new TdsException(0, MessageResource.unsupportedType("IMAGETYPE"));

			// TEXT always declares length 0x7fffffff and NTEXT 0x7ffffffe; readNullableValue looks
			// for exactly these values before skipping a text pointer and timestamp.
			case TDS_TEXTTYPE:
				writer.writeByte(type);
				writer.writeInt(0x7fffffff);
				writeCollation(writer, version, collation);
				break;

			case TDS_GUIDTYPE:
				writer.writeByte(type);
				writer.writeByte((byte)length);
				break;

			case TDS_VARBINARYTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("VARBINARYTYPE"));

			case TDS_INTNTYPE:
				writer.writeByte(type);
				writer.writeByte((byte)length);
				break;

			case TDS_VARCHARTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("VARCHARTYPE"));

			case TDS_DATENTYPE:
				writer.writeByte(type);
				break;

			case TDS_TIMENTYPE:
				writer.writeByte(type);
				writer.writeByte(scale);
				break;

			case TDS_DATETIME2NTYPE:
				writer.writeByte(type);
				writer.writeByte(scale);
				break;

			case TDS_DATETIMEOFFSETNTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("DATETIMEOFFSETNTYPE"));

			case TDS_BINARYTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("BINARYTYPE"));

			case TDS_CHARTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("CHARTYPE"));

			case TDS_DECIMALTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("DECIMALTYPE"));

			case TDS_NUMERICTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("NUMERICTYPE"));

			// SSVARIANT declares a fixed 4-byte maximum length of 8009, whatever length is passed
			// in.
			case TDS_SSVARIANTTYPE:
				writer.writeByte(type);
				writer.writeInt(8009);
				break;

			case TDS_NTEXTTYPE:
				writer.writeByte(type);
				writer.writeInt(0x7ffffffe);
				writeCollation(writer, version, collation);
				break;

			case TDS_BITNTYPE:
				writer.writeByte(type);
				writer.writeByte(length);
				break;

			// DECIMALN and NUMERICN write the length byte and then precision and scale through
			// writeScale, so the clamping there applies.
			case TDS_DECIMALNTYPE:
			case TDS_NUMERICNTYPE:
				writer.writeByte(type);
				writer.writeByte(length);
				writeScale(writer, version, precision, scale);
				break;

			case TDS_FLTNTYPE:
				writer.writeByte(type);
				writer.writeByte(length);
				break;

			case TDS_MONEYNTYPE:
				writer.writeByte(type);
				writer.writeByte(length);
				break;

			case TDS_DATETIMNTYPE:
				writer.writeByte(type);
				writer.writeByte(length);
				break;

			default:
				throw new TdsException(0, MessageResource.unknownType(type));
			}
		}
		catch(Exception exception)
		{
			// The catch also wraps the TdsExceptions thrown by the unsupported-type cases, so
			// callers get a new TdsException with code 0 whose text comes from
			// ExceptionText.describe. A failure inside writeCollation leaves the bytes already
			// written in the writer.
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Convenience form that unpacks ColumnMetaData, with the same narrowing as
	 * writeColumnMetaData.
	 */
	public static void writeColumnHeader(TdsWriter writer, long version, String tableNames[], String columnName, int userType, ColumnMetaData meta, short flags)
		throws TdsException
	{
		writeColumnHeaderFull(writer, version, tableNames, columnName, userType, meta.dataType, (short)meta.length, (byte)meta.precision, (byte)meta.scale, flags, meta.collation);
	}

	/**
	 * Writes one column's header: user type, flags, type info, the table-name list that only
	 * IMAGE, TEXT and NTEXT carry, and then the column name.
	 */
	public static void writeColumnHeaderFull(TdsWriter writer, long version, String tableNames[], String columnName, int userType, byte type, short length, byte precision, byte scale, short flags, 
			SortOrder collation)
		throws TdsException
	{
		try
		{
			// User type is 4 bytes from VERSION_80 on and 2 bytes before.
			if(version >= VERSION_80)
				writer.writeInt(userType);
			else
				writer.writeShort(userType);
			writer.writeShort(flags);
			writeTypeInfo(writer, version, type, length, precision, scale, collation);
			switch(type)
			{
			case TDS_IMAGETYPE:
			case TDS_TEXTTYPE:
			case TDS_NTEXTTYPE:
				// A null tableNames writes a count of zero and no names.
				int count = tableNames == null ? 0 : tableNames.length;
				writer.writeByte(count);
				for(int index = 0; index < count; index++)
					ParameterWriter.writeUsVarChar(writer, tableNames[index]);

				break;
			}
			// The column name is written for every type and always comes last, after any table
			// names.
			ParameterWriter.writeBVarChar(writer, columnName);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a TABNAME token: a count byte followed by each name as a 2-byte-length string, framed
	 * by a 2-byte body length.
	 */
	public static void writeTableName(TdsWriter writer, long version, String names[])
		throws TdsException
	{
		try
		{
			writer.writeByte(TDS_TOKEN_TABNAME);
			// The token byte is already in the writer when this version check throws, so a failed
			// call leaves a stray byte behind.
			if(version < VERSION_50)
				throw new TdsException(0, MessageResource.unsupportedBefore("write TABNAME", "<7.1"));
			TdsWriter buffer = new TdsWriter();
			buffer.writeByte(names.length);
			for(String name : names)
				ParameterWriter.writeUsVarChar(buffer, name);

			byte body[] = buffer.toByteArray();
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a COLINFO token with one 3-byte entry per element of tables: a 1-based position, the
	 * constant 1, and the element. For example, tables {2, 3} gives the body 01 01 02 02 01 03
	 * with length 6.
	 */
	public static void writeColInfo(TdsWriter writer, byte tables[])
		throws TdsException
	{
		try
		{
			writer.writeByte(TDS_TOKEN_COLINFO);
			TdsWriter buffer = new TdsWriter();
			// The position is cast to byte, so above 127 entries it turns negative and above 255
			// it wraps.
			for(int i = 0; i < tables.length; i++)
				writeThreeBytes(buffer, (byte)(i + 1), (byte)1, tables[i]);

			byte body[] = buffer.toByteArray();
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes three bytes in argument order; any failure becomes TdsException code 0.
	 */
	public static void writeThreeBytes(TdsWriter writer, byte first, byte second, byte third)
		throws TdsException
	{
		try
		{
			writer.writeByte(first);
			writer.writeByte(second);
			writer.writeByte(third);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a DONEINPROC token with the same layout as writeDone, but the row count is sent as
	 * given, whether or not the COUNT bit is set.
	 */
	public static void writeDoneInProc(TdsWriter writer, long version, short status, short command, long rowCount)
		throws TdsException
	{
		try
		{
			writer.writeByte(TDS_TOKEN_DONEINPROC);
			writer.writeShort(status);
			writer.writeShort(command);
			if(version >= VERSION_80)
				writer.writeLong(rowCount);
			else
				writer.writeInt((int)rowCount);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a RETURNSTATUS token: the token byte and a 4-byte value, with no length prefix.
	 */
	public static void writeReturnStatus(TdsWriter writer, int value)
		throws TdsException
	{
		try
		{
			writer.writeByte(TDS_TOKEN_RETURNSTATUS);
			writer.writeInt(value);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a RETURNVALUE token: ordinal, parameter name, status byte, user type (4 bytes from
	 * VERSION_80 on, else 2), flags, type info, and then the value.
	 */
	public static void writeReturnValue(TdsWriter writer, long version, short ordinal, String paramName, byte status, int userType, short flags, ColumnMetaData meta, Object value)
		throws TdsException
	{
		try
		{
			writer.writeByte(TDS_TOKEN_RETURNVALUE);
			writer.writeShort(ordinal);
			ParameterWriter.writeBVarChar(writer, paramName);
			writer.writeByte(status);
			if(version >= VERSION_80)
				writer.writeInt(userType);
			else
				writer.writeShort(userType);
			writer.writeShort(flags);
			writeColumnMetaData(writer, version, meta);
			// The value goes through writeValueByMeta rather than writeValue, so no text pointer
			// or timestamp precedes TEXT, NTEXT or IMAGE values here.
			writeValueByMeta(writer, version, meta, value);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a text pointer as a length byte of 16 followed by 16 zero bytes; skipTextPointer
	 * reads the length byte and skips that many bytes.
	 */
	public static void writeTextPointer(TdsWriter writer)
		throws TdsException
	{
		try
		{
			writer.writeByte(16);
			writer.writeBytes(new byte[16]);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes the fixed 8-byte TEXT_PTR_TIMESTAMP array, which skipTimestamp skips on input.
	 */
	public static void writeTimestamp(TdsWriter writer)
		throws TdsException
	{
		try
		{
			writer.writeBytes(TEXT_PTR_TIMESTAMP);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a value in row form: for IMAGE, TEXT and NTEXT a non-null value is preceded by a text
	 * pointer and timestamp, and a null value is not. Every type then goes to writeValueByType.
	 */
	public static void writeValue(TdsWriter writer, long version, byte type, SortOrder collation, int length, short precision, short scale, Object value)
		throws TdsException
	{
		switch(type)
		{
		case TDS_IMAGETYPE:
		case TDS_TEXTTYPE:
		case TDS_NTEXTTYPE:
			if(value != null)
			{
				writeTextPointer(writer);
				writeTimestamp(writer);
			}
			break;
		}
		writeValueByType(writer, version, type, collation, length, precision, scale, value);
	}

	/**
	 * Writes a value using the type, collation, length, precision and scale stored in meta, with
	 * no text-pointer prefix.
	 */
	public static void writeValueByMeta(TdsWriter writer, long version, ColumnMetaData meta, Object value)
		throws TdsException
	{
		writeValueByType(writer, version, meta.dataType, meta.collation, (int)meta.length, meta.precision, meta.scale, value);
	}

	/**
	 * Dispatches the value to the ParameterWriter method for its type code, passing the length,
	 * precision, scale and collation each method takes. An unknown type code falls to the default
	 * branch and writes nothing and throws nothing, unlike writeTypeInfo.
	 */
	public static void writeValueByType(TdsWriter writer, long version, byte type, SortOrder collation, int length, short precision, short scale, Object value)
		throws TdsException
	{
		try
		{
			switch(type)
			{
			case TDS_BIGVARBINARYTYPE:
				ParameterWriter.writeBigVarBinary(writer, version, length, precision, scale, value);
				break;

			case TDS_BIGVARCHARTYPE:
				ParameterWriter.writeBigVarChar(writer, version, collation, length, precision, scale, value);
				break;

			case TDS_BIGBINARYTYPE:
				ParameterWriter.writeBigBinary(writer, length, precision, scale, value);
				break;

			case TDS_BIGCHARTYPE:
				ParameterWriter.writeBigChar(writer, collation, length, precision, scale, value);
				break;

			case TDS_NVARCHARTYPE:
				ParameterWriter.writeNVarChar(writer, version, length, precision, scale, value);
				break;

			case TDS_NCHARTYPE:
				ParameterWriter.writeNChar(writer, length, precision, scale, value);
				break;

			case TDS_UDTTYPE:
				ParameterWriter.writeUdt(writer, length, precision, scale, value);
				break;

			case TDS_XMLTYPE:
				ParameterWriter.writeXml(writer, length, precision, scale, value);
				break;

			case TDS_NULLTYPE:
				ParameterWriter.writeNull(writer, value);
				break;

			case TDS_IMAGETYPE:
				ParameterWriter.writeImage(writer, length, precision, scale, value);
				break;

			case TDS_TEXTTYPE:
				ParameterWriter.writeText(writer, collation, length, precision, scale, value);
				break;

			case TDS_GUIDTYPE:
				ParameterWriter.writeGuid(writer, value);
				break;

			case TDS_VARBINARYTYPE:
				ParameterWriter.writeVarBinary(writer, length, precision, scale, value);
				break;

			case TDS_INTNTYPE:
				ParameterWriter.writeIntN(writer, length, precision, scale, value);
				break;

			case TDS_VARCHARTYPE:
				ParameterWriter.writeVarChar(writer, length, precision, scale, value);
				break;

			case TDS_DATENTYPE:
				ParameterWriter.writeDateN(writer, value);
				break;

			case TDS_TIMENTYPE:
				ParameterWriter.writeTimeN(writer, length, scale, value);
				break;

			case TDS_DATETIME2NTYPE:
				ParameterWriter.writeDateTime2N(writer, length, scale, value);
				break;

			case TDS_DATETIMEOFFSETNTYPE:
				ParameterWriter.writeDateTimeOffsetN(writer, length, precision, scale, value);
				break;

			case TDS_BINARYTYPE:
				ParameterWriter.writeBinary(writer, length, precision, scale, value);
				break;

			case TDS_CHARTYPE:
				ParameterWriter.writeChar(writer, length, precision, scale, value);
				break;

			case TDS_INT1TYPE:
				ParameterWriter.writeInt1(writer, value);
				break;

			case TDS_BIT1TYPE:
				ParameterWriter.writeBit(writer, value);
				break;

			case TDS_INT2TYPE:
				ParameterWriter.writeInt2(writer, value);
				break;

			case TDS_DECIMALTYPE:
			case TDS_NUMERICTYPE:
				ParameterWriter.writeDecimal(writer, length, precision, scale, value);
				break;

			case TDS_INT4TYPE:
				ParameterWriter.writeInt4(writer, value);
				break;

			case TDS_DATETIM4TYPE:
				ParameterWriter.writeDateTime4(writer, value);
				break;

			case TDS_FLT4TYPE:
				ParameterWriter.writeFloat4(writer, value);
				break;

			case TDS_MONEYTYPE:
				ParameterWriter.writeMoney(writer, value);
				break;

			case TDS_DATETIMETYPE:
				ParameterWriter.writeDateTime(writer, value);
				break;

			case TDS_FLT8TYPE:
				ParameterWriter.writeFloat8(writer, value);
				break;

			case TDS_SSVARIANTTYPE:
				ParameterWriter.writeVariant(writer, length, precision, scale, value);
				break;

			case TDS_NTEXTTYPE:
				ParameterWriter.writeNText(writer, length, precision, scale, value);
				break;

			case TDS_BITNTYPE:
				ParameterWriter.writeBitN(writer, length, value);
				break;

			case TDS_DECIMALNTYPE:
			case TDS_NUMERICNTYPE:
				ParameterWriter.writeDecimalN(writer, length, precision, scale, value);
				break;

			case TDS_FLTNTYPE:
				ParameterWriter.writeFloatN(writer, length, precision, scale, value);
				break;

			case TDS_MONEYNTYPE:
				ParameterWriter.writeMoneyN(writer, length, precision, scale, value);
				break;

			case TDS_DATETIMNTYPE:
				ParameterWriter.writeDateTimeN(writer, length, precision, scale, value);
				break;

			case TDS_MONEY4TYPE:
				ParameterWriter.writeMoney4(writer, value);
				break;

			case TDS_INT8TYPE:
				ParameterWriter.writeInt8(writer, value);
				break;

			default:
				break;
			}
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Writes a DONEPROC token with the same layout and row-count handling as writeDoneInProc.
	 */
	public static void writeDoneProc(TdsWriter writer, long version, short status, short command, long rowCount)
		throws TdsException
	{
		try
		{
			writer.writeByte(TDS_TOKEN_DONEPROC);
			writer.writeShort(status);
			writer.writeShort(command);
			if(version >= VERSION_80)
				writer.writeLong(rowCount);
			else
				writer.writeInt((int)rowCount);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads the pre-login option table into a ServerInfo. For each entry it reads option, offset
	 * and length, jumps to the offset to read that option's data, and then returns to the table
	 * for the next entry, until it meets the terminator.
	 */
	public static ServerInfo readPreLogin(TdsReader reader)
		throws TdsException
	{
		try
		{
			ServerInfo info = new ServerInfo();
			do
			{
				// The cast makes a 0xFF byte equal the terminator constant -1.
				byte option = (byte)reader.readUnsignedByte();
				if(option == PRELOGIN_TERMINATOR)
					return info;
				int offset = reader.readUnsignedShortBE();
				int length = reader.readUnsignedShortBE();
				try
				{
					// The table position is marked before jumping, and the finally block resets to
					// it, so the next loop pass reads the next table entry instead of option data.
					reader.mark();
					// The offset is passed straight to setPosition, so position zero of the reader
					// must be where the option table begins.
					reader.setPosition(offset);
					// An option with length zero, like the THREADID entry writePreLogin sends, or
					// one whose offset is at the end of the data, is skipped; the continue still
					// runs the finally reset.
					if(length == 0 || !reader.hasRemaining())
						continue;
					if(option == PRELOGIN_VERSION)
					{
						info.version = reader.readInt();
						info.subBuild = (short)reader.readUnsignedShortBE();
					} else
					if(option == PRELOGIN_ENCRYPTION)
						info.encryption = (byte)reader.readUnsignedByte();
					else
					if(option == PRELOGIN_INSTOPT)
						info.instanceName = reader.readString(length - 1);
					else
					if(option == PRELOGIN_THREADID)
						info.threadId = reader.readInt();
					else
					if(option == PRELOGIN_MARS)
						info.mars = (byte)reader.readUnsignedByte();
					else
					if(option == PRELOGIN_TRACEID)
					{
						// TRACEID data fills ServerInfo's existing connectionId and activityId
						// arrays: 16 bytes and then 20.
						reader.readFully(info.connectionId, 16);
						reader.readFully(info.activityId, 20);
					} else
					if(option == PRELOGIN_FEDAUTHREQUIRED)
						info.fedAuthRequired = (byte)reader.readUnsignedByte();
					else
					if(option == PRELOGIN_NONCEOPT)
						reader.readFully(info.nonce, LENGTH_NONCE);
					else
						throw new TdsException(1, MessageResource.unknownOption(option));
				}
				finally
				{
					// Any option id above NONCEOPT throws; the exception escapes the loop and is
					// rewrapped with code 1 by the outer catch.
					reader.reset();
				}
			} while(true);
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Parses a login record into DatabaseInfo. It reads the fixed fields first and then the offset
	 * and length pairs that point at each variable field. The reads must stay in this order,
	 * because each one consumes the next bytes of the record.
	 */
	public static DatabaseInfo readLogin(TdsReader reader)
		throws TdsException
	{
		try
		{
			DatabaseInfo login = new DatabaseInfo();
			// The first field is the record length, stored but not used to limit the reads below.
			login.length = reader.readUnsignedInt();
			login.tdsVersion = reader.readInt();
			login.packetSize = reader.readUnsignedInt();
			login.clientProgVersion = reader.readUnsignedInt();
			login.clientPid = reader.readUnsignedInt();
			login.connectionId = reader.readUnsignedInt();
			login.optionFlags1 = (byte)reader.readUnsignedByte();
			login.optionFlags2 = (byte)reader.readUnsignedByte();
			login.typeFlags = (byte)reader.readUnsignedByte();
			login.optionFlags3 = (byte)reader.readUnsignedByte();
			login.clientTimeZone = (int)reader.readUnsignedInt();
			reader.readFully(login.clientLcid, 4);
			// Java evaluates arguments left to right, so in each of these calls the first
			// readUnsignedShort is the offset and the second is the length.
			login.hostName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.userName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			// The password is read with readHexAt instead of readStringAt, and so is the
			// changePassword field below.
			login.password = TdsValueReader.readHexAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.appName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.serverName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			// offset and length of the unused entry are skipped
			reader.readUnsignedShort();
			// Together with the line above, this consumes one offset and length pair whose data is
			// never read.
			reader.readUnsignedShort();
			login.clientInterfaceName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.language = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.database = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			// Six raw bytes go straight into the existing clientId array between the offset and
			// length pairs.
			reader.readFully(login.clientId, 6);
			login.sspi = TdsValueReader.readBytesAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.attachDbFile = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.changePassword = TdsValueReader.readHexAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			// The record ends with a 4-byte long SSPI length, read after the last offset and
			// length pair.
			login.sspiLongLength = reader.readUnsignedInt();
			return login;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads a SQL batch: the headers block, then every remaining byte as the batch text.
	 */
	public static ColumnSetInfo readSqlBatch(TdsReader reader)
		throws TdsException
	{
		try
		{
			ColumnSetInfo batch = new ColumnSetInfo();
			batch.headers = readAllHeaders(reader);
			// readAllHeaders parses only the first header, so this jump to totalLength skips any
			// others; with totalLength 22 the text starts at position 22. The position is
			// absolute, so the reader must start at the beginning of the headers.
			reader.setPosition((int)batch.headers.totalLength);
			batch.text = reader.readRemaining();
			return batch;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads an RPC request: headers, procedure id or name, option flags, then parameters until the
	 * data ends or a batch separator is next. Unlike readSqlBatch it does not jump to totalLength,
	 * so it continues right after the one header that was parsed.
	 */
	public static ResultSetInfo readRpcRequest(TdsReader reader, long version)
		throws TdsException
	{
		try
		{
			ResultSetInfo request = new ResultSetInfo();
			request.headers = readAllHeaders(reader);
			// The mark lets the two marker bytes be given back when they turn out to be the start
			// of a procedure name.
			reader.mark();
			byte marker[] = reader.readBytes(2);
			// Two 0xFF bytes mean a 2-byte procedure id follows; anything else is the length
			// prefix of a Unicode name.
			if(marker[0] == PROC_ID_SWITCH[0] && marker[1] == PROC_ID_SWITCH[1])
			{
				request.procId = (short)reader.readUnsignedShort();
			} else
			{
				reader.reset();
				request.procName = TdsValueReader.readUnicodeLongLen(reader);
			}
			request.optionFlags = (short)reader.readUnsignedShort();
			Vector vector = new Vector();
			// hasRemaining is checked first and short-circuits, so hasMoreParameters never peeks
			// past the end.
			for(; reader.hasRemaining() && hasMoreParameters(reader, version); vector.add(readParameter(reader, version)));
			request.parameters = (RowColumn[])vector.toArray(new RowColumn[vector.size()]);
			return request;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Peeks at the next byte and returns false when it is a batch separator, leaving the position
	 * unchanged.
	 */
	public static boolean hasMoreParameters(TdsReader reader, long version)
		throws TdsException
	{
		boolean flag = true;
		// The separator is 0x80 (-128) before VERSION_80 and 0xFF (-1) from VERSION_80 on; 0xFE
		// (-2) ends the parameters in every version.
		int batchSeparator = -128;
		if(version >= VERSION_80)
			batchSeparator = -1;
		int noExecSeparator = -2;
		try
		{
			// peek at the next byte without consuming it
			int position = reader.getPosition();
			byte next = (byte)reader.readUnsignedByte();
			if(next == batchSeparator || next == noExecSeparator)
				flag = false;
			// Restoring the saved position makes this a peek, so readParameter still sees the
			// byte.
			reader.setPosition(position);
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
		return flag;
	}

	/**
	 * Reads one RPC parameter: name, status byte, and then metadata and value unless metadata was
	 * marked as skipped.
	 */
	public static RowColumn readParameter(TdsReader reader, long version)
		throws TdsException
	{
		try
		{
			RowColumn param = new RowColumn();
			param.name = TdsValueReader.readUnicodeLen(reader);
			param.statusFlags = (byte)reader.readUnsignedByte();
			boolean skipped = false;
			// The skipped-metadata marker is only checked from VERSION_80_AGREED on; for older
			// versions the byte after the status is always taken as metadata.
			if(version >= VERSION_80_AGREED)
			{
				reader.mark();
				// When the marker is found it stays consumed; otherwise reset gives the byte back
				// as the type code.
				skipped = (byte)reader.readUnsignedByte() == PARAM_METADATA_SKIPPED;
				if(!skipped)
					reader.reset();
			}
			// A skipped parameter is returned with only its name and status set, and its metaData
			// and value left at their defaults.
			if(!skipped)
			{
				param.metaData = readColumnMetaData(reader, version);
				param.value = readNullableValue(reader, version, param.metaData.dataType, param.metaData.collation, (int)param.metaData.length, param.metaData.precision, param.metaData.scale);
			}
			return param;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads the type-info block that writeTypeInfo produces, filling length, collation, precision
	 * and scale as the type needs. Unsupported or unknown types throw, and the inner code 0 is
	 * rewrapped as code 1 by the catch.
	 */
	public static ColumnMetaData readColumnMetaData(TdsReader reader, long version)
		throws TdsException
	{
		try
		{
			ColumnMetaData meta = new ColumnMetaData();
			byte type = (byte)reader.readUnsignedByte();
			meta.dataType = type;
			switch(type)
			{
			case TDS_BIGVARBINARYTYPE:
				meta.length = reader.readUnsignedShort();
				break;

			case TDS_BIGVARCHARTYPE:
				meta.length = reader.readUnsignedShort();
				meta.collation = readCollation(reader, version);
				break;

			case TDS_BIGBINARYTYPE:
				meta.length = reader.readUnsignedShort();
				break;

			case TDS_BIGCHARTYPE:
				meta.length = reader.readUnsignedShort();
				meta.collation = readCollation(reader, version);
				break;

			case TDS_NVARCHARTYPE:
				meta.length = reader.readUnsignedShort();
				meta.collation = readCollation(reader, version);
				break;

			case TDS_NCHARTYPE:
				meta.length = reader.readUnsignedShort();
				meta.collation = readCollation(reader, version);
				break;

			case TDS_UDTTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("UDTTYPE"));

			case TDS_XMLTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("XMLTYPE"));

			case TDS_NULLTYPE:
			case TDS_INT1TYPE:
			case TDS_BIT1TYPE:
			case TDS_INT2TYPE:
			case TDS_INT4TYPE:
			case TDS_DATETIM4TYPE:
			case TDS_FLT4TYPE:
			case TDS_MONEYTYPE:
			case TDS_DATETIMETYPE:
			case TDS_FLT8TYPE:
			case TDS_MONEY4TYPE:
			case TDS_INT8TYPE:
				break;

			case TDS_IMAGETYPE:
				throw new TdsException(0, MessageResource.unsupportedType("IMAGETYPE"));

			case TDS_TEXTTYPE:
				meta.length = reader.readUnsignedInt();
				meta.collation = readCollation(reader, version);
				break;

			case TDS_GUIDTYPE:
				meta.length = reader.readUnsignedByte();
				break;

			case TDS_VARBINARYTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("VARBINARYTYPE"));

			case TDS_INTNTYPE:
				meta.length = reader.readUnsignedByte();
				break;

			case TDS_VARCHARTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("VARCHARTYPE"));

			case TDS_DATENTYPE:
				break;

			case TDS_TIMENTYPE:
				// TIMEN and DATETIME2N send only a scale, so the storage length is derived from
				// it: TIMEN at scale 7 gives TIME_LENGTHS[6], which is 5.
				meta.scale = (short)reader.readUnsignedByte();
				meta.length = lengthForType(type, (byte)meta.scale);
				break;

			case TDS_DATETIME2NTYPE:
				meta.scale = (short)reader.readUnsignedByte();
				meta.length = lengthForType(type, (byte)meta.scale);
				break;

			case TDS_DATETIMEOFFSETNTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("DATETIMEOFFSETNTYPE"));

			case TDS_BINARYTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("BINARYTYPE"));

			case TDS_CHARTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("CHARTYPE"));

			case TDS_DECIMALTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("DECIMALTYPE"));

			case TDS_NUMERICTYPE:
				throw new TdsException(0, MessageResource.unsupportedType("NUMERICTYPE"));

			// SSVARIANT carries a 4-byte maximum length and no collation.
			case TDS_SSVARIANTTYPE:
				meta.length = reader.readUnsignedInt();
				break;

			case TDS_NTEXTTYPE:
				meta.length = reader.readUnsignedInt();
				meta.collation = readCollation(reader, version);
				break;

			case TDS_BITNTYPE:
				meta.length = reader.readUnsignedByte();
				break;

			case TDS_DECIMALNTYPE:
				meta.length = reader.readUnsignedByte();
				meta.precision = (short)reader.readUnsignedByte();
				meta.scale = (short)reader.readUnsignedByte();
				break;

			case TDS_NUMERICNTYPE:
				meta.length = reader.readUnsignedByte();
				meta.precision = (short)reader.readUnsignedByte();
				meta.scale = (short)reader.readUnsignedByte();
				break;

			case TDS_FLTNTYPE:
				meta.length = reader.readUnsignedByte();
				break;

			case TDS_MONEYNTYPE:
				meta.length = reader.readUnsignedByte();
				break;

			case TDS_DATETIMNTYPE:
				meta.length = reader.readUnsignedByte();
				break;

			default:
				throw new TdsException(0, MessageResource.unknownType(type));
			}
			return meta;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads a value using the type, collation, length, precision and scale stored in meta, with no
	 * null or text-pointer handling.
	 */
	public static Object readValue(TdsReader reader, long version, ColumnMetaData meta)
		throws TdsException
	{
		return readValueByType(reader, version, meta.dataType, meta.collation, (int)meta.length, meta.precision, meta.scale);
	}

	/**
	 * Dispatches to the TdsValueReader method for the type code. The length is passed on only for
	 * BIG VARBINARY, precision only for DECIMALN and NUMERICN, and scale for those and for TIMEN
	 * and DATETIME2N; the other readers work from the stream alone.
	 */
	public static Object readValueByType(TdsReader reader, long version, byte type, SortOrder collation, int length, short precision, short scale)
		throws TdsException
	{
		try
		{
			switch(type)
			{
			case TDS_BIGVARBINARYTYPE:
				return TdsValueReader.readLargeValue(reader, version, length);

			case TDS_BIGVARCHARTYPE:
				return TdsValueReader.readVarCharWith(reader, collation);

			case TDS_BIGBINARYTYPE:
				return TdsValueReader.readVarBytes(reader);

			case TDS_BIGCHARTYPE:
				return TdsValueReader.readNVarCharWith(reader, collation);

			case TDS_NVARCHARTYPE:
				return TdsValueReader.readNVarChar(reader);

			case TDS_NCHARTYPE:
				return TdsValueReader.readNChar(reader);

			case TDS_UDTTYPE:
				return TdsValueReader.readUdt(reader);

			case TDS_XMLTYPE:
				return TdsValueReader.readXml(reader);

			case TDS_NULLTYPE:
				return TdsValueReader.readNullType(reader);

			case TDS_IMAGETYPE:
				return TdsValueReader.readImage(reader);

			case TDS_TEXTTYPE:
				return TdsValueReader.readImageWith(reader, collation);

			case TDS_GUIDTYPE:
				return TdsValueReader.readGuid(reader);

			case TDS_VARBINARYTYPE:
				return TdsValueReader.readVarBinary(reader);

			case TDS_INTNTYPE:
				return TdsValueReader.readIntN(reader);

			case TDS_VARCHARTYPE:
				return TdsValueReader.readVarChar(reader);

			case TDS_DATENTYPE:
				return TdsValueReader.readDateN(reader);

			case TDS_TIMENTYPE:
				return TdsValueReader.readTimeN(reader, scale);

			case TDS_DATETIME2NTYPE:
				return TdsValueReader.readDateTime2N(reader, scale);

			case TDS_DATETIMEOFFSETNTYPE:
				return TdsValueReader.readDateTimeOffsetN(reader);

			case TDS_BINARYTYPE:
				return TdsValueReader.readBinary(reader);

			case TDS_CHARTYPE:
				return TdsValueReader.readChar(reader);

			case TDS_INT1TYPE:
				return TdsValueReader.readTinyInt(reader);

			case TDS_BIT1TYPE:
				return TdsValueReader.readBit(reader);

			case TDS_INT2TYPE:
				return TdsValueReader.readSmallInt(reader);

			case TDS_DECIMALTYPE:
			case TDS_NUMERICTYPE:
				return TdsValueReader.readDecimal(reader);

			case TDS_INT4TYPE:
				return TdsValueReader.readInt(reader);

			case TDS_DATETIM4TYPE:
				return TdsValueReader.readSmallDateTime(reader);

			case TDS_FLT4TYPE:
				return TdsValueReader.readFloat(reader);

			case TDS_MONEYTYPE:
				return TdsValueReader.readMoneyType(reader);

			case TDS_DATETIMETYPE:
				return TdsValueReader.readDateTimeValue(reader);

			case TDS_FLT8TYPE:
				return TdsValueReader.readDouble(reader);

			case TDS_SSVARIANTTYPE:
				return TdsValueReader.readSsVariant(reader);

			case TDS_NTEXTTYPE:
				return TdsValueReader.readTextValue(reader);

			case TDS_BITNTYPE:
				return TdsValueReader.readBitN(reader);

			case TDS_DECIMALNTYPE:
			case TDS_NUMERICNTYPE:
				return TdsValueReader.readDecimalN(reader, precision, scale);

			case TDS_FLTNTYPE:
				return TdsValueReader.readFloatN(reader);

			case TDS_MONEYNTYPE:
				return TdsValueReader.readMoneyN(reader);

			case TDS_DATETIMNTYPE:
				return TdsValueReader.readDateTimeN(reader);

			case TDS_MONEY4TYPE:
				return TdsValueReader.readMoney4(reader);

			case TDS_INT8TYPE:
				return TdsValueReader.readLong(reader);

			// An unknown type code reads nothing and returns null, which the caller cannot tell
			// apart from a null value.
			default:
				return null;
			}
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads a 5-byte collation into a key for SortOrderRegistry: a 4-byte int shifted left 8 bits,
	 * ORed with one byte. For example, int 0x409 and byte 0x34 give key 0x40934. A negative int
	 * sign-extends into the upper bits of the key.
	 */
	public static SortOrder readCollation(TdsReader reader, long version)
		throws TdsException
	{
		try
		{
			long bits = (long)reader.readInt() << 8 | reader.readUnsignedByte();
			return SortOrderRegistry.lookup(bits);
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads the headers block: total length, then one header's length and type. Type 2 carries an
	 * 8-byte descriptor and a 4-byte outstanding-request count; any other type keeps its body as
	 * raw bytes.
	 */
	public static TypeInfo readAllHeaders(TdsReader reader)
		throws TdsException
	{
		try
		{
			TypeInfo headers = new TypeInfo();
			headers.totalLength = reader.readUnsignedInt();
			headers.headerLength = reader.readUnsignedInt();
			headers.headerType = reader.readUnsignedShort();
			switch(headers.headerType)
			{
			// For type 2 the header length is not consulted; the fixed 12 bytes after the type are
			// read.
			case 2:
				headers.transactionDescriptor = reader.readLong();
				headers.outstandingRequests = reader.readUnsignedInt();
				break;

			default:
				// The header length counts its own 4-byte length field and 2-byte type, so a
				// header length of 10 leaves 4 data bytes.
				headers.data = reader.readBytes((int)headers.headerLength - 4 - 2);
				break;
			}
			return headers;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads a column list: a 2-byte count, then for each column its user type, flags, metadata and
	 * name.
	 */
	public static TableInfo readTableInfo(TdsReader reader, long version)
		throws TdsException
	{
		try
		{
			int count = reader.readUnsignedShort();
			ColumnInfo columns[] = new ColumnInfo[count];
			for(int j = 0; j < count; j++)
			{
				columns[j] = new ColumnInfo();
				// The user type is always read as 4 bytes here, whatever the version.
				columns[j].userType = reader.readUnsignedInt();
				columns[j].flags = (short)reader.readUnsignedShort();
				columns[j].metaData = readColumnMetaData(reader, version);
				columns[j].name = TdsValueReader.readUnicodeLen(reader);
			}

			TableInfo table = new TableInfo();
			table.columns = columns;
			return table;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads a parameter value that may be null. For IMAGE, TEXT and NTEXT it first handles the
	 * leading length byte and the text pointer; every type then goes to readValueByType.
	 */
	public static Object readNullableValue(TdsReader reader, long version, byte type, SortOrder collation, int length, short precision, short scale)
		throws TdsException
	{
		try
		{
			switch(type)
			{
			case TDS_IMAGETYPE:
			case TDS_TEXTTYPE:
			case TDS_NTEXTTYPE:
				reader.mark();
				// A zero length byte means null; it stays consumed and nothing else is read for
				// this value.
				if(reader.readUnsignedByte() == 0)
					return null;
				reader.reset();
				// Only the maximum lengths that writeTypeInfo declares (0x7ffffffe for NTEXT,
				// 0x7fffffff for TEXT) lead to skipping the pointer and 8-byte timestamp; IMAGE
				// and other declared lengths never do.
				if(type == TDS_NTEXTTYPE && length == 0x7ffffffe || type == TDS_TEXTTYPE && length == 0x7fffffff)
				{
					skipTextPointer(reader);
					skipTimestamp(reader);
				}
				break;
			}
			return readValueByType(reader, version, type, collation, length, precision, scale);
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Reads a transaction-manager request: headers, a 2-byte request type, then fields that depend
	 * on the type. Unknown types throw unknownRequestType.
	 */
	public static TokenInfo readTransactionRequest(TdsReader reader, long version)
		throws TdsException
	{
		TokenInfo request = new TokenInfo();
		// This call is outside the try, so its TdsException reaches the caller as is, without the
		// rewrapping the body gets.
		request.headers = readAllHeaders(reader);
		try
		{
			request.requestType = (short)reader.readUnsignedShort();
			switch(request.requestType)
			{
			case TM_GET_DTC_ADDRESS:
			case TM_PROPAGATE_XACT:
				request.payload = TdsValueReader.readByteLongLen(reader);
				break;

			case TM_BEGIN_XACT:
				request.isolationLevel = (byte)reader.readUnsignedByte();
				request.transactionName = TdsValueReader.readByteLen(reader);
				break;

			case TM_PROMOTE_XACT:
				break;

			case TM_COMMIT_XACT:
			case TM_ROLLBACK_XACT:
				request.transactionName = TdsValueReader.readByteLen(reader);
				request.flags = (byte)reader.readUnsignedByte();
				// When bit 0 of the flags is set, an isolation level and a second name follow, and
				// the second name replaces the first in transactionName.
				if((request.flags & 1) == 1)
				{
					request.isolationLevel = (byte)reader.readUnsignedByte();
					request.transactionName = TdsValueReader.readByteLen(reader);
				}
				break;

			case TM_SAVE_XACT:
				request.transactionName = TdsValueReader.readByteLen(reader);
				break;

			default:
				throw new TdsException(1, MessageResource.unknownRequestType(request.requestType));
			}
			return request;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Decodes a byte array as text. Each byte is XORed with 0xA5, its two nibbles are swapped, and
	 * the result is decoded in the UNICODE charset; for example, 0xB3 becomes 0x16 and then 0x61.
	 * Bytes are handled in pairs, so an odd-length array throws ArrayIndexOutOfBoundsException on
	 * its last byte.
	 */
	public static String decodeObfuscatedString(byte data[])
		throws IOException
	{
		byte decoded[] = new byte[data.length];
		for(int i = 0; i < data.length; i += 2)
		{
			// XOR with the int 0xffffffa5 and then the cast to byte leave only the low byte, which
			// is the byte XORed with 0xA5.
			byte first = (byte)(data[i] ^ 0xffffffa5);
			byte second = (byte)(data[i + 1] ^ 0xffffffa5);
			// The mask on the high nibble keeps the unsigned shift from pulling in sign bits from
			// the promoted byte.
			decoded[i] = (byte)((first & 0xf) << 4 | (first & 0xf0) >>> 4);
			decoded[i + 1] = (byte)((second & 0xf) << 4 | (second & 0xf0) >>> 4);
		}

		return TdsReader.decode(decoded, 0, decoded.length, Charsets.UNICODE);
	}

	/**
	 * Skips a text pointer of whatever length its leading byte gives, which covers the 16-byte
	 * pointer writeTextPointer writes.
	 */
	public static void skipTextPointer(TdsReader reader)
		throws TdsException
	{
		try
		{
			reader.skip(reader.readUnsignedByte());
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Skips the fixed 8 bytes that writeTimestamp writes.
	 */
	public static void skipTimestamp(TdsReader reader)
		throws TdsException
	{
		try
		{
			reader.skip(8);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	/**
	 * Builds metadata holding only the type code and reads nothing.
	 */
	private static ColumnMetaData newMetaWithType(TdsReader reader, byte type, long version)
		throws TdsException
	{
		try
		{
			ColumnMetaData meta = new ColumnMetaData();
			meta.dataType = type;
			return meta;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Builds metadata whose length comes from one unsigned byte.
	 */
	private static ColumnMetaData newMetaWithByte(TdsReader reader, byte type, long version)
		throws TdsException
	{
		try
		{
			ColumnMetaData meta = new ColumnMetaData();
			meta.dataType = type;
			meta.length = reader.readUnsignedByte();
			return meta;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Builds metadata whose length comes from one unsigned 2-byte read.
	 */
	private static ColumnMetaData newMetaWithShort(TdsReader reader, byte type, long version)
		throws TdsException
	{
		try
		{
			ColumnMetaData meta = new ColumnMetaData();
			meta.dataType = type;
			meta.length = reader.readUnsignedShort();
			return meta;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Builds metadata whose length comes from one unsigned 4-byte read.
	 */
	private static ColumnMetaData newMetaWithInt(TdsReader reader, byte type, long version)
		throws TdsException
	{
		try
		{
			ColumnMetaData meta = new ColumnMetaData();
			meta.dataType = type;
			meta.length = reader.readUnsignedInt();
			return meta;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	/**
	 * Maps a TIMEN, DATETIME2N or DATETIMEOFFSETN scale to its storage length using the tables
	 * above.
	 */
	private static byte lengthForType(byte type, byte scale)
		throws TdsException
	{
		try
		{
			switch(type)
			{
			case TDS_TIMENTYPE:
				// Scales 0 and 1 share index 0, so both give 3. A scale read above 127 turns
				// negative in the byte cast and is raised to 1, so 200 also gives index 0; only 8
				// to 127 run past the 7-entry tables.
				return TIME_LENGTHS[Math.max(scale, 1) - 1];

			case TDS_DATETIME2NTYPE:
				return DATETIME2_LENGTHS[Math.max(scale, 1) - 1];

			case TDS_DATETIMEOFFSETNTYPE:
				return DATETIMEOFFSET_LENGTHS[Math.max(scale, 1) - 1];

			default:
				throw new TdsException(1, MessageResource.unknownType(type));
			}
		}
		catch(Exception exception)
		{
			// Every failure, including the unknownType thrown for other types, is reported as an
			// invalid scale.
			throw new TdsException(1, MessageResource.invalidScale("TIMENTYPE/DATETIME2NTYPE/DATETIMEOFFSETNTYPE"));
		}
	}
}
