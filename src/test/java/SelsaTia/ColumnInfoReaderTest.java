/*
 * Feeds a SOAP response through SoapParser into a ColumnInfoReader and checks what it collects:
 * columns from c elements in a plain form and in an info-namespaced form, parameters from p
 * elements, and a title from a summary c element.
 */
package SelsaTia;

import static org.junit.Assert.*;

import org.junit.Test;

public class ColumnInfoReaderTest
{
    @Test
    public void readsColumnsParametersAndSummary() throws Exception
    {
        final SoapParser parser = new SoapParser(
            "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/' xmlns:info='urn:info'>"
            + "<s:Header><h/></s:Header><s:Body><response>"
            + "<c><columnname>Order Id</columnname><datatype>int</datatype><iskey>true</iskey></c>"
            + "<c info:type='summary' info:title='Orders'/>"
            + "<c info:type='data'><info:name>A:b</info:name><info:alias>al</info:alias>"
            + "<info:datatype>dt</info:datatype><info:columnsize>9</info:columnsize>"
            + "<info:description>de</info:description><info:iskey>ik</info:iskey>"
            + "<info:value>va</info:value><info:isreadonly>ro</info:isreadonly></c>"
            + "<p info:type='input'><info:name>id</info:name><info:type>int</info:type></p>"
            + "<p info:type='input'><info:type>int</info:type></p>"
            + "<p info:type='output'><info:name>count</info:name></p>"
            + "<p info:type='other'><info:name>x</info:name></p>"
            + "</response></s:Body></s:Envelope>");
        final ColumnInfoReader reader = new ColumnInfoReader();
        // Each step reaches the next child element of response; the h element in the Header is
        // never seen.
        while (parser.next())
        {
            reader.readInfo(parser);
        }
        // Only the plain c and the data c become columns; the summary c does not.
        assertEquals(2, reader.columns.size());
        final ColumnInfo plain = (ColumnInfo) reader.columns.get(0);
        // The space in "Order Id" comes back as an underscore, and the missing description stays
        // null.
        assertEquals("Order_Id int null true", plain.name + " " + plain.dataType + " " + plain.description + " " + plain.isKey);
        final ColumnInfo c = (ColumnInfo) reader.columns.get(1);
        // The colon in "A:b" is replaced by an underscore as well.
        assertEquals("A_b al dt 9 de ik va ro", c.name + " " + c.alias + " " + c.dataType + " " + c.columnSize
            + " " + c.description + " " + c.isKey + " " + c.value + " " + c.isReadOnly);
        // Of the four p elements, the input without a name and the one typed 'other' leave no
        // parameter.
        assertEquals(2, reader.parameters.size());
        // An absent description reads as an empty string and the default as null; required is
        // false.
        assertEquals("id||false|int|null", describe(reader.parameters.get(0)));
        // An output parameter without a type element gets an empty type.
        assertEquals("count||false||null", describe(reader.parameters.get(1)));
        // The summary title fills both title and heading.
        assertEquals("Orders", reader.title);
        assertEquals("Orders", reader.heading);
    }

    private static String describe(Object parameter)
    {
        final ParameterInfo p = (ParameterInfo) parameter;
        return p.name + "|" + p.description + "|" + p.required + "|" + p.type + "|" + p.defaultValue;
    }
}
