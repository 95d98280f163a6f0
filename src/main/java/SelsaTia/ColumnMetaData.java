package SelsaTia;

/**
 * A column's or parameter's TDS type: its data type, length, precision, scale and collation.
 */
public class ColumnMetaData
{
	public byte dataType;
	public long length;
	public short precision;
	public short scale;
	public SortOrder collation;
}
