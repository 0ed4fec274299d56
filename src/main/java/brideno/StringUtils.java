/*
 * Decodes HTML 3.2 character entities in one left-to-right pass. unescapeHtml3 finds each '&' that
 * has a nearby ';' and asks decodeEntity for the text between them. Whenever that returns null,
 * the raw characters are copied unchanged.
 */
package brideno;

/**
 * Text helpers for what the server sends HTML-escaped.
 */
public class StringUtils {

	// HTML 3.2 的 ISO-8859-1 实体名，依次对应字符 160 到 255
	private static final String[] ISO8859_1 = { "nbsp", "iexcl", "cent", "pound", "curren", "yen",
			"brvbar", "sect", "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg",
			"plusmn", "sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm",
			"raquo", "frac14", "frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc", "Atilde",
			"Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave",
			"Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde",
			"Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN",
			"szlig", "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil",
			"egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml", "eth",
			"ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave",
			"uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };

	/**
	 * Replaces the HTML 3.2 entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot;, the ISO-8859-1 names
	 * and numeric &amp;#NN; / &amp;#xHH; forms) by their characters. Unknown entities stay as
	 * they are; null gives null.
	 */
	public static String unescapeHtml3(String str) {
		if (str == null || str.indexOf('&') < 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			int semi = c == '&' ? str.indexOf(';', i + 1) : -1;
			// The name must be non-empty and at most 9 characters long: for "&amp;" at i = 0, semi
			// is 4, so both 4 > 1 and 4 <= 10 hold.
			if (semi > i + 1 && semi - i <= 10) {
				String entity = decodeEntity(str.substring(i + 1, semi));
				if (entity != null) {
					sb.append(entity);
					i = semi + 1;
					continue;
				}
			}
			// For an unknown entity only the '&' is copied, so scanning resumes on the next
			// character and can still decode a later entity.
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static String decodeEntity(String name) {
		if (name.charAt(0) == '#') {
			// Decimal, or hex after x/X. A bad number such as "#" alone throws
			// NumberFormatException, and an invalid code point makes toChars throw; both are
			// IllegalArgumentException and give null. Code points above 0xFFFF become a surrogate
			// pair.
			try {
				int code;
				if (name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')) {
					code = Integer.parseInt(name.substring(2), 16);
				} else {
					code = Integer.parseInt(name.substring(1));
				}
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		if (name.equals("amp")) {
			return "&";
		} else if (name.equals("lt")) {
			return "<";
		} else if (name.equals("gt")) {
			return ">";
		} else if (name.equals("quot")) {
			return "\"";
		}
		// Matching is case-sensitive, and entry i stands for character 160 + i, so reordering the
		// table changes every decoded character.
		for (int i = 0; i < ISO8859_1.length; i++) {
			if (ISO8859_1[i].equals(name)) {
				return String.valueOf((char) (160 + i));
			}
		}
		return null;
	}
}
