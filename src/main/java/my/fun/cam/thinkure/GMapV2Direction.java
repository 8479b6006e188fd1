package my.fun.cam.thinkure;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.google.android.gms.maps.model.LatLng;

/** Reads a route from the XML answer of the Google Directions service. */
public class GMapV2Direction {

	/**
	 * This takes the first matching descendant. A missing tag ends in a null pointer, not a
	 * default.
	 */
	static double value(Element parent, String tag) {
		return Double.parseDouble(parent.getElementsByTagName(tag).item(0).getTextContent());
	}

	/** The route's points: where each step starts, and where the last one ends. */
	public ArrayList<LatLng> getDirection(Document doc) {
		// n steps give n+1 points, e.g. 3 steps give 4. A document with no step gives an empty
		// list.
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			Element start = (Element) step.getElementsByTagName("start_location").item(0);
			points.add(new LatLng(value(start, "lat"), value(start, "lng")));
			if (i == steps.getLength() - 1) {
				Element end = (Element) step.getElementsByTagName("end_location").item(0);
				points.add(new LatLng(value(end, "lat"), value(end, "lng")));
			}
		}
		return points;
	}

	/** The whole route's duration as the service words it, e.g. "25 mins". */
	public String getDurationText(Document doc) {
		NodeList durations = doc.getElementsByTagName("duration");
		if (durations.getLength() == 0)
			return "";
		// The last <duration> in document order is taken as the route's total. Step durations come
		// before it.
		Element total = (Element) durations.item(durations.getLength() - 1);
		return total.getElementsByTagName("text").item(0).getTextContent();
	}
}
