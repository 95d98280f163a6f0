package SelsaTia;

import java.util.Arrays;

/**
 * A BER buffer. Its bytes still to read, or written so far, are length bytes of buffer from
 * offset; a nested stream covers one element of the stream it was read from.
 */
class AsnStream
{
	private byte[] buffer = new byte[0];
	private int offset;
	private int length;
	private int tag;
	private AsnStream parent;

	public AsnStream()
	{
	}

	private AsnStream(byte[] buffer, int offset, int length, AsnStream parent)
	{
		this.buffer = buffer;
		this.offset = offset;
		this.length = length;
		this.parent = parent;
	}

	/** Writes length bytes of buf from offset as one element of the given tag. */
	public void append(byte[] buf, int offset, int length, int tag)
	{
		byte[] element = BerElement.encode(tag, buf, offset, length);
		int end = this.offset + this.length;
		buffer = Arrays.copyOf(buffer, end + element.length);
		ArrayUtil.copy(element, 0, buffer, end, element.length);
		this.length += element.length;
	}

	public byte[] getBuffer()
	{
		return buffer;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getLength()
	{
		return length;
	}

	public int getTag()
	{
		return tag;
	}

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	/** A stream over the next element, starting at its tag. */
	public AsnStream readNested()
		throws ExceptionText
	{
		BerElement element = nextElement();
		return new AsnStream(buffer, offset, element.end - offset, this);
	}

	/** Reads the tag and length at the offset and moves onto the element's content. */
	void readHeader()
		throws ExceptionText
	{
		BerElement element = nextElement();
		tag = element.tag;
		offset = element.contentOffset;
		length = element.end - offset;
	}

	/** Moves the stream this one was read from past its element, skipping what was not read. */
	public void endNested()
	{
		int end = offset + length;
		parent.length -= end - parent.offset;
		parent.offset = end;
	}

	private BerElement nextElement()
		throws ExceptionText
	{
		BerElement element = BerElement.read(buffer, offset, offset + length);
		if (element == null)
			throw new ExceptionText("No complete BER element at offset " + offset);
		return element;
	}
}
