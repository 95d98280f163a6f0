package SelsaTia;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

/**
 * An HTTP client on a plain socket. Once it is both active and connected, one
 * GET of its URL is pending; doEvents does the work a step at a time, or
 * setConnected(true) does it all at once when isAsync() is false.
 */
class ProtocolClient
{
	// Where the request stands.
	private static final int IDLE = 0;
	private static final int PENDING = 1;
	private static final int STATUS_LINE = 2;
	private static final int HEADER_LINES = 3;
	private static final int BODY = 4;
	private static final int CHUNK_SIZE = 5;
	private static final int CHUNK_END = 6;
	private static final int TRAILER_LINES = 7;

	private String url;
	private int timeout = 0;
	private boolean keepAlive = false;
	private int maxPacketSize = 8192;
	private boolean acceptData = true;
	private ProxySettings proxy = null;
	private int proxyAuthScheme = 0;
	private boolean active = false;
	private boolean connected = false;

	private int state = IDLE;
	private Socket socket = null;
	private String endpoint = null;
	private InputStream in = null;
	private byte[] packet = null;
	private StringBuilder line = new StringBuilder();
	private long lastRead = 0;

	// What the last response left: its status and headers (names in lower case).
	private int statusCode = 0;
	private HashMap<String, String> headers = new HashMap<String, String>();
	private boolean chunked = false;
	// Bytes left of the body or chunk; -1 when the body runs to the end of the connection.
	private long bodyLeft = 0;
	private boolean closeAfter = false;

	public ProtocolClient(RequestConfig config, Object machine)
	{
		// The config is the subclass's; the client itself reads nothing from it.
		url = machine == null ? null : machine.toString();
	}

	public void setUrl(String value)
	{
		url = value;
	}

	/** Seconds to wait for a connection or for data; 0 waits without end. */
	public void setTimeout(int seconds)
	{
		timeout = seconds;
	}

	public void setKeepAlive(boolean value)
	{
		keepAlive = value;
	}

	public void setMaxPacketSize(int value)
	{
		maxPacketSize = value;
	}

	/** false: the body of a response is not read, and the connection is closed after its headers. */
	public void setAcceptData(boolean value)
	{
		acceptData = value;
	}

	public void resetHeaders()
	{
		statusCode = 0;
		headers.clear();
	}

	public void setProxy(ProxySettings value)
	{
		proxy = value;
	}

	/** 0: Basic, with the proxy's user and password; 3: none. */
	public void setProxyAuthScheme(int value)
	{
		proxyAuthScheme = value;
	}

	public void setActive(boolean value)
		throws ComponentException
	{
		active = value;
		request();
	}

	public void setConnected(boolean value)
		throws ComponentException
	{
		connected = value;
		if (!value)
			closeSocket();
		request();
	}

	/** Closes the socket at once. No caller asks for a graceful close or a wait, so both flags are unused. */
	public void disconnect(boolean graceful, boolean wait)
	{
		closeSocket();
	}

	public boolean isIdle()
	{
		return state == IDLE;
	}

