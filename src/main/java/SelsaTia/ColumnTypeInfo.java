/*
 * Infers one type for a column from values passed to detect one at a time. Each non-empty value is
 * classified on its own by typeOf, which tries the enabled checks in the order boolean, integer,
 * double, date-time, string and takes the first that accepts it. detect then merges that type with
 * the type so far: unknown takes the new type, integer and double meet at double, and any other
 * mismatch becomes string, which no later value narrows.
 */
package SelsaTia;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * The type of one column, widened by each value seen in it.
 */
public class ColumnTypeInfo {
	/**
	 * Tried in this order, and only when neither a format nor any pattern is set; a plain
	 * "yyyy-MM-dd" value fails the first and matches the second.
	 */
	private static final String[] DEFAULT_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

	private String field;
	private boolean detectString;
	private boolean detectBoolean;
	private boolean detectInteger;
	private boolean detectDouble;
	private boolean detectDateTime;
	private String format;
	private String[] patterns = new String[0];
	private String type = TypeDetector.TYPE_UNKNOWN;

	public ColumnTypeInfo(String field) {
		this(field, true, true, true, true, true);
	}

	public ColumnTypeInfo(String field, boolean detectString, boolean detectBoolean, boolean detectInteger,
	                      boolean detectDouble, boolean detectDateTime) {
		this.field = field;
		this.detectString = detectString;
		this.detectBoolean = detectBoolean;
		this.detectInteger = detectInteger;
		this.detectDouble = detectDouble;
		this.detectDateTime = detectDateTime;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setPatterns(String[] patterns) {
		this.patterns = patterns;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Widens the column's type by this value and returns it. Integer and double give double; any
	 * other two different types give string.
	 */
	public String detect(String value) {
		// Null, empty or unrecognised values (typeOf returning null) leave the type unchanged.
		String found = StringUtil.isNullOrEmpty(value) ? null : typeOf(value);
		if (found == null || found.equals(type)) {
			return type;
		}
		if (TypeDetector.TYPE_UNKNOWN.equals(type)) {
			type = found;
		} else if (isNumber(type) && isNumber(found)) {
			type = TypeDetector.TYPE_DOUBLE;
		} else {
			type = TypeDetector.TYPE_STRING;
		}
		return type;
	}

	private static boolean isNumber(String t) {
		return TypeDetector.TYPE_INTEGER.equals(t) || TypeDetector.TYPE_DOUBLE.equals(t);
	}

	/** The type of the value alone, or null when no enabled check takes it. */
	private String typeOf(String value) {
		if (detectBoolean && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
			return TypeDetector.TYPE_BOOLEAN;
		}
		// Integer is tried before double, so "42" stays integer, while a number beyond the long
		// range fails here and is taken as double.
		if (detectInteger) {
			try {
				Long.parseLong(value);
				return TypeDetector.TYPE_INTEGER;
			} catch (NumberFormatException e) {
			}
		}
		if (detectDouble) {
			try {
				Double.parseDouble(value);
				return TypeDetector.TYPE_DOUBLE;
			} catch (NumberFormatException e) {
			}
		}
		if (detectDateTime && isDateTime(value)) {
			return TypeDetector.TYPE_DATETIME;
		}
		// With detectString off, text that no other check accepts yields null and so changes
		// nothing.
		return detectString ? TypeDetector.TYPE_STRING : null;
	}

	private boolean isDateTime(String value) {
		String[] tried = patterns;
		if (StringUtil.isNullOrEmpty(format) && patterns.length == 0) {
			tried = DEFAULT_PATTERNS;
		} else if (!StringUtil.isNullOrEmpty(format)) {
			tried = new String[patterns.length + 1];
			tried[0] = format;
			System.arraycopy(patterns, 0, tried, 1, patterns.length);
		}
		for (int i = 0; i < tried.length; i++) {
			SimpleDateFormat parser = new SimpleDateFormat(tried[i]);
			parser.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			// parse stops where the pattern ends, so the index check rejects a value that has
			// trailing characters after a full match.
			if (parser.parse(value, pos) != null && pos.getIndex() == value.length()) {
				return true;
			}
		}
		return false;
	}
}
