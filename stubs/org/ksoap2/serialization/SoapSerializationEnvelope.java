// Stand-in for the ksoap2 library (org.ksoap2), which no registry serves: a SOAP 1.1 envelope that
// writes a SoapObject request and reads the response into SoapObject / SoapPrimitive / SoapFault.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * true: the parameters are written in the method's namespace without type attributes, as .NET
     * services read them; false: unqualified parameters with xsi:type.
     */
    public boolean dotNet;

    /** "namespace|name" of a response element -> class it is read into. */
    private final Map<String, Class<?>> mappings = new HashMap<String, Class<?>>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Reads response elements with this namespace and name into a new instance of clazz. */
    public void addMapping(String namespace, String name, Class<?> clazz) {
        mappings.put(namespace + "|" + name, clazz);
    }

    @Override
    public void writeRequest(OutputStream out) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        if (bodyOut instanceof SoapObject) {
            // A bodyOut that is not a SoapObject leaves the Body empty in this stub, unlike
            // ksoap2, which serializes other body objects as well.
            writeObject(xml, (SoapObject) bodyOut, true);
        }
        xml.append("</v:Body></v:Envelope>");
        out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void writeObject(StringBuilder xml, SoapObject object, boolean method) {
        String tag = object.name;
        if (method && !dotNet) {
            tag = "n0:" + object.name;
            xml.append('<').append(tag).append(" xmlns:n0=\"").append(escape(object.namespace)).append("\">");
        } else if (method) {
            xml.append('<').append(tag).append(" xmlns=\"").append(escape(object.namespace)).append("\">");
        } else {
            xml.append('<').append(tag).append('>');
        }
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.propertyNames.get(i);
            Object value = object.propertyValues.get(i);
            if (value instanceof SoapObject) {
                // A nested SoapObject is written under its own name, and the property name is
                // ignored; ksoap2 names the element after the property.
                writeObject(xml, (SoapObject) value, false);
            } else if (value == null) {
                xml.append('<').append(name).append(" i:nil=\"true\" />");
            } else {
                xml.append('<').append(name);
                if (!dotNet) {
                    // Only Integer and Boolean get their own xsi:type here, so any other value, a
                    // Long included, is typed d:string; ksoap2 writes d:long for a Long.
                    xml.append(" i:type=\"d:").append(value instanceof Integer ? "int" : value instanceof Boolean ? "boolean" : "string").append('"');
                }
                xml.append('>').append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        xml.append("</").append(tag).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parseResponse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(in);
            body = firstChild(document.getDocumentElement(), ENV, "Body");
        } catch (Exception e) {
            throw new IOException("SOAP 응답을 읽을 수 없습니다: " + e.getMessage(), e);
        }
        if (body == null) {
            throw new IOException("SOAP 응답에 Body가 없습니다");
        }
        Element content = firstChild(body, null, null);
        if (content == null) {
            bodyIn = null;
        } else if (ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
            bodyIn = new SoapFault(childText(content, "faultstring"));
        } else {
            bodyIn = readValue(content);
        }
    }

    private Object readValue(Element element) throws IOException {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        Class<?> mapped = mappings.get(element.getNamespaceURI() + "|" + element.getLocalName());
        if (mapped != null) {
            return readMapped(element, mapped);
        }
        if (firstChild(element, null, null) == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                object.addProperty(n.getLocalName(), readValue((Element) n));
            }
        }
        return object;
    }

    private Object readMapped(Element element, Class<?> clazz) throws IOException {
        KvmSerializable object;
        try {
            object = (KvmSerializable) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IOException("매핑된 클래스를 만들 수 없습니다: " + clazz.getName(), e);
        }
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(i, new Hashtable<Object, Object>(), info);
            String text = childText(element, info.name);
            if (text != null) {
                // Only Integer properties are converted in this stub, and every other declared
                // type, Boolean or Long included, receives the raw text String; ksoap2 converts
                // those types.
                object.setProperty(i, info.type == Integer.class ? (Object) Integer.valueOf(text.trim()) : text);
            }
        }
        return object;
    }

    /** The first child element, optionally with the given namespace and local name. */
    private static Element firstChild(Element parent, String namespace, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null
                    || (localName.equals(n.getLocalName()) && namespace.equals(n.getNamespaceURI())))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return null;
    }
}
