/*
 * Every writer turns one Java value into TDS bytes through TdsWriter, and the typed writers share
 * number and dateTime for converting the value and writeLittleEndian, writeTime and writeDate for
 * the byte layouts. The N types, GUID, TEXT and NTEXT write a single zero byte for null and
 * otherwise a length byte or length field ahead of the value, while the fixed-length writers go
 * straight to number or dateTime, which refuse null. Wide binary and character values take either
 * a USHORT length or, from VERSION_80 at length 0xFFFF, a chunked form. Types with no layout here
 * throw through refused.
 */
package SelsaTia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.UUID;

/**
 * Writes TDS strings and column values; each value writer writes what the TdsValueReader method of
 * the same type reads. Values come as Number, Boolean, String, byte[], Date or UUID; null is
 * written in the type's null form, and refused for the fixed-length types, which have none.
 */
class ParameterWriter
{
	/** USHORT character count, then UTF-16LE. */
	public static void writeUsVarChar(TdsWriter writer, String text)
	{
		// The count is characters, not bytes: "ab" writes 2, then 4 bytes; null and an empty
		// string both write 0 and nothing after it.
		writer.writeShort(text == null ? 0 : text.length());
		if(text != null)
			writer.writeBytes(TdsWriter.encode(text, Charsets.UNICODE));
	}

	/** BYTE character count, then UTF-16LE. */
	public static void writeBVarChar(TdsWriter writer, String text)
	{
		// Null and an empty string both give a zero count and no text.
		writer.writeByte(text == null ? 0 : text.length());
		if(text != null)
			writer.writeBytes(TdsWriter.encode(text, Charsets.UNICODE));
	}

	/** BYTE length, then the bytes. */
	public static void writeBVarByte(TdsWriter writer, byte[] bytes)
	{
		// Null and an empty array both give a zero length and no bytes.
		writer.writeByte(bytes == null ? 0 : bytes.length);
		if(bytes != null)
			writer.writeBytes(bytes);
	}

	/** USHORT length and the bytes, 0xFFFF for null. */
	private static void writeUsVarByte(TdsWriter writer, byte[] bytes)
	{
		// Unlike writeBVarByte, null and empty differ here: null writes 0xFFFF, an empty array
		// 0x0000.
		writer.writeShort(bytes == null ? 0xFFFF : bytes.length);
		if(bytes != null)
			writer.writeBytes(bytes);
	}

	private static TdsException refused(String type)
	{
		// Every refusal in this class uses this one code with a "not supported" message naming the
		// type or case.
		return new TdsException(20, MessageResource.notSupported(type));
	}

	private static Number number(Object value)
		throws TdsException
	{
		// Fixed-length types have no null form, so null fails here instead of writing bytes.
		if(value == null)
			throw refused("NULL in a fixed-length type");
		if(value instanceof Number)
			return (Number)value;
		// Booleans become 1 or 0; any other value is parsed from its text, so "12.5" becomes a
		// BigDecimal and non-numeric text throws NumberFormatException.
		if(value instanceof Boolean)
			return ((Boolean)value).booleanValue() ? 1 : 0;
		return new BigDecimal(value.toString());
	}

	private static LocalDateTime dateTime(Object value)
		throws TdsException
	{
		if(value == null)
			throw refused("NULL in a fixed-length type");
		// A Timestamp is used as it is; any other value must be a java.util.Date or the cast
		// throws ClassCastException, and toLocalDateTime reads it in the JVM's default time zone.
		Timestamp timestamp = value instanceof Timestamp ? (Timestamp)value : new Timestamp(((Date)value).getTime());
		return timestamp.toLocalDateTime();
	}

	/** The bytes of a TIMEN value at this scale: 3 up to scale 2, 4 up to 4, else 5. */
	private static int timeLength(short scale)
	{
		return scale <= 2 ? 3 : scale <= 4 ? 4 : 5;
	}

	private static void writeLittleEndian(TdsWriter writer, long value, int count)
	{
		// Byte i is the value shifted right by 8*i, lowest byte first; bits above the count bytes
		// are never shifted down into a written byte.
		for(int i = 0; i < count; i++)
			writer.writeByte((int)(value >>> 8 * i));
	}

