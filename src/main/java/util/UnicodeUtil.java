package util;

/**
 * Turns \\uXXXX escapes into their characters; other text and null pass unchanged.
 */
public class UnicodeUtil {

	public static String decodeUnicode(String text) {
		if (text == null || text.indexOf("\\u") < 0) return text;
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
				try {
					sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: kept as it is
				}
			}
			sb.append(text.charAt(i++));
		}
		return sb.toString();
	}
}
