package common.lib.app.plugins;

import android.view.Menu;

import com.JalnoVo.Android.Tools.DialogActivity;

/**
 * An entry for an add-on of the program: its version, its info (icon, name, package id) and
 * the activity that starts it.
 */
public abstract class Plugin {
	public int versionCode;
	public String versionName;

	protected void setVersion(int code, String name) {
		versionCode = code;
		versionName = name;
	}

	/** The entry's info, or null when the plugin offers no entry. */
	public Info getInfo() {
		return createInfo();
	}

	protected abstract Info createInfo();

	/** Adds the plugin's items to an activity's menu; none by default. */
	public void onCreateMenu(DialogActivity activity, Menu menu) {
	}

	/** Class name of the activity that starts the plugin. */
	public abstract String getActivityName();

	public static class Info {
		public final int drawableRes;
		public final int stringRes;
		public final String packageId;

		public Info(int drawableRes, int stringRes, String packageId) {
			this.drawableRes = drawableRes;
			this.stringRes = stringRes;
			this.packageId = packageId;
		}
	}
}
