/*
 * A packet field decoded and encoded as one element of tag 0x80.
 */
package SelsaTia;

class PacketHeaderCodec
	extends PacketValueCodec
{
	public PacketHeaderCodec()
	{
		tag = 0x80;
	}
}
