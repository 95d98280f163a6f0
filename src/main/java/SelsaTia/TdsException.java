package SelsaTia;

/**
 * A TDS message that could not be read or written; code tells where it arose.
 */
public class TdsException
	extends Exception
{
	public final int code;

	public TdsException(int code, String message)
	{
		super(message);
		this.code = code;
	}
}
