/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members that the app calls.
 * SoapObject is a method call: its name, namespace and ordered properties.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String propertyName, Object value) {
        properties.add(new String[]{propertyName, value == null ? null : value.toString()});
        return this;
    }

    // <name xmlns="namespace"><property>value</property>...</name>
    String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(name).append(" xmlns=\"").append(SoapEnvelope.escape(namespace)).append("\">");
        for (String[] p : properties) {
            if (p[1] == null)
                sb.append('<').append(p[0]).append(" xsi:nil=\"true\"/>");
            else
                sb.append('<').append(p[0]).append('>').append(SoapEnvelope.escape(p[1])).append("</").append(p[0]).append('>');
        }
        return sb.append("</").append(name).append('>').toString();
    }
}
