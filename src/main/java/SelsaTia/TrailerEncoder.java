/*
 * A ValueEncoder whose only difference is the tag 0x82, set in its constructor.
 */
package SelsaTia;

class TrailerEncoder
	extends ValueEncoder
{
	public TrailerEncoder()
	{
		tag = 0x82;
	}
}
