/*
 * Appends bytes to an in-memory stream. Every wider write is built from writeByte, which keeps
 * only the low eight bits of its argument; the little-endian writes put the low half first.
 * toByteArray returns everything written so far.
 */
package SelsaTia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Collects the bytes of a TDS message. TDS is little-endian; the methods whose names say BE
 * write big-endian.
 */
public class TdsWriter
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public static byte[] encode(String text, Charset charset)
	{
		return text.getBytes(charset);
	}

	public void writeByte(int value)
	{
		out.write(value);
	}

	public void writeShort(int value)
	{
		writeByte(value);
		// writeShort(0x1234) writes 0x34 and then 0x12.
		writeByte(value >>> 8);
	}

	public void writeShortBE(int value)
	{
		writeByte(value >>> 8);
		writeByte(value);
	}

	public void writeInt(int value)
	{
		writeShort(value);
		writeShort(value >>> 16);
	}

	public void writeIntBE(int value)
	{
		writeShortBE(value >>> 16);
		writeShortBE(value);
	}

	public void writeLong(long value)
	{
		writeInt((int)value);
		// The low 32 bits go first, each half little-endian.
		writeInt((int)(value >>> 32));
	}

	public void writeBytes(byte[] bytes)
	{
		out.write(bytes, 0, bytes.length);
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}
}
