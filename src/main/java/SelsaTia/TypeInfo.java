package SelsaTia;

/**
 * The ALL_HEADERS that start a request: the total length and the first header.
 */
public class TypeInfo
{
	public long totalLength;
	public long headerLength;
	public int headerType;
	public long transactionDescriptor;
	public long outstandingRequests;
	public byte[] data;
}
