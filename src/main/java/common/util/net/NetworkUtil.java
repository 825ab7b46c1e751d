/*
 * Counts the networks the system ConnectivityManager reports as connected right now.
 */
package common.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetworkUtil {
	/** How many networks are connected now. */
	public static int countConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		int count = 0;
		for (Network n : cm.getAllNetworks()) {
			NetworkInfo info = cm.getNetworkInfo(n);
			// getNetworkInfo gives null for a network the system no longer knows; such a network
			// is skipped.
			if (info != null && info.isConnected()) {
				count++;
			}
		}
		return count;
	}
}
