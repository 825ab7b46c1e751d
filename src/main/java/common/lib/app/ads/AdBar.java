package common.lib.app.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.JalnoVo.Android.Widget.InfoBar;

import outside.AdNetwork;

/** An info bar showing an ad of the ad network; a click goes to the listener. */
public class AdBar extends FrameLayout implements InfoBar.Content {
	public AdBar(Context context, final InfoBar.Listener listener) {
		super(context);
		addView(AdNetwork.createAdView(context));
		setVisibility(listener.isSuppressed() ? GONE : VISIBLE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
	}

	@Override
	public View getView() {
		return this;
	}
}
