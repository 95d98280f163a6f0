package SelsaTia;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Steps through the items of a SOAP envelope's Body: the child elements of the Body's first
 * element, in document order.
 */
class SoapParser implements SoapContext
{
    private Vector items = new Vector();
    private int position = -1;

    public SoapParser(String envelope)
        throws Exception
    {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        final Element root = factory.newDocumentBuilder()
            .parse(new InputSource(new StringReader(envelope))).getDocumentElement();
        // the Body is in the envelope's namespace
        final Vector response = elements(root.getElementsByTagNameNS(root.getNamespaceURI(), "Body").item(0));
        if (response.size() > 0)
        {
            items = elements((Node) response.get(0));
        }
    }

    private static Vector elements(Node parent)
    {
        final Vector elements = new Vector();
        for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                elements.add(child);
            }
        }
        return elements;
    }

    /** Moves to the next item and says whether there is one. */
    public boolean next()
    {
        if (position < items.size())
        {
            position++;
        }
        return position < items.size();
    }

    public DataItem currentElement()
    {
        return new DataItem((Element) items.get(position));
    }
}
