package SelsaTia;

/**
 * The current web response, as a WebContext gives it.
 */
public interface WebResponse
{
}