	/** Units of 10^-scale seconds since midnight. */
	private static void writeTime(TdsWriter writer, LocalDateTime value, short scale)
	{
		// Nanoseconds since midnight are divided by 10 once for each step from scale up to 9,
		// truncating: at scale 7, noon is 43,200,000,000,000 ns / 100 = 432,000,000,000 units.
		long units = value.toLocalTime().toNanoOfDay();
		for(int i = scale; i < 9; i++)
			units /= 10;
		writeLittleEndian(writer, units, timeLength(scale));
	}

	/** Days since 0001-01-01 in three bytes. */
	private static void writeDate(TdsWriter writer, LocalDateTime value)
	{
		writeLittleEndian(writer, ChronoUnit.DAYS.between(TdsValueDecoder.BASE_0001, value.toLocalDate()), 3);
	}

	public static void writeBigVarBinary(TdsWriter writer, long version, int length, short precision, short scale, Object value)
	{
		byte[] bytes = (byte[])value;
		// Versions below VERSION_80, or any length other than 0xFFFF, take the USHORT length form;
		// only 0xFFFF from VERSION_80 on is chunked.
		if(version < TdsTokens.VERSION_80 || length != 0xFFFF)
		{
			writeUsVarByte(writer, bytes);
			return;
		}
		// partially length-prefixed: total length (eight 0xFF bytes for null), one chunk, a zero length
		writer.writeLong(bytes == null ? -1L : bytes.length);
		if(bytes == null)
			return;
		// An empty array writes no chunk, only the total 0 and the terminating 0; a 3-byte value
		// writes total 3, chunk length 3, the bytes, then 0.
		if(bytes.length > 0)
		{
			writer.writeInt(bytes.length);
			writer.writeBytes(bytes);
		}
		writer.writeInt(0);
	}

	public static void writeBigVarChar(TdsWriter writer, long version, SortOrder collation, int length, short precision, short scale, Object value)
	{
		// The text is encoded by the collation before the binary path, so lengths count encoded
		// bytes, not characters.
		writeBigVarBinary(writer, version, length, precision, scale, value == null ? null : collation.encode(value.toString()));
	}

	public static void writeBigBinary(TdsWriter writer, int length, short precision, short scale, Object value)
	{
		// Length, precision and scale are not used; the value goes out with its own USHORT length,
		// 0xFFFF for null.
		writeUsVarByte(writer, (byte[])value);
	}

	public static void writeBigChar(TdsWriter writer, SortOrder collation, int length, short precision, short scale, Object value)
	{
		// Written as BIGVARCHAR with version 0 in place of a negotiated version.
		writeBigVarChar(writer, 0, collation, length, precision, scale, value);
	}

	public static void writeNVarChar(TdsWriter writer, long version, int length, short precision, short scale, Object value)
	{
		// Text becomes UTF-16LE, so "ab" is a 4-byte value.
		writeBigVarBinary(writer, version, length, precision, scale, value == null ? null : TdsWriter.encode(value.toString(), Charsets.UNICODE));
	}

	public static void writeNChar(TdsWriter writer, int length, short precision, short scale, Object value)
	{
		// Written as NVARCHAR with version 0 in place of a negotiated version.
		writeNVarChar(writer, 0, length, precision, scale, value);
	}

	public static void writeUdt(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("UDTTYPE");
	}

	public static void writeXml(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("XMLTYPE");
	}

	public static void writeNull(TdsWriter writer, Object value)
		throws TdsException
	{
		throw refused("NULLTYPE");
	}

	public static void writeImage(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("IMAGETYPE");
	}

