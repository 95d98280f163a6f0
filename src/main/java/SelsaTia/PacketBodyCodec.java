/*
 * A packet field decoded and encoded as one element of tag 0x81.
 */
package SelsaTia;

class PacketBodyCodec
	extends PacketValueCodec
{
	public PacketBodyCodec()
	{
		tag = 0x81;
	}
}
