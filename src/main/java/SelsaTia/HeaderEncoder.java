/*
 * A ValueEncoder whose tag is 0x80, the same tag the header codecs use.
 */
package SelsaTia;

class HeaderEncoder
	extends ValueEncoder
{
	public HeaderEncoder()
	{
		tag = 0x80;
	}
}
