package SelsaTia;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Runs a request's "query" as a prepared statement, its "parameters" (comma-separated, in order)
 * bound to the statement's markers.
 */
class QueryOperation
{
	/** The rows, an RsbItem each that maps every column label to the value's text. */
	Vector execute(Connection connection, RsbItem request)
		throws ActionException
	{
		try (PreparedStatement statement = connection.prepareStatement(request.getValue("query")))
		{
			String parameters = request.getValue("parameters");
			if (!StringUtil.isNullOrEmpty(parameters))
			{
				String[] values = parameters.split(",", -1);
				for (int i = 0; i < values.length; i++)
					statement.setString(i + 1, values[i]);
			}
			ResultSet rows = statement.executeQuery();
			ResultSetMetaData columns = rows.getMetaData();
			Vector result = new Vector();
			while (rows.next())
			{
				RsbItem row = new RsbItem(false);
				for (int i = 1; i <= columns.getColumnCount(); i++)
					row.setValue(columns.getColumnLabel(i), rows.getString(i));
				result.add(row);
			}
			return result;
		}
		catch (SQLException e)
		{
			throw new ActionException("query", ExceptionText.describe(e));
		}
	}
}
