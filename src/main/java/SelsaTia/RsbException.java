/*
 * Carries a failure's source and message, joined as "source: message".
 */
package SelsaTia;

public class RsbException
    extends Exception
{
    public RsbException(String source, String message)
    {
        super(source + ": " + message);
    }
}
