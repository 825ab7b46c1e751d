/*
 * Stand-in for the ad network (its SDK is not available here): after initialize it gives a plain
 * placeholder ad view, a grey box saying "Ad".
 */
package outside;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdNetwork {
	private static boolean initialized;

	public static void initialize(Context context) {
		initialized = true;
	}

	/** The ad view; before initialize it stays empty. */
	public static View createAdView(Context context) {
		TextView ad = new TextView(context);
		ad.setGravity(Gravity.CENTER);
		ad.setMinHeight(120);
		ad.setBackgroundColor(Color.LTGRAY);
		if (initialized) {
			ad.setText("Ad");
		}
		return ad;
	}
}
