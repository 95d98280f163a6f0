package SelsaTia;

/**
 * An exception carrying a text, and the text to show for any exception.
 */
class ExceptionText
	extends Exception
{
	public ExceptionText(String message)
	{
		super(message);
	}

	/** The exception's message, or its class name when it has none. */
	public static String describe(Throwable e)
	{
		String message = e.getMessage();
		return message != null ? message : e.getClass().getName();
	}
}
