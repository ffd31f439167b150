package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler reading the STS properties.
 */
public class StsPropertiesParser extends DefaultHandler {

	//STS Response XML tags
	private static final String STSPROP_TAG = "stsprop";
	private static final String NAME_TAG = "name";
	private static final String VALUE_TAG = "value";
	
	/** The logger. */
	static final Logger logger = LoggerFactory.getLogger(StsPropertiesParser.class);
	
	/** The properties. */
	private Properties properties = new Properties();

	/** The current parser name. */
	private String currentName = null;

	/** The current parser value. */
	private String currentValue = null;
	
	/** The node type: reading name. */
	private boolean readingName = false;
	
	/** The node type: reading value. */
	private boolean readingValue = false;
	
	/** The upper case names. */
	private boolean upperCaseNames;
	
	/**
	 * Instantiates a new sts properties parser.
	 *
	 * @param upperCaseNames the upper case names
	 */
	public StsPropertiesParser(boolean upperCaseNames) {
        this.upperCaseNames = upperCaseNames;
	}
	
	/**
	 * Gets the properties from parsed document.
	 *
	 * @return the properties
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * characters.
	 *
	 * @param ch the char array
	 * @param start the start
	 * @param length the length
	 * @throws SAXException the SAX exception
	 */
	public void characters(char ch[], int start, int length) throws SAXException {
        if (readingName) {
            // Text may arrive in several callbacks, so each chunk is appended until the tag ends.
            currentName = currentName == null ? new String(ch, start, length) : currentName + new String(ch, start, length);
        } else if (readingValue) {
            currentValue = currentValue == null ? new String(ch, start, length) : currentValue + new String(ch, start, length);
        }
    }

	/**
	 * end element.
	 *
	 * @param uri the uri
	 * @param localName the local name
	 * @param qName the q name
	 * @throws SAXException the SAX exception
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equalsIgnoreCase(STSPROP_TAG))
		{
			// Upper-casing happens at the end of each stsprop, so names are stored already
			// normalised.
			if (currentName != null && upperCaseNames)
				currentName = currentName.toUpperCase();
			// A property is stored only when both name and value were read; otherwise the partial
			// state carries into the next stsprop.
			if (currentName != null && currentValue != null) {
				properties.put(currentName,currentValue);
				currentName = null;
				currentValue = null;
			}
		}
		else if (qName.equalsIgnoreCase(NAME_TAG))
			readingName = false;
		else if (qName.equalsIgnoreCase(VALUE_TAG))
			readingValue = false;
	}

	/**
	 * start element.
	 *
	 * @param uri the uri
	 * @param localName the local name
	 * @param qName the qname (tag)
	 * @param attr the XML attr
	 * @throws SAXException the SAX exception
	 */
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
			// Tag names are matched case-insensitively on the qualified name, ignoring namespaces.
			if (qName.equalsIgnoreCase(NAME_TAG)) {
				readingName = true;
				currentName = null;
			} else if (qName.equalsIgnoreCase (VALUE_TAG)) {
				readingValue = true;
				currentValue = null;
			}
	}
}
