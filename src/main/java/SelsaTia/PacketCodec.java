/*
 * Encodes a packet as header, body and trailer written into a new buffer tagged 48, whose bytes
 * are then copied into the caller's buffer. decodeFields reads the three parts in that order and
 * hands the rest of the bytes to decodeRemaining.
 */
package SelsaTia;

class PacketCodec
	extends PacketCodecBase
{
	PacketHeaderCodec headerCodec = new PacketHeaderCodec();
	PacketBodyCodec bodyCodec = new PacketBodyCodec();
	PacketTrailerCodec trailerCodec = new PacketTrailerCodec();

	public PacketCodec()
	{
		tag = 48;
	}

	@Override
	public void encode(PacketBuffer packet)
		throws ComponentException
	{
		PacketBuffer body = new PacketBuffer();
		headerCodec.encode(body);
		bodyCodec.encode(body);
		trailerCodec.encode(body);
		body.setTag(tag);
		packet.write(body.toByteArray());
	}

	@Override
	protected int decodeFields(byte[] packet, int offset)
	{
		offset = headerCodec.decode(packet, offset);
		// If a part does not decode, its offset is returned as is and the parts after it are
		// skipped.
		if (!headerCodec.decoded)
			return offset;
		offset = bodyCodec.decode(packet, offset);
		if (!bodyCodec.decoded)
			return offset;
		offset = trailerCodec.decode(packet, offset);
		if (!trailerCodec.decoded)
			return offset;
		return decodeRemaining(packet, offset);
	}
}
