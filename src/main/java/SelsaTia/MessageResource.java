/*
 * Each method only joins its arguments into one fixed English sentence; nothing is looked up or
 * localised.
 */
package SelsaTia;

/**
 * The texts of the TDS error messages, with their values filled in.
 */
class MessageResource
{
	public static String notSupported(String what)
	{
		return what + " is not supported.";
	}

	public static String invalidLength(int length, String type)
	{
		return "Invalid length " + length + " for " + type + ".";
	}

	public static String unsupportedType(String type)
	{
		return "The data type " + type + " is not supported.";
	}

	/**
	 * The byte is masked to 0..255, so a type byte of 0xE7 prints as 231, not -25.
	 */
	public static String unknownType(byte type)
	{
		return "Unknown data type " + (type & 0xFF) + ".";
	}

	public static String unsupportedBefore(String action, String version)
	{
		return "Cannot " + action + " for TDS version " + version + ".";
	}

	/**
	 * Masked like unknownType, so the option prints unsigned.
	 */
	public static String unknownOption(byte option)
	{
		return "Unknown option " + (option & 0xFF) + ".";
	}

	/**
	 * The short is printed as signed, unlike the byte variants above.
	 */
	public static String unknownRequestType(short type)
	{
		return "Unknown request type " + type + ".";
	}

	public static String invalidScale(String types)
	{
		return "Invalid scale for " + types + ".";
	}
}
