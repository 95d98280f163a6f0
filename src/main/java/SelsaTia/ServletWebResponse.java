/*
 * Holds a servlet response behind WebResponse, keeping the reference given.
 */
package SelsaTia;

import javax.servlet.http.HttpServletResponse;

class ServletWebResponse
	implements WebResponse
{
	private HttpServletResponse response;

	ServletWebResponse(HttpServletResponse response)
	{
		this.response = response;
	}
}
