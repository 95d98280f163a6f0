package SelsaTia;

import java.nio.charset.Charset;

/**
 * A collation: its wire bits (the four collation bytes read big-endian, shifted left 8, with the
 * sort id below) and the code page its text is held in.
 */
public class SortOrder
{
	private final long bits;
	private final Charset charset;

	SortOrder(long bits, Charset charset)
	{
		this.bits = bits;
		this.charset = charset;
	}

	public long toLong()
	{
		return bits;
	}

	public String decode(byte[] bytes, int offset, int length)
	{
		return TdsReader.decode(bytes, offset, length, charset);
	}

	public byte[] encode(String text)
	{
		return TdsWriter.encode(text, charset);
	}
}
