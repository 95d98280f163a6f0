/*
 * Plain holder of a login record; nothing here encodes or checks it. The string fields and sspi
 * start null, while clientLcid and clientId start as zero-filled arrays of 4 and 6 bytes, so a
 * caller fills those arrays in place or replaces them.
 */
package SelsaTia;

/**
 * A LOGIN7 record: the client, the login and the database asked for.
 */
public class DatabaseInfo
{
	public long length;
	public long tdsVersion;
	public long packetSize;
	public long clientProgVersion;
	public long clientPid;
	public long connectionId;
	public byte optionFlags1;
	public byte optionFlags2;
	public byte typeFlags;
	public byte optionFlags3;
	public int clientTimeZone;
	public byte[] clientLcid = new byte[4];
	public String hostName;
	public String userName;
	public String password;
	public String appName;
	public String serverName;
	public String clientInterfaceName;
	public String language;
	public String database;
	public byte[] clientId = new byte[6];
	public byte[] sspi;
	public String attachDbFile;
	public String changePassword;
	public long sspiLongLength;
}
