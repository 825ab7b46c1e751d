/*
 * A null string and a zero-length string both count as empty.
 */
package common.lib.text;

public final class StringUtil {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
