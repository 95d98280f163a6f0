/*
 * Holds PRELOGIN option values; connectionId, activityId and nonce start as 16-, 20- and 32-byte
 * arrays.
 */
package SelsaTia;

/**
 * The options of a PRELOGIN message.
 */
public class ServerInfo
{
	public int version;
	public short subBuild;
	public byte encryption;
	public String instanceName;
	public int threadId;
	public byte mars;
	public byte[] connectionId = new byte[16];
	public byte[] activityId = new byte[20];
	public byte fedAuthRequired;
	public byte[] nonce = new byte[32];
}
