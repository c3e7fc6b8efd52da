package com.alvevel.smith.engine.cfutil.xml;

import com.alvevel.smith.engine.cfutil.SmithArray;
import com.alvevel.smith.engine.cfutil.SmithComplexVariable;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;
import com.alvevel.smith.engine.util.SmCast;

import java.io.StringWriter;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An element of an XmlDocument. Its keys: XmlName, XmlText (the text and CDATA directly inside),
 * XmlAttributes (a struct), XmlChildren (an array of the child elements), and a child's name: the
 * children of that name, an array that reads as its first element (e.root.item.XmlText,
 * e.root.item[2]). Names match case-insensitively unless the document is case-sensitive.
 * Printed, the element's XML.
 */
public class XmlElement implements SmithComplexVariable {

	private Element element;
	private boolean caseSensitive;

	public XmlElement(Element element, boolean caseSensitive) {
		this.element = element;
		this.caseSensitive = caseSensitive;
	}

	boolean hasName(String name) {
		return caseSensitive ? element.getNodeName().equals(name) : element.getNodeName().equalsIgnoreCase(name);
	}

	public Object getElement(String key) {
		if ("XmlName".equalsIgnoreCase(key))
			return element.getNodeName();
		if ("XmlText".equalsIgnoreCase(key)) {
			StringBuffer text = new StringBuffer();
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
					text.append(n.getNodeValue());
			return text.toString();
		}
		if ("XmlAttributes".equalsIgnoreCase(key)) {
			SmithStruct attributes = new SmithStruct(caseSensitive);
			NamedNodeMap map = element.getAttributes();
			for (int i = 0; i < map.getLength(); i++)
				attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
			return attributes;
		}
		boolean all = "XmlChildren".equalsIgnoreCase(key);
		SmithArray children = all ? new SmithArray() : new Named();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				XmlElement child = new XmlElement((Element) n, caseSensitive);
				if (all || child.hasName(key))
					children.add(child);
			}
		return (all || !children.isEmpty()) ? children : null;
	}

	/**
	 * Sets the element's XmlText (replacing its text) or one of its XmlAttributes, here or in a
	 * child element reached by name.
	 */
	public Object defineVar(List propSequence, Object value) {
		String key = (String) propSequence.get(0);
		int size = propSequence.size();
		if (size == 1 && "XmlText".equalsIgnoreCase(key)) {
			for (Node n = element.getFirstChild(), next; n != null; n = next) {
				next = n.getNextSibling();
				if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
					element.removeChild(n);
			}
			element.appendChild(element.getOwnerDocument().createTextNode(SmCast._stringValue(value)));
			return value;
		}
		if (size == 2 && "XmlAttributes".equalsIgnoreCase(key)) {
			element.setAttribute((String) propSequence.get(1), SmCast._stringValue(value));
			return value;
		}
		Object child = (size > 1) ? getElement(key) : null;
		if (!(child instanceof SmithArray) || size < 3 && "XmlChildren".equalsIgnoreCase(key))
			throw new ExpressionException(new ErrMsg("error.xml.cannot_set", key));
		return ((SmithArray) child).defineVar(propSequence.subList(1, size), value);
	}

	public String toString() {
		return serialize(element);
	}

	/**
	 * The XML text of a node; a document starts with the XML declaration.
	 */
	static String serialize(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			if (node instanceof Document)
				((Document) node).setXmlStandalone(true);
			else
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new ApplicationException(new ErrMsg("error.xml.invalid", e.getMessage()), e);
		}
	}

	/**
	 * The children of one name: an array whose other keys are those of its first element.
	 */
	private static class Named extends SmithArray {

		static final long serialVersionUID = 1L;

		public Object getElement(String key) {
			Object item = super.getElement(key);
			return (item != null) ? item : ((XmlElement) get(0)).getElement(key);
		}

		public Object defineVar(List propSequence, Object value) {
			Object item = super.getElement((String) propSequence.get(0));
			return (item != null && propSequence.size() > 1) ? ((XmlElement) item).defineVar(propSequence.subList(1, propSequence.size()), value)
					: ((XmlElement) get(0)).defineVar(propSequence, value);
		}

		public String toString() {
			return get(0).toString();
		}
	}
}
