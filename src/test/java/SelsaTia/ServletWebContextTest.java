/*
 * Starts an embedded Jetty server on a free loopback port, with sessions enabled and BASIC login
 * for user ann in role admin. Probe wraps each request in a ServletWebContext and prints a
 * pipe-separated report. The report covers attribute k, the mapped path of ~/a.txt, whether
 * request, response and session are present, the user details, and the results of a context built
 * without request or response. Three requests then set k, authenticate, and remove k.
 */
package SelsaTia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Base64;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Password;
import org.junit.Test;

public class ServletWebContextTest
{
	public static class Probe
		extends HttpServlet
	{
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
			// Taken before the context exists. The third presence flag is true only if the request
			// came without a session and one exists afterwards. It is expected to be true on every
			// call, so k surviving into the next request shows it is not kept in the request or
			// the session.
			boolean fresh = request.getSession(false) == null;
			WebContext context = new ServletWebContext(getServletContext(), request, response);
			if (request.getParameter("set") != null)
				context.setAttribute("k", request.getParameter("set"));
			if (request.getParameter("remove") != null)
				context.removeAttribute("k");
			// A context built with null request and response is expected to report null request,
			// response and session.
			WebContext empty = new ServletWebContext(getServletContext(), null, null);
			response.getWriter().print(context.getAttribute("k") + "|" + context.mapPath("~/a.txt") + "|"
				+ (context.getRequest() != null) + (context.getResponse() != null)
				+ (fresh && context.getSession() != null && request.getSession(false) != null) + "|"
				+ context.isAuthenticated() + " " + context.getUserName() + " " + context.getAuthType() + " "
				+ context.isUserInRole("admin") + " " + context.isUserInRole("other") + "|"
				+ empty.getRequest() + empty.getResponse() + empty.getSession());
		}
	}

	private static String get(int port, String query, String user) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + query).openConnection();
		if (user != null)
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes("UTF-8")));
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8"))
		{
			// The \A delimiter makes the whole response body a single token.
			return scanner.useDelimiter("\\A").next();
		}
	}

	@Test
	public void attributesPathsAndUserInJetty() throws Exception
	{
		// mapPath resolves ~/ against this resource base, so ~/a.txt is expected to become
		// target/a.txt as a canonical path.
		String base = new File("target").getCanonicalPath();
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
		handler.setResourceBase(base);
		handler.addServlet(new ServletHolder(new Probe()), "/*");
		UserStore users = new UserStore();
		users.addUser("ann", new Password("pw"), new String[] { "admin" });
		HashLoginService login = new HashLoginService("realm");
		login.setUserStore(users);
		ConstraintSecurityHandler security = (ConstraintSecurityHandler) handler.getSecurityHandler();
		security.setLoginService(login);
		security.setAuthenticator(new BasicAuthenticator());
		// Port 0 lets the system choose a free port, and the real one is read from the connector
		// once the server has started.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(handler);
		server.start();
		try
		{
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			String common = "|" + new File(base, "a.txt").getPath() + "|truetruetrue|";
			assertEquals("v" + common + "false null null false false|nullnullnull", get(port, "?set=v", null));
			// Base64 of ann:pw in the Authorization header yields an authenticated user ann with
			// type BASIC, in role admin but not other. The k set by the first request is still
			// visible.
			assertEquals("v" + common + "true ann BASIC true false|nullnullnull", get(port, "", "ann:pw"));
			assertEquals("null" + common + "false null null false false|nullnullnull", get(port, "?remove=1", null));
		}
		finally
		{
			server.stop();
		}
	}
}
