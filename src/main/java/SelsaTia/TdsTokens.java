package SelsaTia;

import java.io.IOException;
import java.util.Vector;

public class TdsTokens
{

	public static final short PACKETHEADERLEN = 8;
	public static final long VERSION_40 = 112L;
	public static final long VERSION_50 = 113L;
	public static final long VERSION_70 = 0x1000071L;
	public static final long VERSION_80 = 0x2000972L;
	public static final long VERSION_80_AGREED = 0x3000a73L;
	public static final long VERSION_80_DOTNET = 0x3000b73L;
	public static final long VERSION_90 = 0x4000074L;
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
	public static final byte PRELOGIN_VERSION = 0;
	public static final byte PRELOGIN_ENCRYPTION = 1;
	public static final byte PRELOGIN_INSTOPT = 2;
	public static final byte PRELOGIN_THREADID = 3;
	public static final byte PRELOGIN_MARS = 4;
	public static final byte PRELOGIN_TRACEID = 5;
	public static final byte PRELOGIN_FEDAUTHREQUIRED = 6;
	public static final byte PRELOGIN_NONCEOPT = 7;
	public static final byte PRELOGIN_TERMINATOR = -1;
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
	public static final short TDS_STATUS_MORE = 1;
	public static final short TDS_STATUS_ERROR = 2;
	public static final short TDS_STATUS_INXACT = 4;
	public static final short TDS_STATUS_COUNT = 16;
	public static final short TDS_STATUS_PROC = 32;
	public static final short TDS_STATUS_ATTN = 256;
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
	public static final byte LENGTH_NONCE = 32;
	public static final byte[] TDS_SUCCEED = {
		-1, -1
	};
	public static final byte[] TEXT_PTR_NULL = {
		-1, -1, -1, -1
	};
	public static final byte TDS_SUCCEED_LOW = 0;
	public static final int TDS_SUCCEED_HIGH = 0;
	public static final byte[] TEXT_PTR_TIMESTAMP = {
		-1, -1, -1, -1, -1, -1, -1, -1
	};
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
	public static final int TM_GET_DTC_ADDRESS = 0;
	public static final int TM_PROPAGATE_XACT = 1;
	public static final int TM_BEGIN_XACT = 5;
	public static final int TM_PROMOTE_XACT = 6;
	public static final int TM_COMMIT_XACT = 7;
	public static final int TM_ROLLBACK_XACT = 8;
	public static final int TM_SAVE_XACT = 9;
	public static final byte PARAM_METADATA_SKIPPED = -13;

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
			packet.payload = reader.readBytes(length - 8);
			return packet;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	public static byte[] buildPacket(short type, short status, short spid, short packetId, byte payload[], int payloadLength)
	{
		short packetNumber = (short)(packetId % 256);
		int total = 8 + payloadLength;
		byte packet[] = new byte[total];
		packet[0] = (byte)(255 & type);
		packet[1] = (byte)(255 & status);
		packet[2] = (byte)(255 & total >>> 8);
		packet[3] = (byte)(255 & total);
		packet[4] = (byte)(255 & spid >>> 8);
		packet[5] = (byte)(255 & spid);
		packet[6] = (byte)(255 & packetNumber);
		packet[7] = 0;
		System.arraycopy(payload, 0, packet, 8, payloadLength);
		return packet;
	}

