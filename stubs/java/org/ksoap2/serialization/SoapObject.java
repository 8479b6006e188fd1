// Stand-in for ksoap2's SoapObject (ksoap2-android is not served by any registry): a named element with ordered, named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	public final String namespace;
	public final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/**
	 * An unknown name gives null here, while ksoap2 throws a RuntimeException.
	 */
	public Object getProperty(String name) {
		int i = names.indexOf(name);
		return i < 0 ? null : values.get(i);
	}

	/** Writes this object as the namespaced element of a call, its properties as unqualified child elements. */
	public void write(StringBuilder sb) {
		sb.append("<n0:").append(name).append(" xmlns:n0=\"").append(escape(namespace)).append("\">");
		writeProperties(sb);
		sb.append("</n0:").append(name).append('>');
	}

	private void writeProperties(StringBuilder sb) {
		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			sb.append('<').append(names.get(i)).append('>');
			if (value instanceof SoapObject)
				((SoapObject) value).writeProperties(sb);
			else if (value != null)
				sb.append(escape(value.toString()));
			sb.append("</").append(names.get(i)).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
