/*
 * Stand-in support: a minimal JSON writer and reader for the stand-in of the vendor's cloud servers
 * (StubServer). JDK only; maps, lists, strings, numbers, booleans and null.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes maps, lists, numbers, booleans and null as JSON, and any other value as its toString
 * text, escaping quotes, backslashes and control characters. parse reads by recursive descent over
 * one position index. Objects keep key order, and a run of +-0123456789.eE becomes a Long when it
 * is only an optional minus and digits, else a Double.
 */
final class Json {
	private final String s;
	private int p;

	private Json(String s) { this.s = s; }

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) b.append("null");
		else if (o instanceof Number || o instanceof Boolean) b.append(o);
		else if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			String sep = "";
			for (Object x : (List<?>) o) { b.append(sep); write(b, x); sep = ","; }
			b.append(']');
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	/** Parses a JSON text; numbers come back as Long or Double. Throws IllegalArgumentException on bad input. */
	static Object parse(String text) {
		Json j = new Json(text);
		Object o = j.value();
		j.ws();
		if (j.p != text.length()) throw new IllegalArgumentException("trailing text at " + j.p);
		return o;
	}

	private void ws() { while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++; }

	private Object value() {
		ws();
		if (p >= s.length()) throw new IllegalArgumentException("end of text");
		char c = s.charAt(p);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			p++; ws();
			if (s.charAt(p) == '}') { p++; return m; }
			while (true) {
				ws();
				String k = (String) value();
				ws(); expect(':');
				m.put(k, value());
				ws();
				if (s.charAt(p++) == '}') return m;
				if (s.charAt(p - 1) != ',') throw new IllegalArgumentException("',' expected at " + p);
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			p++; ws();
			if (s.charAt(p) == ']') { p++; return l; }
			while (true) {
				l.add(value());
				ws();
				if (s.charAt(p++) == ']') return l;
				if (s.charAt(p - 1) != ',') throw new IllegalArgumentException("',' expected at " + p);
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			p++;
			while ((c = s.charAt(p++)) != '"') {
				if (c == '\\') {
					c = s.charAt(p++);
					if (c == 'u') { b.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; }
					else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
				} else b.append(c);
			}
			return b.toString();
		}
		for (String w : new String[] {"true", "false", "null"})
			if (s.startsWith(w, p)) { p += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
		int st = p;
		while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
		String n = s.substring(st, p);
		if (n.isEmpty()) throw new IllegalArgumentException("bad value at " + st);
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	private void expect(char c) {
		if (s.charAt(p++) != c) throw new IllegalArgumentException("'" + c + "' expected at " + (p - 1));
	}
}
