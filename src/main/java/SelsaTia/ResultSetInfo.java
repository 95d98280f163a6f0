package SelsaTia;

/**
 * An RPC request: the procedure by name or id, its option flags and parameters.
 */
public class ResultSetInfo
{
	public TypeInfo headers;
	public short procId;
	public String procName;
	public short optionFlags;
	public RowColumn[] parameters;
}
