package SelsaTia;

/**
 * How QueryParser.toSql writes a query: the format of the table name and the marker of a
 * positional parameter. The six flags are kept as given; toSql needs none of them.
 */
class ParamFormatter
{
	String identifierFormat;
	String parameterMarker;
	private boolean[] flags;

	ParamFormatter(String identifierFormat, String parameterMarker, boolean flag1, boolean flag2, boolean flag3,
		boolean flag4, boolean flag5, boolean flag6)
	{
		this.identifierFormat = identifierFormat;
		this.parameterMarker = parameterMarker;
		flags = new boolean[] { flag1, flag2, flag3, flag4, flag5, flag6 };
	}
}
