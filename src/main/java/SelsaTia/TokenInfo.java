/*
 * Public fields only, with no behaviour; headers takes a TypeInfo, which holds the request's
 * ALL_HEADERS.
 */
package SelsaTia;

/**
 * A transaction manager request.
 */
public class TokenInfo
{
	public TypeInfo headers;
	public short requestType;
	public byte[] payload;
	public byte isolationLevel;
	public byte[] transactionName;
	public byte flags;
}
