/*
 * Holds a servlet session behind WebSession, keeping the reference given.
 */
package SelsaTia;

import javax.servlet.http.HttpSession;

class ServletWebSession
	implements WebSession
{
	private HttpSession session;

	ServletWebSession(HttpSession session)
	{
		this.session = session;
	}
}
