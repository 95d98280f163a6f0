/*
 * Drives a ProtocolFetcher against a local ServerSocket, acting as the server by hand: it reads
 * the request headers, writes a raw response, then steps the fetcher with doEvents until it is
 * idle. The tests check the request line and proxy headers, recording into the shared
 * RequestConfig, and that a refused connection, a connection that is never answered, and a cancel
 * each end in ComponentException.
 */
package SelsaTia;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class ProtocolFetcherTest
{
	/**
	 * Although the response asks for keep-alive, serve checks that the fetcher closes the
	 * connection.
	 */
	private static final String OK = "HTTP/1.1 200 OK\r\nConnection: keep-alive\r\n";
	private RequestConfig config = new RequestConfig();
	/**
	 * Built on the shared config, so config changes made later in a test change how the fetcher
	 * sends.
	 */
	private ProtocolFetcher fetcher = new ProtocolFetcher(config, "");

	private static ServerSocket listen() throws Exception
	{
		// Port 0 picks a free port; the backlog lets the fetcher connect before accept is called.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// accept gives up after 5 s instead of blocking the test.
		server.setSoTimeout(5000);
		return server;
	}

	// Lets the fetcher send its request, answers it, runs the fetcher until idle, checks that it
	// closed the connection, and returns the request as the server saw it.
	private String serve(ServerSocket server, String response) throws Exception
	{
		// One round of events before accept lets the fetcher open the connection and send its
		// request.
		fetcher.doEvents(20);
		Socket socket = server.accept();
		socket.setSoTimeout(5000);
		InputStream in = socket.getInputStream();
		StringBuilder request = new StringBuilder();
		// Reads one byte at a time until the blank line that ends the headers; a GET sends nothing
		// after it.
		for (int b = 0; request.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0; )
			request.append((char) b);
		socket.getOutputStream().write(response.getBytes("US-ASCII"));
		// Ending the server's output marks the end of a body sent without a length.
		socket.shutdownOutput();
		while (!fetcher.isIdle())
			fetcher.doEvents(20);
		// Reading -1 shows that the fetcher closed its side.
		assertEquals(-1, in.read());
		socket.close();
		return request.toString();
	}

	private static void assertRunFails(ProtocolFetcher fetcher) throws Exception
	{
		try
		{
			while (!fetcher.isIdle())
				fetcher.doEvents(20);
			fail();
		}
		catch (ComponentException expected)
		{
		}
		// Even after failing, the fetcher is left idle and ready for another fetch.
		assertTrue(fetcher.isIdle());
	}

	@Test(timeout = 20000)
	public void fetchRecordsTheGetRequest() throws Exception
	{
		ServerSocket server = listen();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/a/b?x=1";
		fetcher.fetch(url, 5);
		// Switched on after fetch but before any events, and the request is still recorded.
		fetcher.setRecording(true);
		assertTrue(serve(server, OK + "Content-Length: 2\r\n\r\nok").startsWith("GET /a/b?x=1 HTTP/1.1\r\n"));
		assertEquals(1, config.getFetchedUrls().size());
		assertArrayEquals(new String[] { url, "/a/b?x=1" }, config.getFetchedUrls().get(0));

		// "" keeps the URL; recording is left off
		fetcher.fetch("", 5);
		// One 2-byte chunk, then the zero-length chunk that ends the body.
		String chunked = "Transfer-Encoding: chunked\r\n\r\n2\r\nok\r\n0\r\n\r\n";
		assertTrue(serve(server, OK + chunked).startsWith("GET /a/b?x=1 HTTP/1.1\r\n"));
		// Still 1, so the earlier setRecording(true) did not carry over to this fetch.
		assertEquals(1, config.getFetchedUrls().size());

		// An empty path goes out as "/"
		url = "http://127.0.0.1:" + server.getLocalPort() + "?lang=en";
		fetcher.fetch(url, 5);
		fetcher.setRecording(true);
		assertTrue(serve(server, OK + "Content-Length: 0\r\n\r\n").startsWith("GET /?lang=en HTTP/1.1\r\n"));
		// At index 1 because the chunked fetch recorded nothing.
		assertArrayEquals(new String[] { url, "/?lang=en" }, config.getFetchedUrls().get(1));
	}

	@Test(timeout = 20000)
	public void proxyFollowsTheConfig() throws Exception
	{
		ServerSocket server = listen();
		config.setProxyEnabled(true);
		config.setProxyServer("127.0.0.1");
		config.setProxyPort(server.getLocalPort());
		config.setProxyUser("user");
		config.setProxyPassword("secret");
		// Port 1 is never contacted; the connection goes to the proxy port.
		fetcher.fetch("http://127.0.0.1:1/p", 5);
		// With no length or chunking, the body runs until the server closes.
		String request = serve(server, OK + "\r\nbody to the end");
		// Through a proxy, the request line carries the absolute URL.
		assertTrue(request.startsWith("GET http://127.0.0.1:1/p HTTP/1.1\r\n"));
		// "user:secret" in Base64
		assertTrue(request.contains("\r\nProxy-Authorization: Basic dXNlcjpzZWNyZXQ=\r\n"));

		// No password is an empty one; the fragment is not sent
		config.setProxyUser("scout");
		config.setProxyPassword(null);
		fetcher.fetch("http://127.0.0.1:1/docs/intro.html#part-2", 5);
		request = serve(server, OK + "Content-Length: 0\r\n\r\n");
		assertTrue(request.startsWith("GET http://127.0.0.1:1/docs/intro.html HTTP/1.1\r\n"));
		// A null password still produces Basic credentials.
		assertTrue(request.contains("\r\nProxy-Authorization: Basic c2NvdXQ6\r\n"));

		config.setProxyEnabled(false);
		fetcher.fetch("http://127.0.0.1:" + server.getLocalPort() + "/p", 5);
		request = serve(server, OK + "Content-Length: 0\r\n\r\n");
		// Without the proxy, the request line carries only the path, and no proxy header is sent.
		assertTrue(request.startsWith("GET /p HTTP/1.1\r\n"));
		assertFalse(request.contains("Proxy-Authorization"));
	}

	@Test(timeout = 20000)
	public void cancelAndFailuresEndInComponentException() throws Exception
	{
		ServerSocket closed = listen();
		// Closing the listener frees the port, so the connection is refused.
		closed.close();
		long start = System.currentTimeMillis();
		fetcher.fetch("http://127.0.0.1:" + closed.getLocalPort() + "/", 5);
		assertRunFails(fetcher);
		// The failure arrives well within 5 s, so a refused connection is not waited out.
		assertTrue(System.currentTimeMillis() - start < 5000);

		// Connects, but is never answered
		ServerSocket silent = listen();
		String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		// The listener's backlog accepts the connection, but nothing ever answers it; with 1 as
		// the second argument, the fetch ends in ComponentException.
		fetcher.fetch(url, 1);
		assertRunFails(fetcher);

		fetcher.fetch(url, 5);
		fetcher.doEvents(20);
		config.cancel();
		try
		{
			// After cancel, draining the responses throws instead of waiting for a reply.
			fetcher.drainResponses();
			fail();
		}
		catch (ComponentException expected)
		{
		}
	}
}
