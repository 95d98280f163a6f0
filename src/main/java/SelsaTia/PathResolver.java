/*
 * Reads string values out of an XmlNavigator by path and builds those paths from templates.
 * evaluateIndexed fills the first placeholder with a 1-based index, and evaluateRelative prefixes
 * a relative path with an absolute one or with the root node's name; both then hand the full path
 * to evaluateString. evaluateString moves the navigator to the path it reads, so the navigator's
 * position changes as a side effect. Failures give an empty string, never null. parseInt is a
 * separate lenient parser for leading integers.
 */
package SelsaTia;

class PathResolver
{
    public PathResolver()
    {
    }

    public String evaluateString(XmlNavigator doc,
                                 String absPath)
    {
        String s;
        // Checking exists first means a missing path gives "" without a move; a move that still
        // fails is caught and also gives "".
        if (doc.exists(absPath))
        {
            try
            {
                // The move leaves the navigator at absPath after the call.
                doc.moveTo(absPath);
                s = doc.getValue();
            }
            catch(NavigationException err)
            {
                s = "";
            }
        }
        else
        {
            s = "";
        }
        return s;
    }

    public String evaluateIndexed(XmlNavigator doc,
                                  String path,
                                  int index)
    {
        String s;
        // The index is shifted to count from 1, e.g. path "/rows/row[%d]" with index 0 becomes
        // "/rows/row[1]".
        s = formatWithIndexes(path, (new int[] {
            index + 1
        }));
        s = evaluateString(doc, s);
        return s;
    }

    public String evaluateRelative(XmlNavigator doc,
                                   String absPath,
                                   String relPath)
    {
        String s;
        StringBuffer buf;
        s = "";
        buf = new StringBuffer();
        // An empty absPath means start at the root: the navigator moves to "/" and the path begins
        // with "/" plus the node name reported there, e.g. root "config" and relPath "/a" give
        // "/config/a".
        if (absPath.length() == 0)
        {
            try
            {
                doc.moveTo("/");
            }
            catch(NavigationException err)
            {
                // If even the root cannot be reached, the result is "" and no lookup is made.
                return "";
            }
            buf.append("/");
            buf.append(doc.getNodeName());
        } else
        {
            buf.append(absPath);
        }
        // relPath is appended with no separator, so it must carry its own leading "/" when one is
        // needed.
        buf.append(relPath);
        s = evaluateString(doc, buf.toString());
        return s;
    }

    public static String formatWithIndexes(String format,
                                           int indexes[])
    {
        String s;
        int i;
        String values[] = new String[indexes.length];
        for(i = 0; i < indexes.length; i++)
        {
            // Each index becomes its decimal text, one value per placeholder, in order.
            values[i] = Integer.toString(indexes[i]);
        }

        s = formatPlaceholders(format, values);
        return s;
    }

    // replaces each '%' and the character after it with the next parameter value
    public static String formatPlaceholders(String inputStr,
                                            String paramValues[])
    {
        int i;
        int j;
        String result;
        result = "";
        j = 0;
        for(i = 0; i < inputStr.length(); i++)
        {
            // The character after '%' is skipped whatever it is, so "%d" and "%s" act alike and
            // "%%" uses up a value instead of giving a literal percent sign.
            if (inputStr.charAt(i) == '%')
            {
                // Placeholders beyond the supplied values are dropped, e.g. "a%sb%s" with one
                // value "x" gives "axb".
                if (j < paramValues.length)
                {
                    result = result + paramValues[j];
                }
                // A '%' as the last character pushes i past the end, so the loop simply ends.
                i++;
                j++;
            } else
            {
                result = result + inputStr.charAt(i);
            }
        }

        return result;
    }

    /**
     * Reads an optional leading minus and then digits, stopping at the first non-digit: "12ab"
     * gives 12, "-7x" gives -7, and "+5", " 5", "-" and null all give 0.
     */
    public int parseInt(String inputStr)
    {
        int result;
        int posCoeff;
        int posIndex;
        if (inputStr == null || inputStr.length() == 0)
        {
            result = 0;
        } else
        {
            result = 0;
            posCoeff = 1;
            int i = 0;
            if ('-' == inputStr.charAt(0))
            {
                posCoeff = -1;
                i++;
            }
            for(int pos = i; pos < inputStr.length(); pos++)
            {
                if (inputStr.charAt(pos) >= '0' && inputStr.charAt(pos) <= '9')
                {
                    // Digits past the int range wrap around as Java int arithmetic does; no error
                    // is raised.
                    result = result * 10 + (inputStr.charAt(pos) - '0');
                }else{
                    break;
                }
            }
            result *= posCoeff;
        }
        return result;
    }
}
