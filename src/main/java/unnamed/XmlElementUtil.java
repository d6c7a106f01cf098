/*
 * Static DOM lookups that return an element by list position or first descendant tag, or null when
 * none fits.
 */
package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlElementUtil
{
	public static Element getElementAt(NodeList nodes, int pos)
	{
		Element result = null;
		if (pos >= 0 && pos < nodes.getLength())
		{
			Node styleNode = nodes.item(pos);
			// A text or comment node at that position also yields null.
			if (styleNode.getNodeType() == Node.ELEMENT_NODE)
			{
				result = (Element) styleNode;
			}
		}
		return result;
	}

	public static Element getFirstElementByTagName(Element parent, String tagname)
	{
		if (parent == null)
		{
			return null;
		}
		// Matches come from all descendants in document order, so index 0 is the first one; an
		// empty list gives null.
		NodeList list = parent.getElementsByTagName(tagname);
		return getElementAt(list, 0);
	}
}
