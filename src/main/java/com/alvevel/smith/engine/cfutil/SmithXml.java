package com.alvevel.smith.engine.cfutil;

import com.alvevel.smith.engine.cfutil.xml.XmlDocument;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.util.SmCast;

import java.io.File;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML functions.
 */
public class SmithXml {

	/**
	 * Parses XML text into a document whose element names are matched case-sensitively or not.
	 * validator, when not null, is an XML Schema (its text, a URL or a file path) the document must
	 * be valid against. Malformed or invalid XML is an ApplicationException.
	 */
	public static XmlDocument XmlParse(String xmlText, boolean caseSensitive, Object validator) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			if (validator != null) {
				String schema = SmCast._stringValue(validator).trim();
				factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema.startsWith("<")
						? new StreamSource(new StringReader(schema))
						: new StreamSource(schema.indexOf(':') > 1 ? schema : new File(schema).toURI().toString())));
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler() {
				public void error(SAXParseException e) throws SAXParseException {
					throw e;
				}
			});
			return new XmlDocument(builder.parse(new InputSource(new StringReader(SmCast._stringValue(xmlText)))), caseSensitive);
		} catch (SAXParseException e) {
			throw new ApplicationException(new ErrMsg("error.xml.parse", String.valueOf(e.getLineNumber()), String.valueOf(e.getColumnNumber()), e.getMessage()), e);
		} catch (Exception e) {
			throw new ApplicationException(new ErrMsg("error.xml.invalid", e.getMessage()), e);
		}
	}
}
