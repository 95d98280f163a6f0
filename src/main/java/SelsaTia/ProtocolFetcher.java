package SelsaTia;

/**
 * ProtocolFetcher extends ProtocolClient to fetch a URL. It can optionally
 * record the paths of the GET requests it sends.
 */
class ProtocolFetcher
	extends ProtocolClient
{
	/**
	 * The request configuration used by this fetcher.
	 */
	private RequestConfig config = null;
	
	/**
	 * Whether URL recording is enabled.
	 */
	private boolean recording = false;

	/**
	 * Creates a new ProtocolFetcher for the specified remote machine.
	 * 
	 * @param config The request configuration
	 * @param machine The remote machine
	 */
	public ProtocolFetcher(RequestConfig config, Object machine)
	{
		// Keep-alive is requested here, but onStatus asks for a close after every response.
		super(config, machine);
		this.config = config;
		setKeepAlive(true);
		setMaxPacketSize(65536);
	}
	
	/**
	 * Sets whether to record fetched URLs.
	 * 
	 * @param value true to enable recording, false to disable
	 */
	public void setRecording(boolean value)
	{
		recording = value;
	}
	
	/**
	 * Returns whether recording is enabled.
	 * 
	 * @return true if recording is enabled
	 */
	public boolean getRecording()
	{
		return recording;
	}
	
	/**
	 * Fetches a document from the given URL.
	 * 
	 * @param url The URL to fetch, or empty string if already set
	 * @param timeout The timeout
	 * @throws ComponentException If the fetch fails
	 */
	public void fetch(String url, int timeout)
		throws ComponentException
	{
		// Settles any earlier request and turns recording off first. To record this fetch, call
		// setRecording(true) after fetch returns.
		drainResponses();
		resetHeaders();
		setTimeout(timeout);
		
		// An empty url keeps the URL already set on the client.
		if (!TextUtil.isEmpty(url))
			setUrl(url);

		setAcceptData(true);
		setActive(true);
		setConnected(true);
		// Proxy settings come from config on every fetch, so a config change applies to the next
		// call.
		if (config.isProxyEnabled())
		{
			setProxy(new ProxySettings(config.getProxyServer(), config.getProxyPort(), config.getProxyUser(), config.getProxyPassword()));
			setProxyAuthScheme(0);
		}
		else
		{
			setProxy(null);
			setProxyAuthScheme(3);
		}
	}
	
	/**
	 * Stops recording and waits until the client is idle, calling checkCancel()
	 * while waiting.
	 * 
	 * @throws ComponentException If an error occurs
	 */
	public void drainResponses()
		throws ComponentException
	{
		// Turns recording off before waiting, so requests sent while draining are not recorded.
		recording = false;
		setConnected(false);
		disconnect(false, false);
		// Polls until idle. checkCancel lets config end the wait by throwing.
		while (true)
		{
			if (isIdle())
				break;
			config.checkCancel();
			doEvents(20);
		}
		setActive(false);
	}

	/**
	 * Called with the data of a sent request. If recording is enabled,
	 * records the URI of GET requests.
	 * 
	 * @param path The request path
	 * @param data The request data
	 * @param hasData Whether request has a body
	 */
	@Override
	protected void onRequestSent(String path, byte[] data, boolean hasData)
	{
		// data must not be null. Only GET requests are recorded.
		if (recording && (data.length > 0))
		{
			String request = TextUtil.fromBytes(data);
			if (request.startsWith("GET "))
			{
				// Keeps the text between "GET " and the next space. For "GET /a/b HTTP/1.1" this
				// is "/a/b".
				String uri = request.substring(4, request.indexOf(" ", 4));
				config.addFetchedUrl(path, uri);
			}
		}
	}

	/**
	 * Returns true.
	 * 
	 * @return true
	 */
	@Override
	protected boolean isAsync()
	{
		return true;
	}

	/**
	 * Sets the flag to true for any status code.
	 * 
	 * @param path The request path
	 * @param statusCode The HTTP status code
	 * @param connClose The flag to set
	 */
	@Override
	protected void onStatus(String path, int statusCode, boolean[] connClose)
	{
		// Requests a close for every status code.
		connClose[0] = true;
	}
}
