// Part of the stand-in servers (StubServer, StubTwitter) for the app's web API and for Twitter,
// which can't be reached here: a tiny JSON reader and writer, so that the stand-ins need nothing
// but the JDK. Not a library stand-in: the app's own code keeps using org.json.
package com.cyvitix.mini.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into Map (objects, in order), List, String, Long/Double, Boolean and null; writes
 * the same kinds back.
 */
final class MiniJson {
	private final String text;
	private int pos;

	private MiniJson(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		final MiniJson reader = new MiniJson(text);
		final Object value = reader.value();
		reader.space();
		if (reader.pos != text.length()) {
			throw reader.error("trailing text");
		}
		return value;
	}

	static String write(Object value) {
		final StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				quote(entry.getKey(), out);
				out.append(':');
				write(entry.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object item : (List<Object>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(item, out);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			quote(value.toString(), out);
		}
	}

	private static void quote(String s, StringBuilder out) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}

	private Object value() {
		space();
		if (pos >= text.length()) {
			throw error("unexpected end");
		}
		final char c = text.charAt(pos);
		if (c == '{') {
			pos++;
			final Map<String, Object> map = new LinkedHashMap<String, Object>();
			space();
			if (peek('}')) {
				return map;
			}
			do {
				space();
				final String key = string();
				space();
				expect(':');
				map.put(key, value());
				space();
			} while (peek(','));
			expect('}');
			return map;
		} else if (c == '[') {
			pos++;
			final List<Object> list = new ArrayList<Object>();
			space();
			if (peek(']')) {
				return list;
			}
			do {
				list.add(value());
				space();
			} while (peek(','));
			expect(']');
			return list;
		} else if (c == '"') {
			return string();
		} else if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		} else if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		} else if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		final int start = pos;
		// Any run of sign, digit, dot and exponent characters is taken. So "+1" and "01" are read
		// (as 1.0 and 1) where the JSON grammar rejects both, and a run Double cannot parse, such
		// as "1.2.3", fails with "bad number".
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		final String number = text.substring(start, pos);
		if (number.isEmpty()) {
			throw error("unexpected character");
		}
		try {
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error("bad number");
		}
	}

	private String string() {
		expect('"');
		final StringBuilder out = new StringBuilder();
		while (pos < text.length()) {
			final char c = text.charAt(pos++);
			if (c == '"') {
				return out.toString();
			}
			if (c != '\\') {
				out.append(c);
				continue;
			}
			if (pos >= text.length()) {
				break;
			}
			final char e = text.charAt(pos++);
			switch (e) {
			case 'n':
				out.append('\n');
				break;
			case 't':
				out.append('\t');
				break;
			case 'r':
				out.append('\r');
				break;
			case 'b':
				out.append('\b');
				break;
			case 'f':
				out.append('\f');
				break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("bad escape");
				}
				out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default:
				// Any other escaped character is kept as is. So \/ gives /, as JSON defines it,
				// but \x also gives x, where the JSON grammar has no such escape.
				out.append(e);
			}
		}
		throw error("unterminated string");
	}

	private void space() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private boolean peek(char c) {
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c)) {
			throw error("expected '" + c + "'");
		}
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException("JSON: " + message + " at " + pos);
	}
}
