/*
 * Stand-in for the ksoap2-android library (not served by Maven Central): only the members the
 * token SDK calls. Writes the SOAP 1.1 request envelope of bodyOut and reads a reply envelope
 * into bodyIn (a SoapObject tree, or a SoapFault).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public boolean implicitTypes;

    public boolean dotNet;

    public Object bodyIn;

    public Object bodyOut;

    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(Object soapObject) {
        this.bodyOut = soapObject;
    }

    /**
     * Reads only bodyOut: version, implicitTypes, dotNet and addAdornments are ignored, so no
     * xsi:type attributes or prefixes are written, unlike ksoap2, which adds type attributes
     * unless implicitTypes is set.
     */
    public String writeRequest() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header />");
        sb.append("<v:Body><").append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace()))
                .append("\">");
        writeChildren(sb, body);
        sb.append("</").append(body.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private void writeChildren(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            writeElement(sb, object.getPropertyName(i), object.getProperty(i));
        }
    }

    @SuppressWarnings("rawtypes")
    private void writeElement(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>');
        if (value instanceof SoapObject) {
            writeChildren(sb, (SoapObject) value);
        } else if (value instanceof KvmSerializable) {
            KvmSerializable kvm = (KvmSerializable) value;
            for (int i = 0; i < kvm.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                kvm.getPropertyInfo(i, new Hashtable(), info);
                writeElement(sb, info.name, kvm.getProperty(i));
            }
        } else if (value != null) {
            sb.append(escape(value.toString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads a reply: the first element of the Body becomes bodyIn.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parse(parser);
    }

    public void parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        parse(parser);
    }

    private void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        bodyIn = null;
        int event = parser.getEventType();
        boolean inBody = false;
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (inBody) {
                    Object element = readElement(parser);
                    bodyIn = element;
                    // Only faultcode and faultstring are kept here, and the Fault's namespace is
                    // not checked.
                    if (element instanceof SoapObject && "Fault".equals(((SoapObject) element).getName())) {
                        SoapObject fault = (SoapObject) element;
                        bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
                    }
                    return;
                }
                if ("Body".equals(parser.getName())) {
                    inBody = true;
                }
            }
            event = parser.next();
        }
        throw new XmlPullParserException("No SOAP Body in the reply");
    }

    private static String text(SoapObject object, String name) {
        return object.hasProperty(name) ? String.valueOf(object.getProperty(name)) : null;
    }

    /** Reads the element at the parser (a START_TAG) up to its END_TAG. */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = parser.getName();
        SoapObject object = new SoapObject(parser.getNamespace(), name);
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
            event = parser.next();
        }
        // When an element has children, its own text is dropped, so mixed content loses its text.
        return hasChildren ? object : new SoapPrimitive(name, text.toString());
    }
}
