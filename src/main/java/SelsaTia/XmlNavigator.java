/*
 * Parses the XML string once into a DOM and keeps a current node, which starts at the document
 * element. Every XPath is evaluated against the whole document, not against the current node, so
 * moveTo only changes what getValue and getNodeName report. exists turns a malformed expression
 * into false. moveTo throws NavigationException both for a malformed expression and for one that
 * finds nothing, and in both cases the current node stays as it was.
 */
package SelsaTia;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document with a current node, moved by XPath expressions.
 */
class XmlNavigator
{
    private Document document;
    private Node current;
    private XPath xpath = XPathFactory.newInstance().newXPath();

    public XmlNavigator(String xml)
        throws Exception
    {
        // Coalescing joins CDATA and the text beside it into one text node, as XPath reads them.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setCoalescing(true);
        document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        current = document.getDocumentElement();
    }

    private Node find(String path)
        throws XPathExpressionException
    {
        // NODE returns the first match in document order, or null when nothing matches.
        return (Node) xpath.evaluate(path, document, XPathConstants.NODE);
    }

    public boolean exists(String path)
    {
        try
        {
            return find(path) != null;
        }
        catch (XPathExpressionException e)
        {
            return false;
        }
    }

    /**
     * "/" moves to the root element.
     */
    public void moveTo(String path)
        throws NavigationException
    {
        Node node;
        try
        {
            // As XPath, "/" selects the document node rather than an element, so it is mapped to
            // the root element here.
            node = "/".equals(path) ? document.getDocumentElement() : find(path);
        }
        catch (XPathExpressionException e)
        {
            throw new NavigationException("Invalid path: '" + path + "'.");
        }
        if (node == null)
            throw new NavigationException("No node at path: '" + path + "'.");
        // Only reached with a node in hand, so a failed move keeps the previous position.
        current = node;
    }

    public String getValue()
    {
        return current.getTextContent();
    }

    public String getNodeName()
    {
        return current.getNodeName();
    }
}
