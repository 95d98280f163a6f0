package SelsaTia;

import java.util.Vector;

/**
 * The caller's settings for a ProtocolFetcher: its proxy, a cancel, and the
 * record of the URLs fetched while recording.
 */
class RequestConfig
{
	private boolean proxyEnabled = false;
	private String proxyServer = null;
	private int proxyPort = 0;
	private String proxyUser = null;
	private String proxyPassword = null;
	private volatile boolean cancelled = false;
	private Vector<String[]> fetchedUrls = new Vector<String[]>();

	public boolean isProxyEnabled()
	{
		return proxyEnabled;
	}

	public void setProxyEnabled(boolean value)
	{
		proxyEnabled = value;
	}

	public String getProxyServer()
	{
		return proxyServer;
	}

	public void setProxyServer(String value)
	{
		proxyServer = value;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	public void setProxyPort(int value)
	{
		proxyPort = value;
	}

	public String getProxyUser()
	{
		return proxyUser;
	}

	public void setProxyUser(String value)
	{
		proxyUser = value;
	}

	public String getProxyPassword()
	{
		return proxyPassword;
	}

	public void setProxyPassword(String value)
	{
		proxyPassword = value;
	}

	/** Asks the work under way to stop: checkCancel throws from now on. */
	public void cancel()
	{
		cancelled = true;
	}

	public void checkCancel()
		throws ComponentException
	{
		if (cancelled)
			throw new ComponentException("Cancelled");
	}

	public void addFetchedUrl(String path, String uri)
	{
		fetchedUrls.add(new String[] { path, uri });
	}

	/** The recorded pairs of URL and request URI, in the order fetched. */
	public Vector<String[]> getFetchedUrls()
	{
		return fetchedUrls;
	}
}
