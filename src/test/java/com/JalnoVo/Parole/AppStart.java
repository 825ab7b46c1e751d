/*
 * Prints what the app's first screen shows, without checking anything. The launcher activity is
 * looked up from the manifest and set up through Robolectric. The test then prints the screen's
 * title, the text of every visible text view, and the titles of the visible options menu items.
 */
package com.JalnoVo.Parole;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The README's start command (not a test; the test run leaves it out): Robolectric creates
 * ParoleApp, then the activity that the manifest names as launcher, and this prints what its
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first launcher match is used; get(0) throws when the manifest declares none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() carries the activity through create, start and resume, so its views and options
		// menu exist.
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("Screen: " + cls.getSimpleName() + " - " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "  ");
		Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
		// The menu is null when the activity creates none, and then nothing is printed.
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("  Menu: " + menu.getItem(i).getTitle());
			}
		}
	}

	/**
	 * An invisible view is skipped together with its whole subtree. The indent stays the same at
	 * every depth, so the nesting is not shown.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