	/** A null TEXT is a zero TextPtr length; else INT length and the bytes in the collation. */
	public static void writeText(TdsWriter writer, SortOrder collation, int length, short precision, short scale, Object value)
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		byte[] bytes = collation.encode(value.toString());
		writer.writeInt(bytes.length);
		writer.writeBytes(bytes);
	}

	public static void writeGuid(TdsWriter writer, Object value)
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		// Text is parsed with UUID.fromString, which throws IllegalArgumentException on a
		// malformed value.
		UUID guid = value instanceof UUID ? (UUID)value : UUID.fromString(value.toString());
		long high = guid.getMostSignificantBits();
		// The first three groups (4, 2 and 2 bytes) go through writeInt and writeShort and so take
		// the writer's byte order, while the last eight bytes are written most significant first,
		// as in the text form.
		writer.writeByte(16);
		writer.writeInt((int)(high >>> 32));
		writer.writeShort((int)(high >>> 16));
		writer.writeShort((int)high);
		for(int i = 56; i >= 0; i -= 8)
			writer.writeByte((int)(guid.getLeastSignificantBits() >>> i));
	}

	public static void writeVarBinary(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("VARBINARY");
	}

	public static void writeIntN(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		// Only the four integer widths are accepted; null is handled first, so a null with length
		// 3 still writes 0 rather than being refused.
		if(length != 1 && length != 2 && length != 4 && length != 8)
			throw refused("INT(" + length + ")");
		writer.writeByte(length);
		// The value is cut to length bytes: 300 at length 1 writes 0x2C, and a BigDecimal loses
		// its fraction in longValue.
		writeLittleEndian(writer, number(value).longValue(), length);
	}

	public static void writeVarChar(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("VARCHAR");
	}

	public static void writeDateN(TdsWriter writer, Object value)
		throws TdsException
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		// The length byte is 3 because writeDate always writes three bytes.
		writer.writeByte(3);
		writeDate(writer, dateTime(value));
	}

	public static void writeTimeN(TdsWriter writer, int length, short scale, Object value)
		throws TdsException
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		writer.writeByte(timeLength(scale));
		writeTime(writer, dateTime(value), scale);
	}

	public static void writeDateTime2N(TdsWriter writer, int length, short scale, Object value)
		throws TdsException
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		LocalDateTime dateTime = dateTime(value);
		// The length is the time bytes plus three date bytes (scale 7 gives 5 + 3 = 8), and the
		// time is written before the date.
		writer.writeByte(timeLength(scale) + 3);
		writeTime(writer, dateTime, scale);
		writeDate(writer, dateTime);
	}

	public static void writeDateTimeOffsetN(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("DATETIMEOFFSETN");
	}

	public static void writeBinary(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("BINARY");
	}

	public static void writeChar(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("CHAR");
	}

	public static void writeInt1(TdsWriter writer, Object value)
		throws TdsException
	{
		// intValue truncates toward zero, so 1.9 writes 1.
		writer.writeByte(number(value).intValue());
	}

	public static void writeBit(TdsWriter writer, Object value)
		throws TdsException
	{
		// Any non-zero value, such as 0.5 or -1, writes 1.
		writer.writeByte(number(value).doubleValue() != 0 ? 1 : 0);
	}

	public static void writeInt2(TdsWriter writer, Object value)
		throws TdsException
	{
		writer.writeShort(number(value).intValue());
	}

	public static void writeDecimal(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("DECIMALTYPE and NUMERICTYPE");
	}

	public static void writeInt4(TdsWriter writer, Object value)
		throws TdsException
	{
		writer.writeInt(number(value).intValue());
	}

	/** Days since 1900-01-01 and minutes since midnight, two USHORTs. */
	public static void writeDateTime4(TdsWriter writer, Object value)
		throws TdsException
	{
		LocalDateTime dateTime = dateTime(value);
		writer.writeShort((int)ChronoUnit.DAYS.between(TdsValueDecoder.BASE_1900.toLocalDate(), dateTime.toLocalDate()));
		// Seconds and fractions are dropped: 10:30:59 writes 630 minutes.
		writer.writeShort(dateTime.getHour() * 60 + dateTime.getMinute());
	}

	public static void writeFloat4(TdsWriter writer, Object value)
		throws TdsException
	{
		// The float's IEEE 754 bits are written as one int.
		writer.writeInt(Float.floatToIntBits(number(value).floatValue()));
	}

	public static void writeMoney(TdsWriter writer, Object value)
		throws TdsException
	{
		throw refused("MONEYTYPE");
	}

	/** Days since 1900-01-01 as INT, then 1/300-second ticks since midnight. */
	public static void writeDateTime(TdsWriter writer, Object value)
		throws TdsException
	{
		LocalDateTime dateTime = dateTime(value);
		writer.writeInt((int)ChronoUnit.DAYS.between(TdsValueDecoder.BASE_1900.toLocalDate(), dateTime.toLocalDate()));
		// Milliseconds times 3, plus 5, divided by 10 rounds to the nearest 1/300 s: 1000 ms gives
		// (3000 + 5) / 10 = 300 ticks, and 1 ms gives (3 + 5) / 10 = 0.
		writer.writeInt((int)((dateTime.toLocalTime().toNanoOfDay() / 1000000L * 3 + 5) / 10));
	}

	public static void writeFloat8(TdsWriter writer, Object value)
		throws TdsException
	{
		// The double's IEEE 754 bits are written as one long.
		writer.writeLong(Double.doubleToLongBits(number(value).doubleValue()));
	}

	public static void writeVariant(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("SSVARIANTTYPE");
	}

	/** A null NTEXT is a zero TextPtr length; else INT byte length and UTF-16LE. */
	public static void writeNText(TdsWriter writer, int length, short precision, short scale, Object value)
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		// The INT length counts bytes, so "ab" writes 4 and then 4 bytes.
		byte[] bytes = TdsWriter.encode(value.toString(), Charsets.UNICODE);
		writer.writeInt(bytes.length);
		writer.writeBytes(bytes);
	}

	public static void writeBitN(TdsWriter writer, int length, Object value)
		throws TdsException
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		// The length argument is not checked; the length byte is always 1, followed by the 0 or 1
		// that writeBit writes.
		writer.writeByte(1);
		writeBit(writer, value);
	}

	/** A sign byte (1 for positive), then the magnitude at the scale: 4 bytes up to precision 9, else 8. */
	public static void writeDecimalN(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		// The value is rounded half up to the column's scale and kept as its digits: 12.345 at
		// scale 2 becomes 12.35, unscaled 1235.
		BigInteger unscaled = new BigDecimal(number(value).toString()).setScale(scale, RoundingMode.HALF_UP).unscaledValue();
		// One sign byte plus 4 or 8 magnitude bytes gives a length of 5 or 9.
		writer.writeByte(precision <= 9 ? 5 : 9);
		// Zero counts as positive and gets sign byte 1.
		writer.writeByte(unscaled.signum() < 0 ? 0 : 1);
		// intValueExact and longValueExact throw ArithmeticException when the magnitude does not
		// fit, for example above 2147483647 at precision 9 or below.
		if(precision <= 9)
			writer.writeInt(unscaled.abs().intValueExact());
		else
			writer.writeLong(unscaled.abs().longValueExact());
	}

	public static void writeFloatN(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		// Only 4 and 8 are accepted; null is written before this check, so a null is never refused
		// here.
		if(length != 4 && length != 8)
			throw refused("FLTN() VARLEN: " + length);
		writer.writeByte(length);
		if(length == 4)
			writeFloat4(writer, value);
		else
			writeFloat8(writer, value);
	}

	public static void writeMoneyN(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		throw refused("MONEYN");
	}

	public static void writeDateTimeN(TdsWriter writer, int length, short precision, short scale, Object value)
		throws TdsException
	{
		if(value == null)
		{
			writer.writeByte(0);
			return;
		}
		// Only 4 and 8 are accepted: 4 uses writeDateTime4 and 8 uses writeDateTime, each after a
		// matching length byte.
		if(length != 4 && length != 8)
			throw refused("DATETIMN(" + length + ")");
		writer.writeByte(length);
		if(length == 4)
			writeDateTime4(writer, value);
		else
			writeDateTime(writer, value);
	}

	public static void writeMoney4(TdsWriter writer, Object value)
		throws TdsException
	{
		throw refused("MONEY4");
	}

	public static void writeInt8(TdsWriter writer, Object value)
		throws TdsException
	{
		// longValue truncates a BigDecimal or Double toward zero.
		writer.writeLong(number(value).longValue());
	}
}
