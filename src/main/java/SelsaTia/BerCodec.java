package SelsaTia;

import java.util.Arrays;

/**
 * Decoding shared by the Frame and Packet codecs: one element of this codec's tag, whose
 * content the subclass decodes.
 */
abstract class BerCodec
{
	int tag;
	boolean decoded;
	protected int end;

	/**
	 * Decodes the element at offset and returns the offset reached. decoded is true only when
	 * the tag matched and the fields decoded.
	 */
	public int decode(byte[] packet, int offset)
	{
		decoded = false;
		BerElement element = BerElement.read(packet, offset, packet.length);
		if (element == null || element.tag != tag)
			return offset;
		end = element.end;
		// The fields are read within the element: a field past its end does not decode.
		return decodeFields(Arrays.copyOf(packet, end), element.contentOffset);
	}

	protected abstract int decodeFields(byte[] packet, int offset);

	/** Skips what the element holds after its fields and marks it decoded. */
	protected int decodeRemaining(byte[] packet, int offset)
	{
		decoded = true;
		return end;
	}
}
