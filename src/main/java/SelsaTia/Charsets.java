package SelsaTia;

import java.nio.charset.Charset;

/**
 * The character sets of the TDS wire format.
 */
class Charsets
{
	public static final Charset ASCII = Charset.forName("US-ASCII");
	public static final Charset UNICODE = Charset.forName("UTF-16LE");
}
