// Stand-in for ksoap2's HttpTransportSE (ksoap2-android is not served by any registry): POSTs the envelope to the URL and reads the reply into it.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
	private final String url;
	private final int timeout = 20000;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** SOAP 1.1 over HTTP: SOAPAction is the given action, quoted ("" when null); a 500 reply carries a Fault. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = envelope.toXml();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			// The action is always quoted here; ksoap2 sends a given action as it is and "" only
			// for null.
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + code);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				reply.write(buffer, 0, n);
			in.close();
			if (code >= 400 && code != 500)
				throw new IOException("HTTP " + code);
			envelope.parse(reply.toByteArray());
		} finally {
			connection.disconnect();
		}
	}
}
