/*
 * A message field read and written as one element of tag 0x80.
 */
package SelsaTia;

class MessageHeaderCodec
	extends MessageValueCodec
{
	public MessageHeaderCodec()
	{
		tag = 0x80;
	}
}
