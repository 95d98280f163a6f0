/*
 * Holds a servlet request, response and context behind the WebRequest interface; the constructor
 * keeps the three references as given, and the class adds no methods of its own.
 */
package SelsaTia;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ServletWebRequest
	implements WebRequest
{
	private HttpServletRequest request;
	private HttpServletResponse response;
	private ServletContext servletContext;

	ServletWebRequest(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
	{
		this.request = request;
		this.response = response;
		this.servletContext = servletContext;
	}
}
