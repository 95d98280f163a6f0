package SelsaTia;

/**
 * The web application a component runs in: application attributes, the user, paths,
 * and the current request, response and session.
 */
public interface WebContext
{
	Object getAttribute(String key);

	void setAttribute(String key, Object value);

	void removeAttribute(String key);

	String getAuthType();

	WebRequest getRequest();

	WebResponse getResponse();

	WebSession getSession();

	String getUserName();

	boolean isAuthenticated();

	boolean isUserInRole(String role);

	String mapPath(String path);
}
