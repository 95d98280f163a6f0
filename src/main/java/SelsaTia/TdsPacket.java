package SelsaTia;

/**
 * A TDS packet: its header and payload.
 */
public class TdsPacket
{
	public final TdsPacketHeader header;
	public byte[] payload;

	public TdsPacket(TdsPacketHeader header)
	{
		this.header = header;
	}
}
