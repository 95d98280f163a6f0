package SelsaTia;

import java.util.Arrays;

/**
 * A packet field: its value written as one primitive element of the field's tag.
 */
abstract class PacketValueCodec
	extends PacketCodecBase
{
	byte[] value;

	@Override
	public void encode(PacketBuffer packet)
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
