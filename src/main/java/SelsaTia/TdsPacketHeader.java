package SelsaTia;

/**
 * The 8-byte header of a TDS packet.
 */
public class TdsPacketHeader
{
	public short type;
	public short status;
	public int length;
	public int spid;
	public short packetId;
	public byte window;
}
