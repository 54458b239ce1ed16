// Part of the stand-in for the app's XMPP server (its maker's server, which can't be had here).
package com.lanlatro.ufaconnect.stub;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's XMPP server (see XmppServer): one XML element with its
 * attributes and its content in order (text and child elements), and the reader that takes an XMPP
 * stream apart into its top-level elements. Names keep their prefix ("stream:features"); namespaces
 * are the xmlns attributes as written.
 */
final class XmlElement {
	final String name;
	final Map<String, String> attributes = new LinkedHashMap<>();
	/** Text (String) and child elements (XmlElement) in document order. */
	final List<Object> content = new ArrayList<>();

	XmlElement(String name) {
		this.name = name;
	}

	String attr(String key) {
		return attributes.get(key);
	}

	XmlElement attr(String key, String value) {
		if (value != null) {
			attributes.put(key, value);
		}
		return this;
	}

	String namespace() {
		return attributes.get("xmlns");
	}

	XmlElement add(XmlElement child) {
		content.add(child);
		return this;
	}

	XmlElement text(String text) {
		content.add(text);
		return this;
	}

	List<XmlElement> children() {
		List<XmlElement> list = new ArrayList<>();
		for (Object o : content) {
			if (o instanceof XmlElement) {
				list.add((XmlElement) o);
			}
		}
		return list;
	}

	/** The first child with this name (prefix included), or null. */
	XmlElement child(String childName) {
		for (Object o : content) {
			if (o instanceof XmlElement && ((XmlElement) o).name.equals(childName)) {
				return (XmlElement) o;
			}
		}
		return null;
	}

	/** The first child with this name and namespace, or null. */
	XmlElement child(String childName, String ns) {
		for (Object o : content) {
			if (o instanceof XmlElement && ((XmlElement) o).name.equals(childName) && ns.equals(((XmlElement) o).namespace())) {
				return (XmlElement) o;
			}
		}
		return null;
	}

	/** The text directly inside this element. */
	String text() {
		StringBuilder sb = new StringBuilder();
		for (Object o : content) {
			if (o instanceof String) {
				sb.append((String) o);
			}
		}
		return sb.toString();
	}

	/** The text of the first child with this name, or null when there is none. */
	String childText(String childName) {
		XmlElement c = child(childName);
		return c == null ? null : c.text();
	}

	String toXml() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	void write(StringBuilder sb) {
		openTag(sb);
		if (content.isEmpty()) {
			sb.setLength(sb.length() - 1);
			sb.append("/>");
			return;
		}
		for (Object o : content) {
			if (o instanceof XmlElement) {
				((XmlElement) o).write(sb);
			} else {
				sb.append(escape((String) o));
			}
		}
		sb.append("</").append(name).append('>');
	}

	/** The start tag alone, as a stream header is written. */
	String startTag() {
		StringBuilder sb = new StringBuilder();
		openTag(sb);
		return sb.toString();
	}

