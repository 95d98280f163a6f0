package SelsaTia;

/**
 * The proxy a ProtocolClient sends its requests through.
 */
class ProxySettings
{
	final String server;
	final int port;
	final String user;
	final String password;

	public ProxySettings(String server, int port, String user, String password)
	{
		this.server = server;
		this.port = port;
		this.user = user;
		this.password = password;
	}
}
