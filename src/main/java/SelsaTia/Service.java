package SelsaTia;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

/**
 * The context an action runs in: a database connection the caller hands in, the input item, the
 * rows of each run kept under a result name, and the output items the action writes.
 */
public class Service
{
	private Connection connection;
	private RsbItem input;
	private HashMap results = new HashMap();
	private Vector output = new Vector();

	public Service(Connection connection, RsbItem input)
	{
		this.connection = connection;
		this.input = input;
	}

	RsbItem getInput()
	{
		return input;
	}

	/**
	 * Runs the operation, keeps its rows under a new result name and hands the action an item
	 * whose "result" is that name.
	 */
	void run(QueryOperation operation, RsbItem request, QueryActionBase action)
		throws ActionException
	{
		String resultName = "result" + (results.size() + 1);
		results.put(resultName, operation.execute(connection, request));
		RsbItem result = new RsbItem(false);
		result.setValue("result", resultName);
		action.onResult(result);
	}

	/** The rows kept under the result name, an RsbItem each. */
	Vector getResult(String resultName)
	{
		return (Vector) results.get(resultName);
	}

	/** The output items written, in order, an RsbItem each. */
	public Vector getOutput()
	{
		return output;
	}
}
