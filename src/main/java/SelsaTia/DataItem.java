package SelsaTia;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a SOAP body. Names are qualified as written, for example "info:type".
 */
class DataItem
{
    private final Element element;

    DataItem(Element element)
    {
        this.element = element;
    }

    /** The attribute's value, or null when there is none. */
    public String getAttribute(String qualifiedName)
    {
        final Attr attribute = element.getAttributeNode(qualifiedName);
        return attribute == null ? null : attribute.getValue();
    }

    /** The text of the first child element with that name, or null when there is none. */
    public String getValue(String childName, boolean required) throws RsbException
    {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(childName))
            {
                return child.getTextContent();
            }
        }
        if (required)
        {
            throw new RsbException("DataItem", "Element '" + element.getNodeName() + "' has no '" + childName + "'.");
        }
        return null;
    }
}
