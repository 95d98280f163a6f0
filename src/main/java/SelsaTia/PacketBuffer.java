/*
 * A BerBuffer under its own name, the buffer PacketCodecBase.encode writes into.
 */
package SelsaTia;

class PacketBuffer
	extends BerBuffer
{
}
