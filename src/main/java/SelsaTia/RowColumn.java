package SelsaTia;

/**
 * A parameter of an RPC request.
 */
public class RowColumn
{
	public String name;
	public byte statusFlags;
	public ColumnMetaData metaData;
	public Object value;
}
