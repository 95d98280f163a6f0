package SelsaTia;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class RsbUtil
{
    /**
     * Returns the parsed name, or null when the name is not valid. A colon after an '@' does not
     * separate a prefix. Not case-sensitive: prefix and local name are lower-cased.
     */
    static AttributeName parseAttributeName(String name, boolean caseSensitive)
    {
        if (StringUtil.isNullOrEmpty(name))
        {
            return null;
        }
        final AttributeName a = new AttributeName();
        String rest = name;
        final int hash = name.indexOf('#');
        if (hash != -1)
        {
            final String index = name.substring(hash + 1);
            rest = name.substring(0, hash);
            a.multiValued = true;
            if (index.length() > 0)
            {
                // a whole number from 1 that fits an int; this also refuses a second '#'
                if (!index.matches("[1-9][0-9]{0,8}"))
                {
                    return null;
                }
                a.index = Integer.parseInt(index);
            }
        }
        final int colon = rest.indexOf(':');
        final int at = rest.indexOf('@');
        if (colon != -1 && !(at != -1 && colon > at))
        {
            a.prefix = rest.substring(0, colon);
            a.localName = rest.substring(colon + 1);
        }
        else
        {
            a.localName = rest;
        }
        if (a.localName.length() == 0)
        {
            return null;
        }
        if (!caseSensitive)
        {
            a.localName = a.localName.toLowerCase();
            a.prefix = a.prefix == null ? null : a.prefix.toLowerCase();
        }
        a.meta = isPattern(a.localName) || (a.prefix != null && isPattern(a.prefix));
        return a;
    }

    private static boolean isPattern(String s)
    {
        return s.indexOf('*') != -1 || s.indexOf('?') != -1;
    }

    /** The map's keys in sorted order. */
    static Enumeration keys(HashMap map)
    {
        final Vector keys = new Vector(map.keySet());
        Collections.sort(keys);
        return keys.elements();
    }

    /** White space and the characters parseAttributeName reads specially become '_'. */
    static String normalizeName(String name)
    {
        return name == null ? null : name.replaceAll("[\\s:#*?@]", "_");
    }
}
