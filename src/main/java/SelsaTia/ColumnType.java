package SelsaTia;

/**
 * A select-list entry is a plain column or a formula.
 */
enum ColumnType
{
	Column,
	Formula
}
