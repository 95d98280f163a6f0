package SelsaTia;

/**
 * One ORDER BY entry of a query, or one parameter placeholder of its WHERE.
 */
class OrderItem
{
	String text;
	/** " ASC", " DESC" as written, or "". */
	String direction;

	OrderItem(String text, String direction)
	{
		this.text = text;
		this.direction = direction;
	}

	public String toString()
	{
		return text;
	}
}
