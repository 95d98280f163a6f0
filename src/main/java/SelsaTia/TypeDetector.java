package SelsaTia;

import java.util.Hashtable;

/**
 * The TypeDetector class keeps one ColumnTypeInfo per column and uses it to
 * detect and cache the data type of the values seen in that column.
 */
public class TypeDetector {
	public static final String TYPE_STRING = "string";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_DOUBLE = "double";
	public static final String TYPE_DATETIME = "datetime";
	public static final String TYPE_CURRENCY = "currency";
	public static final String TYPE_UNKNOWN = "unknown";

	/**
	 * One ColumnTypeInfo per field name. Hashtable rejects a null key, so field must not be null.
	 */
	private Hashtable<String, ColumnTypeInfo> typeCache;
	private String format = "";
	private String[] patterns = new String[0];
	
	private boolean detectString = true;
	private boolean detectBoolean = true;
	private boolean detectInteger = true;
	private boolean detectDouble = true;
	private boolean detectDateTime = true;
	
	/**
	 * Creates a new TypeDetector with all type detection enabled.
	 */
	public TypeDetector() {
		this(true, true, true, true, true);
	}
	
	/**
	 * Creates a new TypeDetector with configurable type detection.
	 * 
	 * @param detectString Enable string type detection
	 * @param detectBoolean Enable boolean type detection
	 * @param detectInteger Enable integer type detection
	 * @param detectDouble Enable double type detection
	 * @param detectDateTime Enable datetime type detection
	 */
	public TypeDetector(boolean detectString, boolean detectBoolean, boolean detectInteger, 
	                    boolean detectDouble, boolean detectDateTime) {
		this.typeCache = new Hashtable<String, ColumnTypeInfo>();
		this.detectString = detectString;
		this.detectBoolean = detectBoolean;
		this.detectInteger = detectInteger;
		this.detectDouble = detectDouble;
		this.detectDateTime = detectDateTime;
	}
	
	/**
	 * Sets the format passed to the type information of new columns.
	 * 
	 * @param format The format string
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	
	/**
	 * Sets the patterns passed to the type information of new columns.
	 * 
	 * @param patterns Array of pattern strings
	 */
	public void setPatterns(String[] patterns) {
		this.patterns = patterns;
	}
	
	/**
	 * Gets the internal type cache.
	 * 
	 * @return The Hashtable of cached column type information
	 */
	public Hashtable<String, ColumnTypeInfo> getTypeCache() {
		// Returns the live table, not a copy. Changes to it change what this detector reports.
		return this.typeCache;
	}
	
	/**
	 * Checks if type information exists for a field.
	 * 
	 * @param field The field name
	 * @return true if type is cached, false otherwise
	 */
	public boolean hasType(String field) {
		return this.typeCache.containsKey(field);
	}
	
	/**
	 * Gets the cached type for a field.
	 * 
	 * @param field The field name
	 * @return The type string, or "unknown" if not cached
	 */
	public String getType(String field) {
		if (this.typeCache.containsKey(field)) {
			return this.typeCache.get(field).getType();
		}
		return TYPE_UNKNOWN;
	}
	
	/**
	 * Detects and returns the type of a field value.
	 * If the field is already cached, its cached type information is used. Otherwise
	 * new type information is created, used and cached.
	 * 
	 * @param field The field name
	 * @param value The field value
	 * @return The detected type
	 */
	public String detectType(String field,String value) {
		// An already seen field keeps the ColumnTypeInfo it was created with. Later setFormat,
		// setPatterns or flag changes reach only fields seen after them.
		if (this .typeCache.containsKey(field))
		{
			 return typeCache .get(field).detect(value);
		}
		else
		{
			ColumnTypeInfo columnTypeInfo = new ColumnTypeInfo(field,this.detectString,this.detectBoolean,this.detectInteger,this.detectDouble,this.detectDateTime);
			// An empty format and an empty pattern array are skipped, so the new ColumnTypeInfo
			// keeps its own defaults.
			if (!StringUtil.isNullOrEmpty(format))
			{
				columnTypeInfo.setFormat(format);	
			}
			if (this.patterns.length > 0)
			{
				columnTypeInfo.setPatterns(patterns);	
			}
		    // Detects before caching. If detect throws, the field stays uncached and the next call
		    // starts over.
		    String type = columnTypeInfo.detect(value);
			typeCache .put(field,columnTypeInfo);
			return type;
		}
	}

	/**
	 * Manually sets the type for a field.
	 * 
	 * @param field The field name
	 * @param type The type to set
	 */
	public void setType(String field,String type) {
		if (this .typeCache.containsKey(field))
		{
			 typeCache .get(field).setType(type);
		}
		else
		{
			// Created with the field name only, without this detector's detection flags, format or
			// patterns.
			ColumnTypeInfo columnTypeInfo = new ColumnTypeInfo(field);
			columnTypeInfo.setType(type);	
			typeCache .put(field,columnTypeInfo);
		}
	}
}
