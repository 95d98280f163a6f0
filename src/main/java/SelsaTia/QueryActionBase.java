package SelsaTia;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * An action that runs a query: it loads its inputs, sends a request and writes the rows of the
 * result as output items.
 */
abstract class QueryActionBase
{
	protected RsbItem inputs = new RsbItem(false);
	protected RsbItem request = new RsbItem(false);
	/** Maps each alias the database echoes to the alias the query gave. */
	protected HashMap columnAliases = new HashMap();

	protected void loadInputs(Service service)
	{
		RsbItem input = service.getInput();
		Iterator names = input.getAttributes().keySet().iterator();
		while (names.hasNext())
		{
			String name = (String) names.next();
			inputs.setValue(name, input.getValue(name));
		}
	}

	/** The tableName input; when that is empty, the table the query names. */
	protected String getTableName(Service service)
		throws ActionException
	{
		String tableName = inputs.getValue("tableName");
		if (StringUtil.isNullOrEmpty(tableName))
			tableName = QueryParser.parse(inputs.getValue("query")).model.tableName;
		return tableName;
	}

	/**
	 * Writes an output item per row of the named result: each column under the alias the query
	 * gave (the database's name when it gave none), prefixed by the table, which is the item's parent.
	 */
	protected void writeResult(Service service, String resultName, String tableName)
	{
		Vector rows = service.getResult(resultName);
		for (int i = 0; i < rows.size(); i++)
		{
			RsbItem row = (RsbItem) rows.get(i);
			RsbItem item = new RsbItem(true);
			item.getParents().add(tableName);
			Iterator names = columnAliases.keySet().iterator();
			while (names.hasNext())
			{
				String name = (String) names.next();
				String alias = (String) columnAliases.get(name);
				// The row's names are the database's, in whatever case; getValue matches any.
				item.setValue(tableName + ":" + (alias != null ? alias : name), row.getValue(name));
			}
			service.getOutput().add(item);
		}
	}

	public abstract void onResult(RsbItem result)
		throws ActionException;
}
