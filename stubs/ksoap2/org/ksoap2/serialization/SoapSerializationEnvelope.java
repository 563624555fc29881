/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members that the app calls.
 * SoapSerializationEnvelope writes the request envelope and reads the result value from the response.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    private SoapObject request;
    private Element responseBody;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        request = soapObject;
    }

    public String requestXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + ENV + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + request.toXml() + "</soap:Body></soap:Envelope>";
    }

    // Parses the response envelope; a SOAP fault throws with its faultstring.
    public void parseResponse(byte[] xml) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception ex) {
            throw new IOException("Invalid SOAP response: " + ex.getMessage());
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null)
            throw new IOException("SOAP response has no body");
        if ("Fault".equals(content.getLocalName())) {
            Element faultString = firstChild(content, "faultstring");
            throw new IOException("SOAP fault: " + (faultString == null ? "" : faultString.getTextContent()));
        }
        responseBody = content;
    }

    // The first result element of the response, as its text.
    public Object getResponse() throws IOException {
        if (responseBody == null)
            throw new IOException("No response");
        Element result = firstChild(responseBody, null);
        return result == null ? null : result.getTextContent();
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        }
        return null;
    }
}
