package SelsaTia;

import java.util.ArrayList;

/**
 * A query as QueryParser reads it: SELECT columns FROM tableName [tableAlias] [WHERE where]
 * [GROUP BY selectItems] [ORDER BY orderItems].
 */
class QueryModel
{
	/** A ColumnRef per select-list entry. */
	ArrayList columns = new ArrayList();
	/** A SelectItem per GROUP BY entry. */
	ArrayList selectItems = new ArrayList();
	/** An OrderItem per ORDER BY entry. */
	ArrayList orderItems = new ArrayList();
	String tableName;
	/** Null when the query gives none. */
	String tableAlias;
	/** The WHERE as written, in pieces: Strings of text, and an OrderItem per parameter; empty when none. */
	ArrayList where = new ArrayList();

	/** The parameter placeholders of the WHERE ("?", "@name" or ":name"), in order. */
	ArrayList getParameters()
	{
		ArrayList parameters = new ArrayList();
		for (int i = 0; i < where.size(); i++)
		{
			if (where.get(i) instanceof OrderItem)
				parameters.add(where.get(i));
		}
		return parameters;
	}
}
