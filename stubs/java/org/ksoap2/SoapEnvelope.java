// Stand-in for ksoap2's SoapEnvelope (ksoap2-android is not served by any registry): writes a SOAP 1.1 request body and reads the reply's body.
package org.ksoap2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	/** The request: a SoapObject whose properties become the child elements of the call's element. */
	public Object bodyOut;
	/** The reply: the SoapObject read from the first element of the reply's Body. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public byte[] toXml() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		((SoapObject) bodyOut).write(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	/** Reads the reply; a soap Fault becomes an IOException with its faultstring. */
	public void parse(byte[] xml) throws IOException {
		Element body = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
			for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && "Body".equals(n.getLocalName()))
					body = (Element) n;
		} catch (Exception e) {
			throw new IOException("SOAP reply can't be read: " + e.getMessage(), e);
		}
		if (body == null)
			throw new IOException("SOAP reply has no Body");
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Object read = read((Element) n);
			// A fault is thrown here, so from call; ksoap2 keeps it in bodyIn as a SoapFault,
			// which getResponse throws.
			if ("Fault".equals(n.getLocalName()) && read instanceof SoapObject)
				throw new IOException("SOAP fault: " + ((SoapObject) read).getProperty("faultstring"));
			bodyIn = read;
			return;
		}
	}

	/** An element with child elements becomes a SoapObject, one with text only a SoapPrimitive. */
	private static Object read(Element e) {
		boolean hasChildren = false;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			hasChildren |= n instanceof Element;
		if (!hasChildren)
			return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
		SoapObject object = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				object.addProperty(n.getLocalName(), read((Element) n));
		return object;
	}
}
