package SelsaTia;

abstract class MessageCodecBase
{
	int tag;

	public abstract void encode(AsnStream target)
		throws ExceptionText;

	public abstract void decode(AsnStream target)
		throws ExceptionText;

	/** Reads the tag and length of the element the stream starts at; it must carry this codec's tag. */
	protected void readTag(AsnStream stream)
		throws ExceptionText
	{
		stream.readHeader();
		if (stream.getTag() != tag)
			throw new ExceptionText("Expected tag " + tag + " but found " + stream.getTag());
	}
}
