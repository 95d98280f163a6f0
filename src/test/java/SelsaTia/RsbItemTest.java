/*
 * Exercises RsbItem's attribute naming rules: indexed names such as tag#2, prefixed names such as
 * x:tag, case folding, copying and merging, lookup through parent prefixes, and key matching with
 * * and ? patterns. Results are compared through getValues and toString, which prints each
 * attribute as name=values followed by a space and CRLF.
 */
package SelsaTia;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

public class RsbItemTest
{
    private static Vector values(String... values)
    {
        return new Vector(Arrays.asList(values));
    }

    /**
     * The last argument of setAttribute picks how a bad name is reported: true makes it return
     * false, and false makes it throw RsbException. Both forms are checked for each name.
     */
    private static void refused(RsbItem item, String name) throws RsbException
    {
        assertFalse(name, item.setAttribute(name, "v", true));
        try
        {
            item.setAttribute(name, "v", false);
            fail(name);
        }
        catch (RsbException expected)
        {
        }
    }

    @Test
    public void setAttributeAndGetValues() throws Exception
    {
        final RsbItem item = new RsbItem(true);
        // Index 3 on an empty attribute pads positions 1 and 2 with empty strings.
        item.setAttribute("tag#3", "v", false);
        assertEquals(values("", "", "v"), item.getValues("tag"));
        // A bare # appends, giving ("", "", v, w). Setting index 1 to null then removes that
        // element and shifts the rest down to ("", v, w).
        item.setAttribute("tag#", "w", false);
        item.setAttribute("tag#1", null, false);
        assertEquals(values("", "v", "w"), item.getValues("tag"));
        item.setAttribute("x:tag#1", "p", false);
        item.setAttribute("x:tag#1", null, false);
        // Removing the only value removes the attribute, so getValues returns null rather than an
        // empty vector.
        assertNull(item.getValues("x:tag"));
        item.setAttribute("tag", "one", false);
        assertEquals(values("one"), item.getValues("tag"));
        item.setAttribute("tag", null, false);
        assertNull(item.getValues("tag"));

        // Refused: an index of 16385, an empty name, index 0, a non-numeric index, two indices, an
        // empty part after the prefix, and wildcards, which only matching accepts.
        for (String name : new String[] { "tag#16385", "", "a#0", "a#x", "a#1#2", "x:", "t*", "x?:a" })
        {
            refused(item, name);
        }
        item.setAttribute("tag", "one", false);
        refused(item, "tag#16385");

        item.addValue("tag", "two");
        assertEquals(values("one", "two"), item.getValues("tag"));
        try
        {
            // addValue only appends to the end and throws when the name carries an index.
            item.addValue("tag#2", "three");
            fail();
        }
        catch (RsbException expected)
        {
        }
        assertEquals("tag=one, two \r\n", item.toString());
    }

    @Test
    public void caseSensitivityCopyAndMerge() throws Exception
    {
        final RsbItem item = new RsbItem(false);
        item.setAttribute("NAME#1", "v", false);
        // A case-insensitive item stores NAME under the lower-case key name.
        assertEquals(values("v"), item.getAttributes().get("name"));
        try
        {
            item.setCaseSensitive(false);
            fail();
        }
        catch (RsbException expected)
        {
        }

        final RsbItem copy = RsbItem.copy(item);
        // Changing the copy's value vector leaves the original untouched, as the next two
        // assertions show.
        copy.getValues("name").set(0, "w");
        copy.setAttribute("b", "x", false);
        assertEquals("name=v \r\n", item.toString());
        assertEquals("b=x \r\nname=w \r\n", copy.toString());

        item.addValue("name", "u");
        // The copy's single value w replaces both v and u. The later merge from a case-sensitive
        // item lowers Name and C, but replaces only the first value of name, leaving z, u.
        item.merge(copy);
        assertEquals("b=x \r\nname=w \r\n", item.toString());
        item.addValue("name", "u");
        final RsbItem sensitive = new RsbItem(true);
        sensitive.setAttribute("Name", "z", false);
        sensitive.setAttribute("C", "y", false);
        item.merge(sensitive);
        assertEquals("b=x \r\nc=y \r\nname=z, u \r\n", item.toString());
    }

    @Test
    public void parentsAndMatchingKeys() throws Exception
    {
        final RsbItem item = new RsbItem(true);
        for (String name : new String[] { "tag#", "tag#", "top", "x:tag", "y:x", "z:x", "a@b:c" })
        {
            item.setAttribute(name, "v", false);
        }
        item.getParents().addAll(values("w", "z", "y"));
        assertEquals(values("v"), item.getValues("x"));
        item.setAttribute("z:x", "z", false);
        // An unprefixed lookup tries the parent prefixes in list order: w has no x, so z:x wins
        // over y:x.
        assertEquals(values("z"), item.getValues("x"));

        assertEquals("[tag]", matching(item, "tag"));
        assertEquals("[x:tag]", matching(item, "?:tag"));
        // ? stands for a whole prefix. A bare * here leaves out x:tag, y:x and z:x but keeps
        // a@b:c, and tag# lists each value as its own indexed key.
        assertEquals("[tag, top]", matching(item, "t*"));
        assertEquals("[top]", matching(item, "*o?"));
        assertEquals("[tag#1, tag#2]", matching(item, "tag#"));
        assertEquals("[a@b:c]", matching(item, "a@b:c"));
        assertEquals("[a@b:c, tag, top]", matching(item, "*"));
        // The property is read at match time, since setting it mid-test widens * to the prefixed
        // names. Clearing it in finally keeps the default for other tests.
        System.setProperty("SelsaTia.modeFlags", "2,5");
        try
        {
            assertEquals("[a@b:c, tag, top, x:tag, y:x, z:x]", matching(item, "*"));
        }
        finally
        {
            System.clearProperty("SelsaTia.modeFlags");
        }
    }

    private static String matching(RsbItem item, String name)
    {
        final HashMap keys = new HashMap();
        item.addMatchingKeys(RsbUtil.parseAttributeName(name, true), keys, false);
        return new TreeMap(keys).keySet().toString();
    }
}
