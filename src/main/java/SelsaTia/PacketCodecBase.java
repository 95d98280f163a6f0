/*
 * A BerCodec that can also encode itself into a PacketBuffer, possibly throwing
 * ComponentException.
 */
package SelsaTia;

abstract class PacketCodecBase
	extends BerCodec
{
	public abstract void encode(PacketBuffer packet)
		throws ComponentException;
}
