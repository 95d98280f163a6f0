package SelsaTia;

/**
 * The current web request, as a WebContext gives it.
 */
public interface WebRequest
{
}
