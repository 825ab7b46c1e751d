/*
 * Stand-in for the licence server (it cannot be had here): it refuses every licence,
 * so the app's licence check stays in force and never passes.
 */
package outside;

public class LicenseServer {
	public static boolean isLicensed() {
		return false;
	}
}
