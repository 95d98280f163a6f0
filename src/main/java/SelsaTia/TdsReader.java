/*
 * Reads fields in sequence from a byte array held without copying, through one cursor that every
 * read moves forward by way of next. next checks the bounds before any byte is touched, so a
 * failed read leaves the cursor where it was. Little-endian values are built by readLittleEndian,
 * and the big-endian ones are built inline. Three separate ways of moving the cursor back (mark
 * and reset, savePosition and restorePosition, setPosition or seek) set it without any check; only
 * the next read compares its count with the bytes left.
 */
package SelsaTia;

import java.io.EOFException;
import java.util.Arrays;
import java.nio.charset.Charset;

/**
 * Reads the fields of a TDS message from a byte array. TDS is little-endian; the methods whose
 * names say BE, and readInt, read big-endian. Reading past the end throws EOFException.
 */
public class TdsReader
{
	private final byte[] data;
	private int position;
	/**
	 * Written only by mark and read only by reset, apart from the slot below.
	 */
	private int markPosition;
	/**
	 * A second rewind slot, kept apart from markPosition so the two pairs of calls can nest.
	 */
	private int savedPosition;

	public TdsReader(byte[] data)
	{
		this.data = data;
	}

	public static String decode(byte[] bytes, int offset, int length, Charset charset)
	{
		return new String(bytes, offset, length, charset);
	}

	private int next(int count)
		throws EOFException
	{
		// A negative count is refused as well. Comparing with the bytes left, rather than adding
		// count to position, cannot overflow: 4 bytes at position 6 of 8 fail because 4 > 2.
		if(count < 0 || count > data.length - position)
			throw new EOFException("Cannot read " + count + " bytes at position " + position + " of " + data.length);
		// Returns where the bytes begin, because position has already moved past them when the
		// caller indexes data.
		int start = position;
		position += count;
		return start;
	}

	private long readLittleEndian(int count)
		throws EOFException
	{
		int start = next(count);
		long value = 0;
		// Starts at the last byte, so the last byte ends up highest: {0x34, 0x12} gives 0x1234.
		// Masking with 0xFF stops each byte from sign-extending.
		for(int i = count - 1; i >= 0; i--)
			value = value << 8 | data[start + i] & 0xFF;
		return value;
	}

	public int readUnsignedByte()
		throws EOFException
	{
		return data[next(1)] & 0xFF;
	}

	public int readUInt8()
		throws EOFException
	{
		return readUnsignedByte();
	}

	public int readUnsignedShort()
		throws EOFException
	{
		// Two bytes never reach the int's sign bit, so the result stays within 0..65535.
		return (int)readLittleEndian(2);
	}

	public int readUInt16()
		throws EOFException
	{
		return readUnsignedShort();
	}

	public int readUnsignedShortBE()
		throws EOFException
	{
		int start = next(2);
		// The first byte is the high one: {0x12, 0x34} gives 0x1234.
		return (data[start] & 0xFF) << 8 | data[start + 1] & 0xFF;
	}

	public long readUnsignedInt()
		throws EOFException
	{
		return readLittleEndian(4);
	}

	public int readInt()
		throws EOFException
	{
		int start = next(4);
		// The first byte is not masked, so its sign becomes the int's: {0xFF, 0, 0, 1} gives
		// -16777215.
		return data[start] << 24 | (data[start + 1] & 0xFF) << 16 | (data[start + 2] & 0xFF) << 8 | data[start + 3] & 0xFF;
	}

	public int readInt32()
		throws EOFException
	{
		// The cast keeps the low 32 bits, so four 0xFF bytes give -1, where readUnsignedInt gives
		// 4294967295.
		return (int)readLittleEndian(4);
	}

	public long readInt64()
		throws EOFException
	{
		// All eight bytes fill the long, so bit 7 of the last byte sets the sign.
		return readLittleEndian(8);
	}

	public long readLong()
		throws EOFException
	{
		return readInt64();
	}

	public float readFloat32()
		throws EOFException
	{
		return Float.intBitsToFloat(readInt32());
	}

	public double readFloat64()
		throws EOFException
	{
		return Double.longBitsToDouble(readInt64());
	}

	public byte[] readBytes(int count)
		throws EOFException
	{
		int start = next(count);
		// The caller gets its own copy, so changing it leaves the reader's array alone.
		return Arrays.copyOfRange(data, start, start + count);
	}

	public void readFully(byte[] into, int count)
		throws EOFException
	{
		// Fills into from index 0. If into is shorter than count, arraycopy throws after the
		// cursor has already moved.
		System.arraycopy(data, next(count), into, 0, count);
	}

	public String readString(int count)
		throws EOFException
	{
		return decode(data, next(count), count, Charsets.ASCII);
	}

	public String readUnicode(int byteCount)
		throws EOFException
	{
		// byteCount counts bytes, not characters.
		return decode(data, next(byteCount), byteCount, Charsets.UNICODE);
	}

	public String readRemaining()
		throws EOFException
	{
		// Takes every byte that is left and leaves the cursor at the end; with nothing left it
		// reads zero bytes.
		return readUnicode(data.length - position);
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int newPosition)
	{
		position = newPosition;
	}

	public void seek(int newPosition)
	{
		position = newPosition;
	}

	public void mark()
	{
		markPosition = position;
	}

	public void reset()
	{
		position = markPosition;
	}

	public void savePosition()
	{
		savedPosition = position;
	}

	public void restorePosition()
	{
		position = savedPosition;
	}

	public void skip(int count)
		throws EOFException
	{
		// Uses the same check as a read, so skipping past the end throws and leaves the cursor
		// unchanged.
		next(count);
	}

	public boolean hasRemaining()
	{
		return position < data.length;
	}
}
