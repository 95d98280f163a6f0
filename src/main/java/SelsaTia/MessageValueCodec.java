package SelsaTia;

import java.util.Arrays;

/**
 * A message field: its value written as one primitive element of the field's tag.
 */
abstract class MessageValueCodec
	extends MessageCodecBase
{
	byte[] value;

	@Override
	public void encode(AsnStream target)
	{
		target.append(value, 0, value.length, tag);
	}

	@Override
	public void decode(AsnStream target)
		throws ExceptionText
	{
		AsnStream field = target.readNested();
		readTag(field);
		value = Arrays.copyOfRange(field.getBuffer(), field.getOffset(), field.getOffset() + field.getLength());
		field.endNested();
	}
}
