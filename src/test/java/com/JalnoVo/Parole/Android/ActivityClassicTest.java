/*
 * Robolectric tests of the main screen's options menu. The first test opens a small parole file
 * and checks that the menu starts the replik list and the rollen screen, the latter given the root
 * knoten. The second fakes a market app and checks the plugin entries: a missing plugin leads to
 * an install page or a store link, and an installed one starts directly. It also checks that the
 * no-ad entry goes away once its plugin is configured with empty strings.
 */
package com.JalnoVo.Parole.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.JalnoVo.Parole.Android.Classic.ActivityRollen;
import com.JalnoVo.Parole.Android.File.ActivityReplikList;
import com.JalnoVo.Parole.Android.Trust.ActivityInstallTrustPlugin;
import com.JalnoVo.Parole.Android.plugins.NoAdPlugin;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The main screen's menu leads to the file's repliks and to the rollen of the shown knoten. */
@RunWith(RobolectricTestRunner.class)
public class ActivityClassicTest {
	@Test
	public void menuOpensRepliksAndRollenOfTheShownKnoten() throws Exception {
		File f = new File(ParoleApp.instance.getFilesDir(), "c.parole");
		Files.write(f.toPath(), "{\"root\":{\"id\":\"r\",\"name\":\"Root\",\"children\":[{\"id\":\"k\",\"name\":\"Bank\"}]}}".getBytes("UTF-8"));
		// The file must be open before the screen is set up, as the screen shows the session this
		// call loads.
		assertTrue(ParoleApp.instance.open(f.getPath(), null, 0, false, true));
		ActivityClassic act = Robolectric.setupActivity(ActivityClassic.class);
		// Started intents are handed out one at a time, so each click is checked before the next.
		shadowOf(act).clickMenuItem(R.id.menuItem_repliks);
		assertEquals(ActivityReplikList.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		shadowOf(act).clickMenuItem(R.id.menuItem_rollen);
		Intent rollen = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityRollen.class.getName(), rollen.getComponent().getClassName());
		// Only built, not set up: the check needs just the knoten the intent carries, here the
		// root rather than its child Bank.
		Knoten shown = (Knoten) Robolectric.buildActivity(ActivityRollen.class, rollen).get().getParameter(Knoten.class);
		assertEquals("Root", shown.getName());
	}

	/**
	 * Returns null when no entry has exactly this title, which lets a test prove an entry is
	 * hidden.
	 */
	private static MenuItem item(Activity act, String title) {
		Menu menu = shadowOf(act).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/**
	 * Taps the titled entry and returns the intent it started; a missing title throws
	 * NullPointerException.
	 */
	private static Intent choose(Activity act, String title) {
		shadowOf(act).clickMenuItem(item(act, title).getItemId());
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void menuStartsPluginsOrTheirInstallPages() throws Exception {
		shadowOf(ParoleApp.instance).checkActivities(true); // as on a device: an app not installed cannot be started
		ShadowPackageManager pm = shadowOf(ParoleApp.instance.getPackageManager());
		// A fake market app for VIEW intents with the market scheme; with activity checks on, a
		// store link only starts if some app resolves it.
		ComponentName market = new ComponentName("m", "m.Market");
		pm.addActivityIfNotPresent(market);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addDataScheme("market");
		view.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(market, view);
		ActivityClassic act = Robolectric.setupActivity(ActivityClassic.class);
		assertNotNull(item(act, "Parole without ads"));
		Intent trust = choose(act, "Parole Trust plugin");
		assertEquals(ActivityInstallTrustPlugin.class.getName(), trust.getComponent().getClassName());
		ArrayList<View> found = new ArrayList<>();
		Robolectric.buildActivity(ActivityInstallTrustPlugin.class, trust).setup().get().getWindow().getDecorView()
				.findViewsWithText(found, "Install the Parole Trust plugin", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertEquals("market://details?id=com.JalnoVo.Parole.Plugin.File", choose(act, "Parole File plugin").getDataString());
		// Once an activity of the plugin package exists, the same entry starts it instead of the
		// store link.
		pm.addActivityIfNotPresent(new ComponentName("com.JalnoVo.Parole.Plugin.File", "com.JalnoVo.Parole.Plugin.File.SelectFile"));
		assertEquals("com.JalnoVo.Parole.Plugin.File.SelectFile", choose(act, "Parole File plugin").getComponent().getClassName());

		Resources r = ParoleApp.instance.getResources();
		// Resources that answer every getString with an empty string; with them the no-ad plugin
		// hides its entry.
		Context noMarketName = new ContextWrapper(ParoleApp.instance) {
			@Override
			public Resources getResources() {
				return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String getString(int id) {
						return "";
					}
				};
			}
		};
		((NoAdPlugin) ParoleApp.instance.plugins[2]).configure(noMarketName, ParoleApp.instance);
		// A new screen, since the old one built its menu before the plugin changed.
		act = Robolectric.setupActivity(ActivityClassic.class);
		assertNull(item(act, "Parole without ads"));
		assertNotNull(item(act, "Parole File plugin"));
	}
}
