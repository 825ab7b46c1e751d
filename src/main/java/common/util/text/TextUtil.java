package common.util.text;

public final class TextUtil {
	/** Equal texts; two nulls are equal. */
	public static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
