package SelsaTia;

/**
 * The columns of a COLMETADATA token.
 */
public class TableInfo
{
	public ColumnInfo[] columns;
}
