/*
 * A ValueEncoder whose tag is 0x81, the same tag the body codecs use.
 */
package SelsaTia;

class BodyEncoder
	extends ValueEncoder
{
	public BodyEncoder()
	{
		tag = 0x81;
	}
}