	public static void writePreLogin(TdsWriter writer, int version, short subBuild, boolean mars)
		throws TdsException
	{
		try
		{
			// option table: five entries of five bytes plus the terminator byte
			int offset = 5 * 5 + 1;
			writer.writeByte(0);
			writer.writeShortBE(offset);
			writer.writeShortBE(6);
			offset += 6;
			writer.writeByte(1);
			writer.writeShortBE(offset);
			writer.writeShortBE(1);
			offset++;
			byte instance[] = TdsWriter.encode("", Charsets.ASCII);
			int instanceLength = instance.length + 1;
			writer.writeByte(2);
			writer.writeShortBE(offset);
			writer.writeShortBE(instanceLength);
			int nextOffset = offset + instanceLength;
			writer.writeByte(3);
			writer.writeShortBE(nextOffset);
			writer.writeShortBE(0);
			nextOffset += 0;
			writer.writeByte(4);
			writer.writeShortBE(nextOffset);
			writer.writeShortBE(1);
			writer.writeByte(-1);
			writer.writeIntBE(version);
			writer.writeShortBE(subBuild);
			writer.writeByte(0);
			writer.writeBytes(instance);
			writer.writeByte(0);
			writer.writeByte(mars ? 1 : 0);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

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
			if(version >= 0x2000972L)
				buffer.writeInt(lineNumber);
			else
				buffer.writeShort(lineNumber);
			byte body[] = buffer.toByteArray();
			writer.writeByte(-85);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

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
			if(version >= 0x2000972L)
				buffer.writeInt(lineNumber);
			else
				buffer.writeShort(lineNumber);
			byte body[] = buffer.toByteArray();
			writer.writeByte(-86);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	public static void writeEnvChange(TdsWriter writer, byte type, String oldValue, String newValue)
		throws TdsException
	{
		try
		{
			TdsWriter buffer = new TdsWriter();
			buffer.writeByte(type);
			ParameterWriter.writeBVarChar(buffer, newValue);
			ParameterWriter.writeBVarChar(buffer, oldValue);
			byte body[] = buffer.toByteArray();
			writer.writeByte(-29);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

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
			writer.writeByte(-29);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	public static void writeLoginAck(TdsWriter writer, long tdsVersion, byte interfaceType, String programName, int programVersion)
		throws TdsException
	{
		try
		{
			TdsWriter buffer = new TdsWriter();
			buffer.writeByte(interfaceType);
			buffer.writeInt((int)tdsVersion);
			ParameterWriter.writeBVarChar(buffer, programName);
			buffer.writeIntBE(programVersion);
			byte body[] = buffer.toByteArray();
			writer.writeByte(-83);
			writer.writeShort(body.length);
			writer.writeBytes(body);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	public static void writeDone(TdsWriter writer, long version, short status, short command, long rowCount)
		throws TdsException
	{
		try
		{
			writer.writeByte(-3);
			writer.writeShort(status);
			writer.writeShort(command);
			if((status & 0x10) == 0)
				rowCount = 0L;
			if(version >= 0x2000972L)
				writer.writeLong(rowCount);
			else
				writer.writeInt((int)rowCount);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	public static void writeCollation(TdsWriter writer, long version, SortOrder collation)
		throws TdsException
	{
		try
		{
			long bits = collation.toLong();
			byte sortId = (byte)(int)(bits & 255L);
			writer.writeIntBE((int)(bits >>> 8 & 0xffffffffffffffL));
			writer.writeByte(sortId);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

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

	public static void writeColumnMetaData(TdsWriter writer, long version, ColumnMetaData meta)
		throws TdsException
	{
		writeTypeInfo(writer, version, meta.dataType, (short)(int)meta.length, (byte)meta.precision, (byte)meta.scale, meta.collation);
	}

	public static void writeTypeInfo(TdsWriter writer, long version, byte type, short length, byte precision, byte scale, SortOrder collation)
		throws TdsException
	{
		try
		{
			switch(type)
			{
			case -91:
				writer.writeByte(type);
				writer.writeShort(length);
				break;

			case -89:
				writer.writeByte(type);
				writer.writeShort(length);
				writeCollation(writer, version, collation);
				break;

			case -83:
				writer.writeByte(type);
				writer.writeShort(length);
				break;

			case -81:
				writer.writeByte(type);
				writer.writeShort(length);
				writeCollation(writer, version, collation);
				break;

			case -25:
				writer.writeByte(type);
				writer.writeShort(length);
				writeCollation(writer, version, collation);
				break;

			case -17:
				writer.writeByte(type);
				writer.writeShort(length);
				writeCollation(writer, version, collation);
				break;

			case -16:
				throw new TdsException(0, MessageResource.unsupportedType("UDTTYPE"));

			case -15:
				throw new TdsException(0, MessageResource.unsupportedType("XMLTYPE"));

			case 31:
			case 48:
			case 50:
			case 52:
			case 56:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 122:
			case 127:
				writer.writeByte(type);
				break;

			case 34:
				throw new TdsException(0, MessageResource.unsupportedType("IMAGETYPE"));

			case 35:
				writer.writeByte(type);
				writer.writeInt(0x7fffffff);
				writeCollation(writer, version, collation);
				break;

			case 36:
				writer.writeByte(type);
				writer.writeByte((byte)length);
				break;

			case 37:
				throw new TdsException(0, MessageResource.unsupportedType("VARBINARYTYPE"));

			case 38:
				writer.writeByte(type);
				writer.writeByte((byte)length);
				break;

			case 39:
				throw new TdsException(0, MessageResource.unsupportedType("VARCHARTYPE"));

			case 40:
				writer.writeByte(type);
				break;

			case 41:
				writer.writeByte(type);
				writer.writeByte(scale);
				break;

			case 42:
				writer.writeByte(type);
				writer.writeByte(scale);
				break;

			case 43:
				throw new TdsException(0, MessageResource.unsupportedType("DATETIMEOFFSETNTYPE"));

			case 45:
				throw new TdsException(0, MessageResource.unsupportedType("BINARYTYPE"));

			case 47:
				throw new TdsException(0, MessageResource.unsupportedType("CHARTYPE"));

			case 55:
				throw new TdsException(0, MessageResource.unsupportedType("DECIMALTYPE"));

			case 63:
				throw new TdsException(0, MessageResource.unsupportedType("NUMERICTYPE"));

			case 98:
				writer.writeByte(type);
				writer.writeInt(8009);
				break;

			case 99:
				writer.writeByte(type);
				writer.writeInt(0x7ffffffe);
				writeCollation(writer, version, collation);
				break;

			case 104:
				writer.writeByte(type);
				writer.writeByte(length);
				break;

			case 106:
			case 108:
				writer.writeByte(type);
				writer.writeByte(length);
				writeScale(writer, version, precision, scale);
				break;

			case 109:
				writer.writeByte(type);
				writer.writeByte(length);
				break;

			case 110:
				writer.writeByte(type);
				writer.writeByte(length);
				break;

			case 111:
				writer.writeByte(type);
				writer.writeByte(length);
				break;

			default:
				throw new TdsException(0, MessageResource.unknownType(type));
			}
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	public static void writeColumnHeader(TdsWriter writer, long version, String tableNames[], String columnName, int userType, ColumnMetaData meta, short flags)
		throws TdsException
	{
		writeColumnHeaderFull(writer, version, tableNames, columnName, userType, meta.dataType, (short)(int)meta.length, (byte)meta.precision, (byte)meta.scale, flags, meta.collation);
	}

	public static void writeColumnHeaderFull(TdsWriter writer, long version, String tableNames[], String columnName, int userType, byte type, short length, byte precision, byte scale, short flags, 
			SortOrder collation)
		throws TdsException
	{
		try
		{
			if(version >= 0x2000972L)
				writer.writeInt(userType);
			else
				writer.writeShort(userType);
			writer.writeShort(flags);
			writeTypeInfo(writer, version, type, length, precision, scale, collation);
			switch(type)
			{
			case 34:
			case 35:
			case 99:
				int count = tableNames == null ? 0 : tableNames.length;
				writer.writeByte(count);
				for(int index = 0; index < count; index++)
					ParameterWriter.writeUsVarChar(writer, tableNames[index]);

				break;
			}
			ParameterWriter.writeBVarChar(writer, columnName);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	public static void writeTableName(TdsWriter writer, long version, String names[])
		throws TdsException
	{
		try
		{
			writer.writeByte(-92);
			if(version < 113L)
				throw new TdsException(0, MessageResource.unsupportedBefore("write TABNAME", "<7.1"));
			TdsWriter buffer = new TdsWriter();
			buffer.writeByte(names.length);
			String parts[] = names;
			for(String name : parts)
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

	public static void writeColInfo(TdsWriter writer, byte tables[])
		throws TdsException
	{
		try
		{
			writer.writeByte(-91);
			TdsWriter buffer = new TdsWriter();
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

	public static void writeDoneInProc(TdsWriter writer, long version, short status, short command, long rowCount)
		throws TdsException
	{
		try
		{
			writer.writeByte(-1);
			writer.writeShort(status);
			writer.writeShort(command);
			if(version >= 0x2000972L)
				writer.writeLong(rowCount);
			else
				writer.writeInt((int)rowCount);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	public static void writeReturnStatus(TdsWriter writer, int value)
		throws TdsException
	{
		try
		{
			writer.writeByte(121);
			writer.writeInt(value);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	public static void writeReturnValue(TdsWriter writer, long version, short ordinal, String paramName, byte status, int userType, short flags, ColumnMetaData meta, Object value)
		throws TdsException
	{
		try
		{
			writer.writeByte(-84);
			writer.writeShort(ordinal);
			ParameterWriter.writeBVarChar(writer, paramName);
			writer.writeByte(status);
			if(version >= 0x2000972L)
				writer.writeInt(userType);
			else
				writer.writeShort(userType);
			writer.writeShort(flags);
			writeColumnMetaData(writer, version, meta);
			writeValueByMeta(writer, version, meta, value);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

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

	public static void writeValue(TdsWriter writer, long version, byte type, SortOrder collation, int length, short precision, short scale, Object value)
		throws TdsException
	{
		switch(type)
		{
		case 34:
		case 35:
		case 99:
			if(value != null)
			{
				writeTextPointer(writer);
				writeTimestamp(writer);
			}
			break;
		}
		writeValueByType(writer, version, type, collation, length, precision, scale, value);
	}

	public static void writeValueByMeta(TdsWriter writer, long version, ColumnMetaData meta, Object value)
		throws TdsException
	{
		writeValueByType(writer, version, meta.dataType, meta.collation, (int)meta.length, meta.precision, meta.scale, value);
	}

	public static void writeValueByType(TdsWriter writer, long version, byte type, SortOrder collation, int length, short precision, short scale, Object value)
		throws TdsException
	{
		try
		{
			switch(type)
			{
			case -91:
				ParameterWriter.writeBigVarBinary(writer, version, length, precision, scale, value);
				break;

			case -89:
				ParameterWriter.writeBigVarChar(writer, version, collation, length, precision, scale, value);
				break;

			case -83:
				ParameterWriter.writeBigBinary(writer, length, precision, scale, value);
				break;

			case -81:
				ParameterWriter.writeBigChar(writer, collation, length, precision, scale, value);
				break;

			case -25:
				ParameterWriter.writeNVarChar(writer, version, length, precision, scale, value);
				break;

			case -17:
				ParameterWriter.writeNChar(writer, length, precision, scale, value);
				break;

			case -16:
				ParameterWriter.writeUdt(writer, length, precision, scale, value);
				break;

			case -15:
				ParameterWriter.writeXml(writer, length, precision, scale, value);
				break;

			case 31:
				ParameterWriter.writeNull(writer, value);
				break;

			case 34:
				ParameterWriter.writeImage(writer, length, precision, scale, value);
				break;

			case 35:
				ParameterWriter.writeText(writer, collation, length, precision, scale, value);
				break;

			case 36:
				ParameterWriter.writeGuid(writer, value);
				break;

			case 37:
				ParameterWriter.writeVarBinary(writer, length, precision, scale, value);
				break;

			case 38:
				ParameterWriter.writeIntN(writer, length, precision, scale, value);
				break;

			case 39:
				ParameterWriter.writeVarChar(writer, length, precision, scale, value);
				break;

			case 40:
				ParameterWriter.writeDateN(writer, value);
				break;

			case 41:
				ParameterWriter.writeTimeN(writer, length, scale, value);
				break;

			case 42:
				ParameterWriter.writeDateTime2N(writer, length, scale, value);
				break;

			case 43:
				ParameterWriter.writeDateTimeOffsetN(writer, length, precision, scale, value);
				break;

			case 45:
				ParameterWriter.writeBinary(writer, length, precision, scale, value);
				break;

			case 47:
				ParameterWriter.writeChar(writer, length, precision, scale, value);
				break;

			case 48:
				ParameterWriter.writeInt1(writer, value);
				break;

			case 50:
				ParameterWriter.writeBit(writer, value);
				break;

			case 52:
				ParameterWriter.writeInt2(writer, value);
				break;

			case 55:
			case 63:
				ParameterWriter.writeDecimal(writer, length, precision, scale, value);
				break;

			case 56:
				ParameterWriter.writeInt4(writer, value);
				break;

			case 58:
				ParameterWriter.writeDateTime4(writer, value);
				break;

			case 59:
				ParameterWriter.writeFloat4(writer, value);
				break;

			case 60:
				ParameterWriter.writeMoney(writer, value);
				break;

			case 61:
				ParameterWriter.writeDateTime(writer, value);
				break;

			case 62:
				ParameterWriter.writeFloat8(writer, value);
				break;

			case 98:
				ParameterWriter.writeVariant(writer, length, precision, scale, value);
				break;

			case 99:
				ParameterWriter.writeNText(writer, length, precision, scale, value);
				break;

			case 104:
				ParameterWriter.writeBitN(writer, length, value);
				break;

			case 106:
			case 108:
				ParameterWriter.writeDecimalN(writer, length, precision, scale, value);
				break;

			case 109:
				ParameterWriter.writeFloatN(writer, length, precision, scale, value);
				break;

			case 110:
				ParameterWriter.writeMoneyN(writer, length, precision, scale, value);
				break;

			case 111:
				ParameterWriter.writeDateTimeN(writer, length, precision, scale, value);
				break;

			case 122:
				ParameterWriter.writeMoney4(writer, value);
				break;

			case 127:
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

	public static void writeDoneProc(TdsWriter writer, long version, short status, short command, long rowCount)
		throws TdsException
	{
		try
		{
			writer.writeByte(-2);
			writer.writeShort(status);
			writer.writeShort(command);
			if(version >= 0x2000972L)
				writer.writeLong(rowCount);
			else
				writer.writeInt((int)rowCount);
		}
		catch(Exception exception)
		{
			throw new TdsException(0, ExceptionText.describe(exception));
		}
	}

	public static ServerInfo readPreLogin(TdsReader reader)
		throws TdsException
	{
		try
		{
			ServerInfo info = new ServerInfo();
			do
			{
				byte option = (byte)reader.readUnsignedByte();
				if(option == -1)
					return info;
				int offset = reader.readUnsignedShortBE();
				int length = reader.readUnsignedShortBE();
				try
				{
					reader.mark();
					reader.setPosition(offset);
					if(length == 0 || !reader.hasRemaining())
						continue;
					if(option == 0)
					{
						info.version = reader.readInt();
						info.subBuild = (short)reader.readUnsignedShortBE();
					} else
					if(option == 1)
						info.encryption = (byte)reader.readUnsignedByte();
					else
					if(option == 2)
						info.instanceName = reader.readString(length - 1);
					else
					if(option == 3)
						info.threadId = reader.readInt();
					else
					if(option == 4)
						info.mars = (byte)reader.readUnsignedByte();
					else
					if(option == 5)
					{
						reader.readFully(info.connectionId, 16);
						reader.readFully(info.activityId, 20);
					} else
					if(option == 6)
						info.fedAuthRequired = (byte)reader.readUnsignedByte();
					else
					if(option == 7)
						reader.readFully(info.nonce, 32);
					else
						throw new TdsException(1, MessageResource.unknownOption(option));
				}
				finally
				{
					reader.reset();
				}
			} while(true);
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	public static DatabaseInfo readLogin(TdsReader reader)
		throws TdsException
	{
		try
		{
			DatabaseInfo login = new DatabaseInfo();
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
			login.hostName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.userName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.password = TdsValueReader.readHexAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.appName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.serverName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			// offset and length of the unused entry are skipped
			reader.readUnsignedShort();
			reader.readUnsignedShort();
			login.clientInterfaceName = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.language = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.database = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			reader.readFully(login.clientId, 6);
			login.sspi = TdsValueReader.readBytesAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.attachDbFile = TdsValueReader.readStringAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.changePassword = TdsValueReader.readHexAt(reader, reader.readUnsignedShort(), reader.readUnsignedShort());
			login.sspiLongLength = reader.readUnsignedInt();
			return login;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	public static ColumnSetInfo readSqlBatch(TdsReader reader)
		throws TdsException
	{
		try
		{
			ColumnSetInfo batch = new ColumnSetInfo();
			batch.headers = readAllHeaders(reader);
			reader.setPosition((int)batch.headers.totalLength);
			batch.text = reader.readRemaining();
			return batch;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	public static ResultSetInfo readRpcRequest(TdsReader reader, long version)
		throws TdsException
	{
		try
		{
			ResultSetInfo request = new ResultSetInfo();
			request.headers = readAllHeaders(reader);
			reader.mark();
			byte marker[] = reader.readBytes(2);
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
			for(; reader.hasRemaining() && hasMoreParameters(reader, version); vector.add(readParameter(reader, version)));
			request.parameters = (RowColumn[])(RowColumn[])vector.toArray(new RowColumn[vector.size()]);
			return request;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	public static boolean hasMoreParameters(TdsReader reader, long version)
		throws TdsException
	{
		boolean flag = true;
		int batchSeparator = -128;
		if(version >= 0x2000972L)
			batchSeparator = -1;
		int noExecSeparator = -2;
		try
		{
			// peek at the next byte without consuming it
			int position = reader.getPosition();
			byte next = (byte)reader.readUnsignedByte();
			if(next == batchSeparator || next == noExecSeparator)
				flag = false;
			reader.setPosition(position);
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
		return flag;
	}

	public static RowColumn readParameter(TdsReader reader, long version)
		throws TdsException
	{
		try
		{
			RowColumn param = new RowColumn();
			param.name = TdsValueReader.readUnicodeLen(reader);
			param.statusFlags = (byte)reader.readUnsignedByte();
			boolean skipped = false;
			if(version >= 0x3000a73L)
			{
				reader.mark();
				skipped = (byte)reader.readUnsignedByte() == -13;
				if(!skipped)
					reader.reset();
			}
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
			case -91:
				meta.length = reader.readUnsignedShort();
				break;

			case -89:
				meta.length = reader.readUnsignedShort();
				meta.collation = readCollation(reader, version);
				break;

			case -83:
				meta.length = reader.readUnsignedShort();
				break;

			case -81:
				meta.length = reader.readUnsignedShort();
				meta.collation = readCollation(reader, version);
				break;

			case -25:
				meta.length = reader.readUnsignedShort();
				meta.collation = readCollation(reader, version);
				break;

			case -17:
				meta.length = reader.readUnsignedShort();
				meta.collation = readCollation(reader, version);
				break;

			case -16:
				throw new TdsException(0, MessageResource.unsupportedType("UDTTYPE"));

			case -15:
				throw new TdsException(0, MessageResource.unsupportedType("XMLTYPE"));

			case 31:
			case 48:
			case 50:
			case 52:
			case 56:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 122:
			case 127:
				break;

			case 34:
				throw new TdsException(0, MessageResource.unsupportedType("IMAGETYPE"));

			case 35:
				meta.length = reader.readUnsignedInt();
				meta.collation = readCollation(reader, version);
				break;

			case 36:
				meta.length = reader.readUnsignedByte();
				break;

			case 37:
				throw new TdsException(0, MessageResource.unsupportedType("VARBINARYTYPE"));

			case 38:
				meta.length = reader.readUnsignedByte();
				break;

			case 39:
				throw new TdsException(0, MessageResource.unsupportedType("VARCHARTYPE"));

			case 40:
				break;

			case 41:
				meta.scale = (short)reader.readUnsignedByte();
				meta.length = lengthForType(type, (byte)meta.scale);
				break;

			case 42:
				meta.scale = (short)reader.readUnsignedByte();
				meta.length = lengthForType(type, (byte)meta.scale);
				break;

			case 43:
				throw new TdsException(0, MessageResource.unsupportedType("DATETIMEOFFSETNTYPE"));

			case 45:
				throw new TdsException(0, MessageResource.unsupportedType("BINARYTYPE"));

			case 47:
				throw new TdsException(0, MessageResource.unsupportedType("CHARTYPE"));

			case 55:
				throw new TdsException(0, MessageResource.unsupportedType("DECIMALTYPE"));

			case 63:
				throw new TdsException(0, MessageResource.unsupportedType("NUMERICTYPE"));

			case 98:
				meta.length = reader.readUnsignedInt();
				break;

			case 99:
				meta.length = reader.readUnsignedInt();
				meta.collation = readCollation(reader, version);
				break;

			case 104:
				meta.length = reader.readUnsignedByte();
				break;

			case 106:
				meta.length = reader.readUnsignedByte();
				meta.precision = (short)reader.readUnsignedByte();
				meta.scale = (short)reader.readUnsignedByte();
				break;

			case 108:
				meta.length = reader.readUnsignedByte();
				meta.precision = (short)reader.readUnsignedByte();
				meta.scale = (short)reader.readUnsignedByte();
				break;

			case 109:
				meta.length = reader.readUnsignedByte();
				break;

			case 110:
				meta.length = reader.readUnsignedByte();
				break;

			case 111:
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

	public static Object readValue(TdsReader reader, long version, ColumnMetaData meta)
		throws TdsException
	{
		return readValueByType(reader, version, meta.dataType, meta.collation, (int)meta.length, meta.precision, meta.scale);
	}

	public static Object readValueByType(TdsReader reader, long version, byte type, SortOrder collation, int length, short precision, short scale)
		throws TdsException
	{
		try
		{
			Object obj = null;
			Object variant;
			switch(type)
			{
			case -91:
				return TdsValueReader.readLargeValue(reader, version, length);

			case -89:
				return TdsValueReader.readVarCharWith(reader, collation);

			case -83:
				return TdsValueReader.readVarBytes(reader);

			case -81:
				return TdsValueReader.readNVarCharWith(reader, collation);

			case -25:
				return TdsValueReader.readNVarChar(reader);

			case -17:
				return TdsValueReader.readNChar(reader);

			case -16:
				return TdsValueReader.readUdt(reader);

			case -15:
				return TdsValueReader.readXml(reader);

			case 31:
				return TdsValueReader.readNullType(reader);

			case 34:
				return TdsValueReader.readImage(reader);

			case 35:
				return TdsValueReader.readImageWith(reader, collation);

			case 36:
				return TdsValueReader.readGuid(reader);

			case 37:
				return TdsValueReader.readVarBinary(reader);

			case 38:
				return TdsValueReader.readIntN(reader);

			case 39:
				return TdsValueReader.readVarChar(reader);

			case 40:
				return TdsValueReader.readDateN(reader);

			case 41:
				return TdsValueReader.readTimeN(reader, scale);

			case 42:
				return TdsValueReader.readDateTime2N(reader, scale);

			case 43:
				return TdsValueReader.readDateTimeOffsetN(reader);

			case 45:
				return TdsValueReader.readBinary(reader);

			case 47:
				return TdsValueReader.readChar(reader);

			case 48:
				return TdsValueReader.readTinyInt(reader);

			case 50:
				return TdsValueReader.readBit(reader);

			case 52:
				return TdsValueReader.readSmallInt(reader);

			case 55:
			case 63:
				return TdsValueReader.readDecimal(reader);

			case 56:
				return TdsValueReader.readInt(reader);

			case 58:
				return TdsValueReader.readSmallDateTime(reader);

			case 59:
				return TdsValueReader.readFloat(reader);

			case 60:
				return TdsValueReader.readMoneyType(reader);

			case 61:
				return TdsValueReader.readDateTimeValue(reader);

			case 62:
				return TdsValueReader.readDouble(reader);

			case 98:
				variant = TdsValueReader.readSsVariant(reader);
				break;

			case 99:
				return TdsValueReader.readTextValue(reader);

			case 104:
				return TdsValueReader.readBitN(reader);

			case 106:
			case 108:
				return TdsValueReader.readDecimalN(reader, precision, scale);

			case 109:
				return TdsValueReader.readFloatN(reader);

			case 110:
				return TdsValueReader.readMoneyN(reader);

			case 111:
				return TdsValueReader.readDateTimeN(reader);

			case 122:
				return TdsValueReader.readMoney4(reader);

			case 127:
				return TdsValueReader.readLong(reader);

			default:
				return obj;
			}
			return variant;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

	public static SortOrder readCollation(TdsReader reader, long version)
		throws TdsException
	{
		try
		{
			long bits = (long)reader.readInt() << 8 | reader.readUnsignedByte() & ~0;
			return SortOrderRegistry.lookup(bits);
		}
		catch(Exception exception)
		{
			throw new TdsException(1, ExceptionText.describe(exception));
		}
	}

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
			case 2:
				headers.transactionDescriptor = reader.readLong();
				headers.outstandingRequests = reader.readUnsignedInt();
				break;

			default:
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

	public static Object readNullableValue(TdsReader reader, long version, byte type, SortOrder collation, int length, short precision, short scale)
		throws TdsException
	{
		try
		{
			switch(type)
			{
			case 34:
			case 35:
			case 99:
				reader.mark();
				if(reader.readUnsignedByte() == 0)
					return null;
				reader.reset();
				if(type == 99 && length == 0x7ffffffe || type == 35 && length == 0x7fffffff)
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

	public static TokenInfo readTransactionRequest(TdsReader reader, long version)
		throws TdsException
	{
		TokenInfo request = new TokenInfo();
		request.headers = readAllHeaders(reader);
		try
		{
			request.requestType = (short)reader.readUnsignedShort();
			switch(request.requestType)
			{
			case 0:
			case 1:
				request.payload = TdsValueReader.readByteLongLen(reader);
				break;

			case 5:
				request.isolationLevel = (byte)reader.readUnsignedByte();
				request.transactionName = TdsValueReader.readByteLen(reader);
				break;

			case 6:
				break;

			case 7:
			case 8:
				request.transactionName = TdsValueReader.readByteLen(reader);
				request.flags = (byte)reader.readUnsignedByte();
				if((request.flags & 1) == 1)
				{
					request.isolationLevel = (byte)reader.readUnsignedByte();
					request.transactionName = TdsValueReader.readByteLen(reader);
				}
				break;

			case 9:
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

	public static String decodeObfuscatedString(byte data[])
		throws IOException
	{
		byte decoded[] = new byte[data.length];
		for(int i = 0; i < data.length; i += 2)
		{
			byte first = (byte)(data[i] ^ 0xffffffa5);
			byte second = (byte)(data[i + 1] ^ 0xffffffa5);
			decoded[i] = (byte)((first & 0xf) << 4 | (first & 0xf0) >>> 4);
			decoded[i + 1] = (byte)((second & 0xf) << 4 | (second & 0xf0) >>> 4);
		}

		return TdsReader.decode(decoded, 0, decoded.length, Charsets.UNICODE);
	}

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

	private static byte lengthForType(byte type, byte scale)
		throws TdsException
	{
		try
		{
			byte length;
			switch(type)
			{
			case 41:
				return TIME_LENGTHS[Math.max(scale, 1) - 1];

			case 42:
				return DATETIME2_LENGTHS[Math.max(scale, 1) - 1];

			case 43:
				length = DATETIMEOFFSET_LENGTHS[Math.max(scale, 1) - 1];
				break;

			default:
				throw new TdsException(1, MessageResource.unknownType(type));
			}
			return length;
		}
		catch(Exception exception)
		{
			throw new TdsException(1, MessageResource.invalidScale("TIMENTYPE/DATETIME2NTYPE/DATETIMEOFFSETNTYPE"));
		}
	}
}
