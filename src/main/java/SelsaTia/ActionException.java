package SelsaTia;

/**
 * An action's failure, naming the input it concerns.
 */
public class ActionException
	extends Exception
{
	public ActionException(String input, String message)
	{
		super(input + ": " + message);
	}
}
