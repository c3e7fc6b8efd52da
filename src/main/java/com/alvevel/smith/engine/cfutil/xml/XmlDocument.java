package com.alvevel.smith.engine.cfutil.xml;

import com.alvevel.smith.engine.cfutil.SmithComplexVariable;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.util.List;

import org.w3c.dom.Document;

/**
 * A parsed XML document as pages read it: doc.XmlRoot, or doc.&lt;root name&gt;, is the root
 * element (an XmlElement); printed, it is the XML text.
 */
public class XmlDocument implements SmithComplexVariable {

	private Document document;
	private boolean caseSensitive;

	public XmlDocument(Document document, boolean caseSensitive) {
		this.document = document;
		this.caseSensitive = caseSensitive;
	}

	public Object getElement(String key) {
		XmlElement root = new XmlElement(document.getDocumentElement(), caseSensitive);
		return ("XmlRoot".equalsIgnoreCase(key) || root.hasName(key)) ? root : null;
	}

	/**
	 * Sets XmlText or an attribute of an element below the root (see XmlElement.defineVar).
	 */
	public Object defineVar(List propSequence, Object value) {
		Object root = getElement((String) propSequence.get(0));
		if (root == null || propSequence.size() < 2)
			throw new ExpressionException(new ErrMsg("error.xml.cannot_set", propSequence.get(0)));
		return ((XmlElement) root).defineVar(propSequence.subList(1, propSequence.size()), value);
	}

	public String toString() {
		return XmlElement.serialize(document);
	}
}
