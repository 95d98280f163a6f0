/*
 * A checked exception that carries only a message.
 */
package SelsaTia;

class NavigationException
    extends Exception
{
    public NavigationException(String message)
    {
        super(message);
    }
}
