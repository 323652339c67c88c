/*
 * Small DOM helpers that parse an XML string, find elements by tag, and read attribute and text
 * values as strings or numbers. Lookups search all descendants, and the list-based readers work on
 * the first node of a list. The usual call path is parseFirstNode, then findElements, then
 * getNodeText, getIntValue or getFloatValue. The parser and the value readers return null rather
 * than throwing when input is missing or malformed.
 */
package app.sidemenu;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtils
{
    public static NodeList findElements(Node parent, String name)
    {
        // A parent that is not an element, such as a Document, gives null rather than an empty
        // list.
        NodeList result = null;
        if (parent instanceof Element)
            result = ((Element) parent).getElementsByTagName(name);
        else
            result = null;
        return result;
    }

    public static ArrayList<Node> findAllNodes(NodeList input,String name)
    {
        ArrayList<Node> result = new ArrayList<Node>();
        NodeList items = null;
        // A list that is itself an element is searched directly; otherwise only the first node of
        // the list is searched, and an empty or non-matching input gives an empty list.
        if( input instanceof Element)
        {
            items = ((Element)input).getElementsByTagName(name);
        }
        else
        {
            Element item = (Element) input.item(0);
            if( item != null)
            {
                items = item.getElementsByTagName(name);
            }
        }
        if( items != null)
        {
            for(int i = 0;i < items.getLength();i++)
            {
                result.add(items.item(i));
            }
        }
        return result;
    }

    public static Float getFloatValue(NodeList input)
    {
        String value = null;
        Float  parsed = null;
        try {
            value = getNodeText(input);
            // Text that is null or not a number gives a null result, e.g. 3.5 parses but abc gives
            // null.
            parsed = Float.valueOf(value);
        }
        catch(Exception e)
        {
            value = e.getLocalizedMessage();
        }
        return parsed;
    }

    public static Integer getIntValue(NodeList input)
    {
        String value = null;
        Integer  parsed = null;
        try {
            value = getNodeText(input);
            parsed = Integer.valueOf(value);
        }
        catch(Exception e)
        {
        }
        return parsed;
    }
    public static final Node parseFirstNode(String xmlSource, String tagName) {
        Node result = null;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlSource));
            Document doc = db.parse(is);
            // Only the first match in document order is returned; a parse error or no match gives
            // null.
            NodeList nodes = doc.getElementsByTagName(tagName);
            result = nodes.item(0);
        }
        catch(Exception e)
        {
            String error = e.getLocalizedMessage();
        }
        return result;
    }

    public static String getAttributeValue(Node source,String name)
    {
        String result = null;
        try
        {
            if( source instanceof Element)
                result = ((Element)source).getAttribute(name);
        }
        catch(Exception e)
        {
            e.getLocalizedMessage();
        }
        return result;
    }

    public static String getNodeText(NodeList input)
    {
        String result = null;
        try
        {
            if( input instanceof Element)
                result = ((Element)input).getNodeValue();
            else
            {
                // Reads the value of the first child of the first node, so <count>7</count> yields
                // 7; an element with no children gives null.
                Node item = input.item(0);
                Node valueNode    = null;
                if( item != null)
                    valueNode = item.getChildNodes().item(0);
                if( valueNode != null)
                    result = valueNode.getNodeValue();
            }
        }
        catch(Exception e)
        {
            e.getLocalizedMessage();
        }
        return result;
    }

}
