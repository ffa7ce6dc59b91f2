package ct.xml;

import java.util.List;

/**
 * An element of a loaded XML tree.
 */
public interface XmlNode {

	/**
	 * Returns the child elements with the given name.
	 * @param name The element name.
	 * @return The child elements, in document order.
	 */
	List<XmlNode> getNodes(String name);

	/**
	 * Returns the value of an attribute.
	 * @param name The attribute name.
	 * @return The attribute value, or null if the attribute is absent.
	 */
	String getAttribute(String name);
}