	/**
	 * Does the pending work: connects, sends the request and reads the
	 * response, waiting up to the given time for data.
	 * 
	 * @throws ComponentException If the connection fails or times out; the request ends
	 */
	public void doEvents(int milliseconds)
		throws ComponentException
	{
		long until = System.currentTimeMillis() + milliseconds;
		if (state == IDLE)
		{
			try
			{
				Thread.sleep(milliseconds);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return;
		}
		try
		{
			if (state == PENDING)
				send();
			while (state != IDLE)
			{
				long now = System.currentTimeMillis();
				if (timeout > 0 && now - lastRead >= timeout * 1000L)
					throw new SocketTimeoutException("Timed out");
				if (now >= until)
					return;
				socket.setSoTimeout((int) (until - now));
				try
				{
					step();
				}
				catch (SocketTimeoutException e)
				{
					// Nothing came in this time; the checks above decide whether to wait on.
				}
			}
		}
		catch (IOException | NumberFormatException e)
		{
			state = IDLE;
			closeSocket();
			throw new ComponentException(url + ": " + ExceptionText.describe(e));
		}
	}

	protected void onRequestSent(String path, byte[] data, boolean hasData)
	{
	}

	/** Called once the status and headers are in; connClose[0] set to true closes the connection after the response. */
	protected void onStatus(String path, int statusCode, boolean[] connClose)
	{
	}

	protected boolean isAsync()
	{
		return false;
	}

	// Makes one GET pending once active, connected and given a URL; does it at once when not async.
	private void request()
		throws ComponentException
	{
		if (active && connected && !TextUtil.isEmpty(url) && state == IDLE)
		{
			state = PENDING;
			while (!isAsync() && !isIdle())
				doEvents(100);
		}
	}

	// Closes the socket. A request it cuts off is pending again, to be sent on a new connection.
	private void closeSocket()
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// Closing anyway.
			}
			socket = null;
		}
		if (state != IDLE)
			state = PENDING;
	}

	private void send()
		throws IOException
	{
		URL target = new URL(url);
		String host = proxy != null ? proxy.server : target.getHost();
		int port = proxy != null ? proxy.port : (target.getPort() < 0 ? target.getDefaultPort() : target.getPort());
		if (socket != null && !(host + ":" + port).equals(endpoint))
			closeSocket();
		if (socket == null)
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout * 1000);
			endpoint = host + ":" + port;
			in = new BufferedInputStream(socket.getInputStream(), maxPacketSize);
			packet = new byte[maxPacketSize];
		}
		// A proxy is given the absolute URL.
		String path = (target.getPath().length() == 0 ? "/" : "") + target.getFile();
		StringBuilder request = new StringBuilder("GET ");
		request.append(proxy != null ? url.split("#")[0] : path).append(" HTTP/1.1\r\nHost: ").append(target.getHost());
		if (target.getPort() >= 0)
			request.append(':').append(target.getPort());
		request.append("\r\nConnection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
		if (proxy != null && proxyAuthScheme == 0 && !TextUtil.isEmpty(proxy.user))
		{
			byte[] credentials = (proxy.user + ":" + (proxy.password == null ? "" : proxy.password)).getBytes(StandardCharsets.ISO_8859_1);
			request.append("Proxy-Authorization: Basic ").append(Base64.getEncoder().encodeToString(credentials)).append("\r\n");
		}
		byte[] data = request.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII);
		socket.getOutputStream().write(data);
		state = STATUS_LINE;
		line.setLength(0);
		lastRead = System.currentTimeMillis();
		onRequestSent(url, data, false);
	}

	// Reads one line, or one packet of the body, and moves the request on.
	private void step()
		throws IOException
	{
		if (state == BODY)
		{
			readBody();
			return;
		}
		String text = readLine();
		lastRead = System.currentTimeMillis();
		if (state == STATUS_LINE)
		{
			// "HTTP/1.1 200 OK": the code is the second word.
			statusCode = Integer.parseInt(text.substring(text.indexOf(' ') + 1).split(" ")[0]);
			headers.clear();
			state = HEADER_LINES;
		}
		else if (state == HEADER_LINES && text.length() > 0)
		{
			int colon = text.indexOf(':');
			if (colon > 0)
				headers.put(text.substring(0, colon).trim().toLowerCase(), text.substring(colon + 1).trim());
		}
		else if (state == HEADER_LINES)
			startBody();
		else if (state == CHUNK_SIZE)
		{
			// The size is in hex, and may be followed by ";extension".
			int end = text.indexOf(';');
			bodyLeft = Long.parseLong((end < 0 ? text : text.substring(0, end)).trim(), 16);
			state = bodyLeft == 0 ? TRAILER_LINES : BODY;
		}
		else if (state == CHUNK_END)
			state = CHUNK_SIZE;
		else if (text.length() == 0)
			finish();
	}

	// The status and headers are in: tells onStatus, then sets how the body ends.
	private void startBody()
	{
		boolean[] connClose = { !keepAlive || "close".equalsIgnoreCase(headers.get("connection")) };
		onStatus(url, statusCode, connClose);
		closeAfter = connClose[0];
		String encoding = headers.get("transfer-encoding");
		String length = headers.get("content-length");
		chunked = encoding != null && encoding.toLowerCase().contains("chunked");
		if (!acceptData)
		{
			state = IDLE;
			closeSocket();
		}
		else if (chunked)
			state = CHUNK_SIZE;
		else
		{
			// 204 and 304 have no body.
			bodyLeft = statusCode == 204 || statusCode == 304 ? 0 : length != null ? Long.parseLong(length) : -1;
			state = BODY;
		}
	}

	// Reads a packet of the body or chunk; the data itself is not kept.
	private void readBody()
		throws IOException
	{
		int count = bodyLeft < 0 ? packet.length : (int) Math.min(packet.length, bodyLeft);
		int read = in.read(packet, 0, count);
		lastRead = System.currentTimeMillis();
		if (read < 0)
		{
			// Only a body without a length may end with the connection.
			if (bodyLeft >= 0)
				throw new EOFException("Connection closed before the end of the response");
			closeAfter = true;
			finish();
		}
		else if (bodyLeft >= 0)
		{
			bodyLeft -= read;
			if (bodyLeft == 0 && chunked)
				state = CHUNK_END;
			else if (bodyLeft == 0)
				finish();
		}
	}

	// Reads up to the next line feed; bytes read before a time-out stay for the next call.
	private String readLine()
		throws IOException
	{
		while (true)
		{
			int b = in.read();
			if (b < 0)
				throw new EOFException("Connection closed before the end of the response");
			if (b == '\n')
				break;
			if (b != '\r')
				line.append((char) b);
		}
		String text = line.toString();
		line.setLength(0);
		return text;
	}

	private void finish()
	{
		state = IDLE;
		if (closeAfter)
			closeSocket();
	}
}
