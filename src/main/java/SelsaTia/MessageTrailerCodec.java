/*
 * A message field read and written as one element of tag 0x82.
 */
package SelsaTia;

class MessageTrailerCodec
	extends MessageValueCodec
{
	public MessageTrailerCodec()
	{
		tag = 0x82;
	}
}
