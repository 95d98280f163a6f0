/*
 * Runs a query action. The query text is rewritten so column aliases, select items and order items
 * refer to internal names, optional parameter values are attached, and a QueryOperation is run.
 * The result is then written under the name that onResult stored. prepareQuery records each alias
 * rewrite in columnAliases.
 */
package SelsaTia;

import java.util.ArrayList;

public class QueryExecutor extends QueryActionBase
	implements Describable, Executable
{
	private ParamFormatter formatter = new ParamFormatter("%s", "?", true, false, true, false, false, false);
	
	private String resultName;
	public String getInfo()
	{
		return "<rsb:info desc='Execute query'>" +
				"<input name='query' desc='The query we want to execute.' required='true'/>" +
				"<input name='tableName' desc='The Table Name.' />" +
				"<input name='ParameterValues' desc='The parameter values to use perpareSQL.' />" +
				"<output name=* desc='The query result.'/>" +
			   "</rsb:info>";
	}
	
	public void execute(Service service)
		throws ActionException
	{
		// Inputs are loaded first because prepareQuery and addParameters read them, and the
		// request must hold the query and its parameters before run is called.
		loadInputs(service);
		prepareQuery(service);
		addParameters();
		service.run(new QueryOperation(), request, this);
		writeResult(service, resultName, getTableName(service));
	}

	private void addParameters()
		throws ActionException
	{
		//ParameterValues=here is the list of values
		if (!StringUtil.isNullOrEmpty(inputs.getValue("ParameterValues")))
		{
			// The parameter values are passed on as one string, and nothing is set when that input
			// is null or empty.
			request.setValue("parameters", inputs.getValue("ParameterValues"));
		}
	}

	public void onResult(RsbItem result)
		throws ActionException
	{
		// A null result leaves resultName as it was.
		if (result != null)
			resultName = result.getValue("result");
	}
	
	private String formulaAlias(String columnName, int index)
	{
		// The index is zero-based, so one is added: column "Price" at index 2 gives "priceout3".
		return columnName.toLowerCase() + "out" + (index + 1);
	}
	
	public void prepareQuery(Service service)
		throws ActionException
	{
		// A null or empty query skips all rewriting and is stored in the request as it was read.
		String query = this.inputs.getValue("Query");
		if (!StringUtil.isNullOrEmpty(query))
		{
			QueryParser queryParser = QueryParser.parse(query);
			try
			{
				QueryModel queryModel = queryParser.model;
				ArrayList columns = queryModel .columns;
				ArrayList selectItems = queryModel .selectItems;
				ArrayList orderItems = queryModel .orderItems;
				// The parsed table name is replaced by the service's table name before the SQL is
				// rebuilt.
				queryParser .model .tableName = getTableName(service);
				// When parameter values are given, the text of every parameter in the model is set
				// to "@".
				if (!StringUtil.isNullOrEmpty(this.inputs.getValue("ParameterValues")))
				{
					ArrayList parameters = queryModel .getParameters();
					for (int i = 0; i < parameters .size(); i++)
					{
						 ((OrderItem) parameters.get(i)).text = "@";
					}
				}
				for (int i = 0; i < columns.size(); i++)
				{
					ColumnRef columnRef = (ColumnRef)columns .get(i);
					String asValue = columnRef .alias;
					String name = columnRef .name;
					String tableName = columnRef .tableName;
				// A formula column gets a generated alias, and the map stores generated alias to
				// original alias.
				if (columnRef .type == ColumnType.Formula)
				{
					columnRef .alias = formulaAlias(name, i);
					columnAliases.put(columnRef .alias,asValue);
				}
				else
				{
					String qualifiedAlias =  tableName + "."+ asValue ;
					if (!asValue .equals(name) || !qualifiedAlias .equals(name))
					{
				 	 // Only the part after the first dot is kept, so name "t.price" with alias
				 	 // "cost" stores price to cost and sets the column alias to "price".
				 	 int ind=  name .indexOf(".");
						if (ind >-1)
						{
							name = name.substring(ind + 1);
						}
						columnAliases.put(name,asValue);
						columnRef .alias = name;
					}
				}
				if (selectItems != null && selectItems .size() > 0)
				{
					for (int j = 0; j < selectItems .size(); j++)
					{
					SelectItem selectItem = (SelectItem) selectItems .get(j);	
					String value = selectItem .value;	
					// A select item equal to the column's original alias is renamed to the same
					// name the column now uses.
					if (!StringUtil.isNullOrEmpty(value) && value.equals(asValue))
					{
						
						if (columnRef .type == ColumnType.Formula)
						{
							selectItem .value = formulaAlias(name, i);	
						}
						else
						{
							selectItem .value = name  ;	
						}
					}
					}
				}
				if (orderItems != null && orderItems .size() > 0)
				{
					for(int j= 0 ; j < orderItems .size(); j++)
					{
					OrderItem orderItem = (OrderItem) orderItems.get(j);
					
					String orderName = orderItem.toString();
					// Order items are matched by their toString text against the original alias
					// and then take the column's new alias.
					if (orderName .equals(asValue ))
					{									
						orderItem .text=  columnRef .alias  ;	
					}  
					}
				}
				}
				// toSql rebuilds the text from the changed model, and an exception from the
				// rewrite or toSql is rethrown as an ActionException for "Query".
				query = queryParser .toSql(formatter);
			}
			catch (Exception e)
			{
				throw new ActionException("Query", ExceptionText.describe(e));
			}
		}
		// The request receives a query value in every case, either rewritten or as read.
		request.setValue("query", query);
	}
}
