package SelsaTia;

/**
 * The BER logic the three codec families share: an element is one tag byte, its length (short
 * form below 128, else 0x80 plus the count of big-endian length bytes) and its content.
 */
class BerElement
{
	int tag;
	int contentOffset;
	int end;

	/**
	 * Reads the tag and length of the element at offset. Returns null when they or the content
	 * run past limit, or when the length is indefinite or does not fit an int.
	 */
	static BerElement read(byte[] data, int offset, int limit)
	{
		if (offset + 2 > limit)
			return null;
		int position = offset + 2;
		int length = data[offset + 1] & 0xFF;
		if (length > 0x7F)
		{
			int count = length & 0x7F;
			if (count == 0 || count > 4 || position + count > limit)
				return null;
			length = 0;
			for (int i = 0; i < count; i++)
				length = (length << 8) | (data[position++] & 0xFF);
		}
		if (length < 0 || length > limit - position)
			return null;
		BerElement element = new BerElement();
		element.tag = data[offset] & 0xFF;
		element.contentOffset = position;
		element.end = position + length;
		return element;
	}

	/** The element of the given tag holding length bytes of content from offset. */
	static byte[] encode(int tag, byte[] content, int offset, int length)
	{
		int count = 0;
		if (length > 0x7F)
		{
			for (int rest = length; rest != 0; rest >>>= 8)
				count++;
		}
		byte[] element = new byte[2 + count + length];
		element[0] = (byte) tag;
		element[1] = (byte) (count == 0 ? length : 0x80 | count);
		for (int i = 0; i < count; i++)
			element[1 + count - i] = (byte) (length >>> (8 * i));
		ArrayUtil.copy(content, offset, element, 2 + count, length);
		return element;
	}
}
