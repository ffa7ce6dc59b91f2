package ct.xml.services;

import ct.xml.XmlNode;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Loads XML files as trees of {@link XmlNode}s.
 */
public class XmlTreeService {

	/** The XML library that backs the loaded tree. */
	public enum Kind {
		JDOM
	}

	/**
	 * Loads an XML file.
	 * @param kind The XML library to use.
	 * @param file The file to load.
	 * @return The root element.
	 * @throws IllegalStateException if the file cannot be read or is not well-formed XML.
	 */
	public XmlNode load(Kind kind, File file) {
		try {
			return new JdomNode(new SAXBuilder().build(file).getRootElement());
		} catch (JDOMException | IOException e) {
			throw new IllegalStateException("Cannot load " + file + ": " + e.getMessage(), e);
		}
	}

	private static class JdomNode implements XmlNode {

		private final Element element;

		private JdomNode(Element element) {
			this.element = element;
		}

		@Override
		public List<XmlNode> getNodes(String name) {
			return element.getChildren(name).stream().map(JdomNode::new).collect(Collectors.toList());
		}

		@Override
		public String getAttribute(String name) {
			return element.getAttributeValue(name);
		}
	}
}
