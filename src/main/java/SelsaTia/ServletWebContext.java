/*
 * Adapts a servlet context, request and response to WebContext. Attributes live at application
 * scope on the ServletContext, while user name, auth type and role checks go to the raw
 * HttpServletRequest. The request, response and session wrappers are built once in the
 * constructor, and the getters return them as they are.
 */
package SelsaTia;

import java.io.File;
import java.security.Principal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletWebContext
	implements WebContext
{
	private ServletContext servletContext;
	private ServletWebRequest requestContext;
	private ServletWebResponse responseWrapper;
	private HttpServletRequest request;
	private ServletWebSession session;

	public ServletWebContext(ServletContext servletContext, HttpServletRequest servletRequest, HttpServletResponse response)
	{
		this.servletContext = servletContext;
		// A null response or request leaves the matching wrapper null, and getAuthType,
		// getUserName and isUserInRole need a non-null request.
		if (response != null)
			responseWrapper = new ServletWebResponse(response);
		if (servletRequest != null)
		{
			request = servletRequest;
			requestContext = new ServletWebRequest(servletRequest, response, this.servletContext);
			// getSession() without arguments creates a session when none exists, so building this
			// context can start one.
			if (servletRequest.getSession() != null)
				session = new ServletWebSession(servletRequest.getSession());
		}
	}

	ServletContext getServletContext()
	{
		return servletContext;
	}

	public Object getAttribute(String key)
	{
		return servletContext.getAttribute(key);
	}

	public void setAttribute(String key, Object value)
	{
		servletContext.setAttribute(key, value);
	}

	public void removeAttribute(String key)
	{
		servletContext.removeAttribute(key);
	}

	public String getAuthType()
	{
		return request.getAuthType();
	}

	public WebRequest getRequest()
	{
		return requestContext;
	}

	public WebResponse getResponse()
	{
		return responseWrapper;
	}

	public WebSession getSession()
	{
		return session;
	}

	public String getUserName()
	{
		Principal p = request.getUserPrincipal();
		if (p != null)
		{
			return p.getName();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Authentication is judged only by whether the container supplies a user principal.
	 */
	public boolean isAuthenticated()
	{
		return (getUserName() != null);
	}

	public boolean isUserInRole(String role)
	{
		return request.isUserInRole(role);
	}

	public String mapPath(String path)
	{
		String filepath = path;
		// A leading "~" is dropped, so "~/data/x.txt" becomes "/data/x.txt" and is resolved under
		// the web root.
		if (path.startsWith("~"))
			filepath = path.substring(1);
		// getRealPath gives null when the container cannot map the web root to a file system path,
		// and then the path is returned unresolved.
		String base = servletContext.getRealPath("/");
		if (base == null)
			return filepath;
		// The path is resolved against the root directory: base "/srv/app" and "/data/x.txt" give
		// "/srv/app/data/x.txt".
		String fullpath = new File(base, filepath).getAbsolutePath();
		if (fullpath == null)
			return filepath;
		else
			return fullpath;
	}
}
