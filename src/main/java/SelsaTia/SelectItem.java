package SelsaTia;

/**
 * One GROUP BY entry of a query.
 */
class SelectItem
{
	String value;

	SelectItem(String value)
	{
		this.value = value;
	}
}
