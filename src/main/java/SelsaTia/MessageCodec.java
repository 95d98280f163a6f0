/*
 * Encodes a message by writing header, body and trailer into a separate stream tagged 48 and
 * appending its bytes and tag to the target. Decoding opens one nested stream, reads its tag and
 * decodes the three parts in the same order.
 */
package SelsaTia;

class MessageCodec
	extends MessageCodecBase
{
	MessageHeaderCodec headerCodec = new MessageHeaderCodec();
	MessageBodyCodec bodyCodec = new MessageBodyCodec();
	MessageTrailerCodec trailerCodec = new MessageTrailerCodec();

	public MessageCodec()
	{
		tag = 48;
	}

	@Override
	public void encode(AsnStream target)
		throws ExceptionText
	{
		AsnStream packet = new AsnStream();
		headerCodec.encode(packet);
		bodyCodec.encode(packet);
		trailerCodec.encode(packet);
		packet.setTag(tag);
		target.append(packet.getBuffer(), packet.getOffset(), packet.getLength(), packet.getTag());
	}

	@Override
	public void decode(AsnStream target)
		throws ExceptionText
	{
		AsnStream packet = target.readNested();
		readTag(packet);
		headerCodec.decode(packet);
		bodyCodec.decode(packet);
		trailerCodec.decode(packet);
		// The nesting is closed only after all three parts have been read from the nested stream.
		packet.endNested();
	}
}
