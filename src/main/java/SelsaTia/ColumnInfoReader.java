/*
 * Reads one parsed element per call and files it by its info:type attribute. Elements with no type
 * and "data" elements become ColumnInfo entries in columns. Named "input" and "output" elements
 * become ParameterInfo entries in parameters. A "summary" element sets title and heading. The
 * lists grow across calls, so one instance gathers a whole sequence of elements, and the context
 * passed in must be a SoapParser whose current element is the one to read.
 */
package SelsaTia;

import java.util.Vector;

class ColumnInfoReader implements Executable
{
    /**
     * ColumnInfo entries, in the order readInfo met untyped and "data" elements.
     */
    public Vector          columns    = new Vector();
    /**
     * ParameterInfo entries from input and output elements, skipping any that have no name.
     */
    public Vector          parameters = new Vector();
    /**
     * Both title and heading are set from info:title by each summary element, so the last summary
     * read wins.
     */
    public String          title      = "";
    public String          heading    = "";
    
    public void readInfo(SoapContext oSoap) throws RsbException
    {
        // The cast fails with ClassCastException if the context is not a SoapParser.
        final DataItem dts = ((SoapParser)oSoap).currentElement();

        // pick submit-info type from dataitem attribute
        if (dts.getAttribute("info:type") == null) 
        {
            // no type attribute: plain column description
            final ColumnInfo c = new ColumnInfo();
            // Only the name goes through RsbUtil.normalizeName; the other fields keep whatever
            // getValue returns, which can be null, as the name check further down shows.
            c.name = RsbUtil.normalizeName(dts.getValue("columnname", false));
            c.dataType = dts.getValue("datatype", false);
            c.description = dts.getValue("description", false);
            c.isKey = dts.getValue("iskey", false);
            columns.add(c);
        }
        else if (dts.getAttribute("info:type").equals("summary")) 
        {
            // this block is summary field
            title = dts.getAttribute("info:title");
            heading = dts.getAttribute("info:title");
        }
        else if (dts.getAttribute("info:type").equals("data")) 
        {
            // this block is data field
            final ColumnInfo c = new ColumnInfo();
            // A data element carries more fields than an untyped one, all read from info:-prefixed
            // children; only the name is normalized.
            c.name = RsbUtil.normalizeName(dts.getValue("info:name", false));
            c.alias = dts.getValue("info:alias", false);
            c.dataType = dts.getValue("info:datatype", false);
            c.columnSize = dts.getValue("info:columnsize", false);
            c.description = dts.getValue("info:description", false);
            c.isKey = dts.getValue("info:iskey", false);
            c.value = dts.getValue("info:value", false);
            c.isReadOnly = dts.getValue("info:isreadonly", false);
            columns.add(c);
        }
        else if (dts.getAttribute("info:type").equals("input") || dts.getAttribute("info:type").equals("output")) 
        {
            // store only input or output parameters
            final ParameterInfo up = new ParameterInfo();
            up.name = dts.getValue("info:name", false);
            up.description = dts.getValue("info:description", false);
            up.required = dts.getValue("info:required", false);
            // This is the child value named info:type, not the attribute tested above, so it is
            // stored as given and can differ from "input" or "output".
            up.type = dts.getValue("info:type", false);
            up.defaultValue = dts.getValue("info:default", false);
            // if there is no name, then don't store it
            if (up.name == null) 
            {
                // An element with no name adds nothing and returns before the defaults are filled
                // in.
                return;
            }
            // fill in defaults for missing values
            if (up.description == null) 
            {
                up.description = "";
            }
            if (up.required == null) 
            {
                // Required falls back to the string "false"; defaultValue gets no fallback and
                // stays null when absent.
                up.required = "false";
            }
            if (up.type == null) 
            {
                up.type = "";
            }
            if (up.description == null) 
            {
                up.description = "";
            }
            parameters.add(up);
        }
    }
}
