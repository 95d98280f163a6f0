/*
 * A checked exception, carrying only a message, that PacketCodecBase.encode may throw.
 */
package SelsaTia;

class ComponentException
	extends Exception
{
	public ComponentException(String message)
	{
		super(message);
	}
}
