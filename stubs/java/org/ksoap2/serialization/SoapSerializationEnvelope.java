// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2-android is not served by any registry).
package org.ksoap2.serialization;

import java.io.IOException;
import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The first property of the reply's element, e.g. the return value of the call. */
	public Object getResponse() throws IOException {
		if (!(bodyIn instanceof SoapObject))
			return bodyIn;
		SoapObject reply = (SoapObject) bodyIn;
		// Only the first property comes back; ksoap2 returns a Vector of all of them when there
		// are several.
		return reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
	}
}
