/*
 * One line of the VPN gateway stand-in's protocol (see Gateway): `VERB key=value ...`, the values
 * URL-encoded. Used by the gateway and the daemon stand-ins that talk to it.
 */
package stubs.gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Line {
	public final String verb;
	public final Map<String, String> fields = new LinkedHashMap<>();

	/** keyValues: key, value, key, value... (null values are left out). */
	public Line(String verb, String... keyValues) {
		this.verb = verb;
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				fields.put(keyValues[i], keyValues[i + 1]);
			}
		}
	}

	/** The field, or "" when it is missing. */
	public String get(String key) {
		return fields.getOrDefault(key, "");
	}

	public static Line parse(String text) {
		final String[] words = text.trim().split(" +");
		final Line line = new Line(words[0]);
		for (int i = 1; i < words.length; i++) {
			final int eq = words[i].indexOf('=');
			if (eq > 0) {
				line.fields.put(words[i].substring(0, eq), URLDecoder.decode(words[i].substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return line;
	}

	/** The next line, or null at the end of the stream. */
	public static Line read(BufferedReader in) throws IOException {
		final String text = in.readLine();
		return text == null || text.trim().isEmpty() ? null : parse(text);
	}

	public void write(Writer out) throws IOException {
		out.write(this + "\n");
		out.flush();
	}

	@Override
	public String toString() {
		final StringBuilder s = new StringBuilder(verb);
		for (Map.Entry<String, String> e : fields.entrySet()) {
			s.append(' ').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return s.toString();
	}
}
