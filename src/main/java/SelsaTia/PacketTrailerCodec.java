/*
 * A packet field decoded and encoded as one element of tag 0x82.
 */
package SelsaTia;

class PacketTrailerCodec
	extends PacketValueCodec
{
	public PacketTrailerCodec()
	{
		tag = 0x82;
	}
}
