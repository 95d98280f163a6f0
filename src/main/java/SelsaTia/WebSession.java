package SelsaTia;

/**
 * The current web session, as a WebContext gives it.
 */
public interface WebSession
{
}
