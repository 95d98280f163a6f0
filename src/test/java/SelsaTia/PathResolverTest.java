/*
 * Checks PathResolver's XPath lookups against small documents parsed by XmlNavigator, and its
 * static placeholder formatting and lenient integer parsing.
 */
package SelsaTia;

import static org.junit.Assert.*;

import org.junit.Test;

public class PathResolverTest
{
    @Test
    public void resolvesPaths()
        throws Exception
    {
        XmlNavigator doc = new XmlNavigator("<a><b>x</b><b>y</b></a>");
        PathResolver r = new PathResolver();
        assertEquals("y", r.evaluateString(doc, "/a/b[2]"));
        // Index 0 reaches b[1], the first b.
        assertEquals("x", r.evaluateIndexed(doc, "/a/b[%d]", 0));
        assertEquals("y", r.evaluateRelative(doc, "", "/b[2]"));
        assertEquals("x", r.evaluateRelative(doc, "/a", "/b[1]"));
        // A path that matches nothing reads as "" rather than null.
        assertEquals("", r.evaluateString(doc, "/a/c"));
        // Text beside a CDATA section reads as one text node.
        doc = new XmlNavigator("<note>tea &amp; cake <![CDATA[<raw>]]></note>");
        assertEquals("tea & cake <raw>", r.evaluateString(doc, "/note/text()"));
    }

    @Test
    public void formatsAndParses()
    {
        // A placeholder with no argument left is filled with "".
        assertEquals("1-2-", PathResolver.formatPlaceholders("%s-%s-%s", new String[] { "1", "2" }));
        PathResolver r = new PathResolver();
        // Leading digits, with an optional minus, are taken and the rest is ignored; anything
        // without a digit, or null, gives 0.
        assertEquals(12, r.parseInt("12ab"));
        assertEquals(-7, r.parseInt("-7"));
        assertEquals(0, r.parseInt("abc"));
        assertEquals(0, r.parseInt("-"));
        assertEquals(0, r.parseInt(null));
    }
}
