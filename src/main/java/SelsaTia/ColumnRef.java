package SelsaTia;

/**
 * One entry of a query's select list.
 */
class ColumnRef
{
	/** The column as written ("t.name"), or a formula's function or first word ("SUM"). */
	String name;
	/** The column's qualifier, or "". */
	String tableName;
	/** As given; a plain column without one gets its own name without the qualifier. */
	String alias;
	ColumnType type;
	/** The entry as written, without its alias. */
	String expression;
}
