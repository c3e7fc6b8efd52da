package com.alvevel.smith.engine.tagimpl;

import com.alvevel.smith.engine.cfutil.SmithXml;
import com.alvevel.smith.engine.cfutil.xml.XmlDocument;
import com.alvevel.smith.engine.el.SmithContext;

/**
 * Implements the logic in the cfxml tag.
 */
public class XmlTagImpl extends AbstractTagImpl {

    private String xmlText;
    private boolean caseSensitive;
    private String variable;

    public XmlTagImpl(SmithContext smithContext) {
        super(smithContext);
    }


  /**
   * Sets the variable name.
   * The variable to store the XML object.
   * @param variable the variable to store the XML object.
   */
  public void setVariable(String variable) {
      this.variable = variable;
  }

  /**
   * Sets if XML is case sensitive.
   * @param caseSensitive true if XMLtext is case sensitive.
   */
  public void setCaseSensitive(boolean caseSensitive) {
      this.caseSensitive = caseSensitive;
  }

  /**
   * Sets the xml text.
   * Text containing the XML markup to be turned into an XML object.
   * @param xmlText XML markup.
   */
  public void setXmlText(String xmlText) {
      // Leading and trailing whitespace is removed before parsing; a null argument throws
      // NullPointerException here.
      this.xmlText = xmlText.trim();
  }


    /**
     * Parses the markup with the case-sensitivity flag and stores the resulting XmlDocument under
     * the given variable name.
     */
    public void doTag() {

      XmlDocument xmlDoc = SmithXml.XmlParse(xmlText, caseSensitive, null);
      // Store in variable
      smithContext.setVar(variable, xmlDoc);
    }

}
