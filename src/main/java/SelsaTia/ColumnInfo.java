/*
 * Plain holder of a column's descriptive strings, its user type and flags, and its TDS type
 * metadata; nothing here checks them.
 */
package SelsaTia;

/**
 * A column's description.
 */
public class ColumnInfo
{
    public String name;
    public String dataType;
    public String description;
    public String isKey;
    public String alias;
    public String columnSize;
    public String value;
    public String isReadOnly;
    public long userType;
    public short flags;
    public ColumnMetaData metaData;
}
