/*
 * Encodes a frame by writing header, body and trailer into a fresh buffer tagged 48 and copying
 * its bytes into the caller's buffer. Decoding runs the same three parts in the same order.
 */
package SelsaTia;

class FrameCodec
	extends ByteCodecBase
{
	HeaderEncoder headerCodec = new HeaderEncoder();
	BodyEncoder bodyCodec = new BodyEncoder();
	TrailerEncoder trailerCodec = new TrailerEncoder();

	public FrameCodec()
	{
		tag = 48;
	}

	@Override
	public void encode(EncodeBuffer packet)
		throws EncodeException
	{
		EncodeBuffer body = new EncodeBuffer();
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
		// A part whose decoded flag stays false ends decoding here and returns the offset it
		// reached, so the later parts are not read.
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
