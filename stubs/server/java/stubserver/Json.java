// Server stand-in: writes replies as one line of JSON, every value as a string.
package stubserver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Json {
	/** a reply: "result", "status_code" and the given key, value pairs */
	public static Map<String, Object> reply(String status, Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("result", status.equals("0") ? "success" : "fail");
		map.put("status_code", status);
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	/** an object from key, value pairs */
	public static Map<String, Object> object(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			out.append('{');
			String comma = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(comma);
				string(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
				comma = ",";
			}
			out.append('}');
		} else if (value instanceof Collection) {
			out.append('[');
			String comma = "";
			for (Object item : (Collection<?>) value) {
				out.append(comma);
				write(item, out);
				comma = ",";
			}
			out.append(']');
		} else {
			string(String.valueOf(value), out);
		}
	}

	private static void string(String s, StringBuilder out) {
		out.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
		}
		out.append('"');
	}
}
