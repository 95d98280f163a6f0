/*
 * A BerCodec that can also encode itself into an EncodeBuffer, possibly throwing EncodeException.
 */
package SelsaTia;

abstract class ByteCodecBase
	extends BerCodec
{
	public abstract void encode(EncodeBuffer packet)
		throws EncodeException;
}
