/*
 * A BerBuffer under its own name, the buffer ByteCodecBase.encode writes into.
 */
package SelsaTia;

class EncodeBuffer
	extends BerBuffer
{
}
