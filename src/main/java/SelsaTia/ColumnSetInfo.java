package SelsaTia;

/**
 * A SQL batch: its headers and statement text.
 */
public class ColumnSetInfo
{
	public TypeInfo headers;
	public String text;
}
