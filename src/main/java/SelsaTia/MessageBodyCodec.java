/*
 * A message field read and written as one element of tag 0x81.
 */
package SelsaTia;

class MessageBodyCodec
	extends MessageValueCodec
{
	public MessageBodyCodec()
	{
		tag = 0x81;
	}
}
