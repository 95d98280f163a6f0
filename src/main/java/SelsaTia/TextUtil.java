package SelsaTia;

import java.nio.charset.StandardCharsets;

class TextUtil
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/** The bytes read as ASCII text. */
	public static String fromBytes(byte[] data)
	{
		return new String(data, StandardCharsets.US_ASCII);
	}
}
