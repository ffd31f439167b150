/*
 * Reads name/value pairs and a signature from a compiled Android XML resource at construction and
 * keeps the pairs as this list's own elements. A property element starts a new pair named by its
 * key attribute, and the following text sets its value and adds the pair; text met while no
 * property is open, as inside a signature element, is stored as the signature instead. toPlainText
 * and toProperties then render the loaded list.
 */
package com.zenbetra.vinaccess.vintoken.sdk.properties;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.NameValuePair;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import java.util.ArrayList;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;

/**
 * Read properties from xml resource.
 *
 */
public class AndroidVTProperties extends ArrayList<NameValuePair>
		implements VTProperties {

	private static final long serialVersionUID = 7203616471273734582L;

	private static final String SIGNATURE_TAG = "signature";
	private static final String PROPERTY_TAG = "property";
	private static final String KEY_TAG = "key";

	private int resourceId;
	private Context context;
	private String signature;

	private static final Logger LOG = LoggerFactory.getLogger(
			AndroidVTProperties.class);

	/**
	 * Loading runs here, so a bad resource makes the constructor itself throw.
	 */
	public AndroidVTProperties(int resId, Context context)
			throws InitializationException {
		this.resourceId = resId;
		this.context = context;
		this.signature = null;
		this.load();
	}

	/**
	 * Any exception from resource lookup or parsing becomes InitializationException 1001 with the
	 * original as cause; the parser is closed in every case.
	 */
	private void load() throws InitializationException {
		LOG.debug("Reading properties file...");
		XmlResourceParser parser = null;
		try {
			parser = this.context.getResources().getXml(
					this.resourceId);
			int eventType = parser.getEventType();

			// True while the next text belongs to the current property; it starts false, so text
			// before any property goes to the signature.
			boolean propertyName = false;
			NameValuePair nameValuePair = new NameValuePair();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals(AndroidVTProperties.PROPERTY_TAG)) {
						nameValuePair = new NameValuePair();
						nameValuePair.setName(parser.getAttributeValue(null,
								AndroidVTProperties.KEY_TAG));
						propertyName = true;
					} else if (name.equals(AndroidVTProperties.SIGNATURE_TAG)) {
						propertyName = false;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if (propertyName) {
						nameValuePair.setValue(parser.getText());
						this.add(nameValuePair);
					} else {
						// Each such text overwrites the previous one, so the last wins.
						this.signature = parser.getText();
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			throw new InitializationException(
					1001, e);
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
	}

	@Override
	public String getSignature() {
		return this.signature;
	}

	@Override
	public String toPlainText() {
		// Pairs are joined in document order with no separator.
		StringBuilder sb = new StringBuilder();
		for (NameValuePair valuePair : this) {
			sb.append(valuePair.toString());
		}
		return sb.toString();
	}

	@Override
	public Properties toProperties() {
		Properties properties = new Properties();
		for (NameValuePair valuePair : this) {
			properties.setProperty(valuePair.getName(), valuePair.getValue());
		}
		return properties;
	}
}
