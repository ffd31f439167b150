/*
 * Logs SAX parse problems through the StsPropertiesParser logger instead of throwing: errors and
 * fatal errors go out at error level, warnings at warn level, and each callback returns normally.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SaxErrorHandler implements ErrorHandler {

	final StsPropertiesParser handler;
	
	public SaxErrorHandler(StsPropertiesParser handler) {
		this.handler = handler;
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		// Only the message is logged; the line and column numbers the exception carries are not
		// added.
		StsPropertiesParser.logger.error(exception.getMessage());
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		StsPropertiesParser.logger.error(exception.getMessage());
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		StsPropertiesParser.logger.warn(exception.getMessage());		
	}	
	
}
