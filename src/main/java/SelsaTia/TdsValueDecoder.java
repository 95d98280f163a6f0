package SelsaTia;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.UUID;

/**
 * Turns the little-endian bytes of TDS date, time and GUID values into Java values.
 */
class TdsValueDecoder
{
	static final LocalDateTime BASE_1900 = LocalDateTime.of(1900, 1, 1, 0, 0);
	static final LocalDate BASE_0001 = LocalDate.of(1, 1, 1);

	private static long littleEndian(byte[] bytes, int offset, int count)
	{
		long value = 0;
		for(int i = count - 1; i >= 0; i--)
			value = value << 8 | bytes[offset + i] & 0xFF;
		return value;
	}

	/** Days since 1900-01-01, then minutes since midnight, two USHORTs. */
	public static Timestamp decodeSmallDateTime(byte[] bytes)
	{
		return Timestamp.valueOf(BASE_1900.plusDays(littleEndian(bytes, 0, 2)).plusMinutes(littleEndian(bytes, 2, 2)));
	}

	/** Days since 1900-01-01 as INT, then 1/300-second ticks since midnight, rounded to milliseconds. */
	public static Timestamp decodeDateTime(byte[] bytes)
	{
		long millis = (littleEndian(bytes, 4, 4) * 10 + 1) / 3;
		return Timestamp.valueOf(BASE_1900.plusDays((int)littleEndian(bytes, 0, 4)).plusNanos(millis * 1000000L));
	}

	/** Three bytes of days since 0001-01-01. */
	public static Date decodeDate(byte[] bytes)
	{
		return Date.valueOf(BASE_0001.plusDays(littleEndian(bytes, 0, 3)));
	}

	/** Units of 10^-scale seconds since midnight, in all the bytes given. */
	public static Time decodeTime(byte[] bytes, short scale)
	{
		return new Time(Timestamp.valueOf(LocalDate.of(1970, 1, 1).atStartOfDay().plusNanos(nanos(bytes, bytes.length, scale))).getTime());
	}

	/** The time as in decodeTime, then three bytes of date. */
	public static Timestamp decodeDateTime2(byte[] bytes, short scale)
	{
		int timeLength = bytes.length - 3;
		LocalDate date = BASE_0001.plusDays(littleEndian(bytes, timeLength, 3));
		return Timestamp.valueOf(date.atStartOfDay().plusNanos(nanos(bytes, timeLength, scale)));
	}

	private static long nanos(byte[] bytes, int count, short scale)
	{
		long nanos = littleEndian(bytes, 0, count);
		for(int i = scale; i < 9; i++)
			nanos *= 10;
		return nanos;
	}

	/** The first three groups are little-endian, the last two as they stand. */
	public static UUID decodeGuid(byte[] bytes)
	{
		long high = littleEndian(bytes, 0, 4) << 32 | littleEndian(bytes, 4, 2) << 16 | littleEndian(bytes, 6, 2);
		long low = 0;
		for(int i = 8; i < 16; i++)
			low = low << 8 | bytes[i] & 0xFF;
		return new UUID(high, low);
	}
}
