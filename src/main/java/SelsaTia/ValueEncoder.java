package SelsaTia;

import java.util.Arrays;

/**
 * A frame field: its value written as one primitive element of the field's tag.
 */
abstract class ValueEncoder
	extends ByteCodecBase
{
	byte[] value;

	@Override
	public void encode(EncodeBuffer packet)
	{
		packet.write(BerElement.encode(tag, value, 0, value.length));
	}

	@Override
	protected int decodeFields(byte[] packet, int offset)
	{
		value = Arrays.copyOfRange(packet, offset, end);
		return decodeRemaining(packet, end);
	}
}
