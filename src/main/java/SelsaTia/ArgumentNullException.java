/*
 * An IllegalArgumentException whose message names the argument that was null.
 */
package SelsaTia;

class ArgumentNullException
    extends IllegalArgumentException
{
    public ArgumentNullException(String argumentName)
    {
        super("Argument '" + argumentName + "' must not be null.");
    }
}