	private void openTag(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
		}
		sb.append('>');
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '\'': sb.append("&apos;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Parses one complete element, such as an <lkkast> payload; null when it is not well formed. */
	static XmlElement parse(String xml) {
		try {
			StreamReader r = new StreamReader(new StringReader(xml));
			r.skipProlog();
			return r.readElement(r.readStartName());
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Reads an XMPP stream: the stream header, then each top-level element whole. Handles the XML
	 * declaration, comments, CDATA, character and the five predefined entity references.
	 */
	static final class StreamReader {
		private final Reader in;
		private int pushed = -2;

		StreamReader(Reader in) {
			this.in = in;
		}

		private int read() throws IOException {
			if (pushed != -2) {
				int c = pushed;
				pushed = -2;
				return c;
			}
			return in.read();
		}

		private int readOrFail() throws IOException {
			int c = read();
			if (c < 0) {
				throw new IOException("stream ended");
			}
			return c;
		}

		private void unread(int c) {
			pushed = c;
		}

		/** Skips white space, the XML declaration and comments up to the next '<'. */
		void skipProlog() throws IOException {
			while (true) {
				int c = readOrFail();
				if (Character.isWhitespace(c)) {
					continue;
				}
				if (c != '<') {
					throw new IOException("markup expected");
				}
				int n = readOrFail();
				if (n == '?') {
					skipPast("?>");
				} else if (n == '!') {
					skipPast("-->");
				} else {
					unread(n);
					return;
				}
			}
		}

		/** After skipProlog: reads the name of the start tag that follows the '<'. */
		String readStartName() throws IOException {
			return readName();
		}

		/** Reads the stream header: the start tag of stream:stream, with no content. */
		XmlElement readStreamHeader() throws IOException {
			skipProlog();
			XmlElement e = new XmlElement(readName());
			readAttributes(e);
			return e;
		}

		/**
		 * Reads the next top-level element of the stream; null when the stream is closed (its end tag
		 * or the end of the input).
		 */
		XmlElement next() throws IOException {
			while (true) {
				int c = read();
				if (c < 0) {
					return null;
				}
				if (Character.isWhitespace(c)) {
					continue;
				}
				if (c != '<') {
					throw new IOException("markup expected");
				}
				int n = readOrFail();
				if (n == '/') {
					readName();
					skipPast(">");
					return null;
				}
				if (n == '?') {
					skipPast("?>");
					continue;
				}
				if (n == '!') {
					skipPast("-->");
					continue;
				}
				unread(n);
				return readElement(readName());
			}
		}

		/** Reads the rest of an element whose '<' and name were read. */
		XmlElement readElement(String name) throws IOException {
			XmlElement e = new XmlElement(name);
			if (readAttributes(e)) {
				return e;
			}
			StringBuilder text = new StringBuilder();
			while (true) {
				int c = readOrFail();
				if (c == '<') {
					int n = readOrFail();
					if (n == '/') {
						String end = readName();
						skipPast(">");
						if (!end.equals(name)) {
							throw new IOException("</" + end + "> closes <" + name + ">");
						}
						flush(e, text);
						return e;
					}
					if (n == '!') {
						int m = readOrFail();
						if (m == '[') {
							skipPast("CDATA[");
							text.append(readUntil("]]>"));
						} else {
							skipPast("-->");
						}
						continue;
					}
					if (n == '?') {
						skipPast("?>");
						continue;
					}
					unread(n);
					flush(e, text);
					e.add(readElement(readName()));
				} else if (c == '&') {
					text.append(readEntity());
				} else {
					// Line ends are kept as they arrive, so a CR LF pair stays two characters in
					// the text, whereas an XML 1.0 parser turns it into a single line feed.
					text.append((char) c);
				}
			}
		}

		private static void flush(XmlElement e, StringBuilder text) {
			if (text.length() > 0) {
				e.text(text.toString());
				text.setLength(0);
			}
		}

		/** Reads attributes up to the end of the start tag; true when the tag closes itself. */
		private boolean readAttributes(XmlElement e) throws IOException {
			while (true) {
				int c = readOrFail();
				if (Character.isWhitespace(c)) {
					continue;
				}
				if (c == '>') {
					return false;
				}
				if (c == '/') {
					skipPast(">");
					return true;
				}
				unread(c);
				String key = readName();
				int eq = readOrFail();
				while (Character.isWhitespace(eq)) {
					eq = readOrFail();
				}
				if (eq != '=') {
					throw new IOException("'=' expected after " + key);
				}
				int quote = readOrFail();
				while (Character.isWhitespace(quote)) {
					quote = readOrFail();
				}
				if (quote != '\'' && quote != '"') {
					throw new IOException("quote expected");
				}
				StringBuilder value = new StringBuilder();
				while (true) {
					int v = readOrFail();
					if (v == quote) {
						break;
					}
					if (v == '&') {
						value.append(readEntity());
					} else {
						value.append((char) v);
					}
				}
				// A repeated attribute name overwrites the earlier value here, where XML 1.0
				// rejects the document as not well formed; tabs and line breaks inside the value
				// are also kept as written, where XML 1.0 turns them into spaces.
				e.attributes.put(key, value.toString());
			}
		}

		private String readName() throws IOException {
			StringBuilder sb = new StringBuilder();
			while (true) {
				int c = readOrFail();
				if (Character.isWhitespace(c) || c == '>' || c == '/' || c == '=') {
					unread(c);
					break;
				}
				sb.append((char) c);
			}
			if (sb.length() == 0) {
				throw new IOException("name expected");
			}
			return sb.toString();
		}

		/**
		 * After a '&': the character that the reference stands for. The app builds its XML by joining
		 * strings, so a '&' that starts no reference is taken as itself, as the text around it.
		 */
		private String readEntity() throws IOException {
			StringBuilder sb = new StringBuilder();
			while (true) {
				int c = readOrFail();
				if (c == ';') {
					break;
				}
				if (c == '<' || c == '&' || c == '\'' || c == '"' || Character.isWhitespace(c) || sb.length() == 10) {
					unread(c);
					return "&" + sb;
				}
				sb.append((char) c);
			}
			String ref = sb.toString();
			switch (ref) {
				case "lt": return "<";
				case "gt": return ">";
				case "amp": return "&";
				case "apos": return "'";
				case "quot": return "\"";
				default:
					try {
						if (ref.startsWith("#x")) {
							return new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
						}
						if (ref.startsWith("#")) {
							return new String(Character.toChars(Integer.parseInt(ref.substring(1))));
						}
					} catch (IllegalArgumentException e) {
						// not a character reference: kept as written
					}
					// An unknown named reference such as &nbsp; comes through as written here,
					// while an XML 1.0 parser rejects it, since only the five predefined entities
					// exist without a DTD.
					return "&" + ref + ";";
			}
		}

		private void skipPast(String end) throws IOException {
			readUntil(end);
		}

		private String readUntil(String end) throws IOException {
			StringBuilder sb = new StringBuilder();
			while (true) {
				sb.append((char) readOrFail());
				if (sb.length() >= end.length() && sb.substring(sb.length() - end.length()).equals(end)) {
					return sb.substring(0, sb.length() - end.length());
				}
			}
		}
	}
}
