/*
 * Stand-in for androidx.core's ActivityCompat (no registry here serves androidx.core):
 * only the members this app calls, handing on to the framework's own calls.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
