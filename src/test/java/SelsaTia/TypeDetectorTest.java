/*
 * TypeDetector keeps one type per column name and widens it as values arrive. Integer moves to
 * double and then to string, booleans match case-insensitively, and dates follow a settable
 * format. setType seeds a column, and the five-flag constructor can switch detections off.
 */
package SelsaTia;

import static org.junit.Assert.*;

import org.junit.Test;

public class TypeDetectorTest
{
    @Test
    public void widensTypePerColumn()
    {
        TypeDetector t = new TypeDetector();
        assertEquals("integer", t.detectType("n", "1"));
        assertEquals("integer", t.detectType("n", "2"));
        // An empty value leaves an integer column as integer.
        assertEquals("integer", t.detectType("n", ""));
        assertEquals("double", t.detectType("n", "2.5"));
        assertEquals("string", t.detectType("n", "x"));
        t.detectType("b", "true");
        assertEquals("boolean", t.detectType("b", "FALSE"));
        assertEquals("datetime", t.detectType("d", "2024-01-31"));
        assertEquals("unknown", t.getType("unseen"));
        t.setType("s", "integer");
        // A type seeded with setType widens just like a detected one.
        assertEquals("double", t.detectType("s", "1.5"));
    }

    @Test
    public void followsFormatAndFlags()
    {
        TypeDetector t = new TypeDetector();
        t.setFormat("dd/MM/yyyy");
        assertEquals("datetime", t.detectType("d", "31/01/2024"));
        // With the third flag false, 7 is not taken as an integer and falls through to double.
        TypeDetector noInteger = new TypeDetector(true, true, false, true, true);
        assertEquals("double", noInteger.detectType("n", "7"));
    }
}
