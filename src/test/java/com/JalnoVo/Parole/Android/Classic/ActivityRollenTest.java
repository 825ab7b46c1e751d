/*
 * Robolectric tests of the rollen screen, which lists one KnotenZeileRolle row per rolle number,
 * with the holder's name as child 1 and a link checkbox as child 2. Before each test a file is
 * opened in which knoten k, Bank, holds rolle 30. One test checks which rows show and in what
 * order, and the other links a knoten to a rolle and checks the file on disk.
 */
package com.JalnoVo.Parole.Android.Classic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Setup.SetupConfig;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.ParoleSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActivityRollenTest {
	/**
	 * Kept so a test can reload the file from disk and see what was saved.
	 */
	private File file;

	@Before
	public void open() throws Exception {
		file = new File(ParoleApp.instance.getFilesDir(), "r.parole");
		Files.write(file.toPath(), ("{\"id\":\"s\",\"root\":{\"id\":\"r\",\"name\":\"Root\","
				+ "\"children\":[{\"id\":\"k\",\"name\":\"Bank\"}]},\"rollen\":{\"30\":\"k\"}}").getBytes("UTF-8"));
		assertTrue(ParoleApp.instance.open(file.getPath(), null, 0, false, true));
	}

	/**
	 * The rows sit in the first child of the list view; they are read anew each time so a rebuilt
	 * list is followed.
	 */
	private static ViewGroup rows(ActivityRollen act) {
		return (ViewGroup) ((ViewGroup) act.findViewById(R.id.ar_knotenLinkList)).getChildAt(0);
	}

	/**
	 * Returns null when the rolle has no row, which proves a rolle is not listed.
	 */
	private static KnotenZeileRolle row(ActivityRollen act, int rolle) {
		for (int i = 0; i < rows(act).getChildCount(); i++) {
			KnotenZeileRolle row = (KnotenZeileRolle) rows(act).getChildAt(i);
			if (row.getKnotenInRolle().rolle == rolle) return row;
		}
		return null;
	}

	@Test
	public void listsLevels0And1AndKeepsTheStoredOrder() {
		// Stored order 39, 11, 30: the rows start 39, 30, so 11 is not among the default rows, and
		// the rest follow with 14 first.
		AppSettings.SettingsStore.rollenSelection.set(new int[] { 39, 11, 30 });
		ActivityController<ActivityRollen> c = Robolectric.buildActivity(ActivityRollen.class).setup();
		ActivityRollen act = c.get();
		assertEquals(19, rows(act).getChildCount());
		assertNull(row(act, 9)); // level 4: extended setup only
		assertEquals(39, ((KnotenZeileRolle) rows(act).getChildAt(0)).getKnotenInRolle().rolle);
		assertEquals(30, ((KnotenZeileRolle) rows(act).getChildAt(1)).getKnotenInRolle().rolle);
		assertEquals(14, ((KnotenZeileRolle) rows(act).getChildAt(2)).getKnotenInRolle().rolle);
		assertEquals(View.GONE, act.findViewById(R.id.ar_knoten).getVisibility());
		// The first screen is destroyed so the second starts fresh and must take the order from
		// the stored setting.
		c.pause().stop().destroy();

		ActivityRollen again = Robolectric.buildActivity(ActivityRollen.class).setup().get();
		assertEquals(39, ((KnotenZeileRolle) rows(again).getChildAt(0)).getKnotenInRolle().rolle);

		// a long tap on the knoten holding a rolle makes it the target (MailLinks.listTarget): the knoten row shows it
		((ViewGroup) row(again, 30)).getChildAt(1).performLongClick();
		assertEquals("Bank", ((TextView) again.findViewById(R.id.ar_knoten)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ar_knoten).getVisibility());
		// The checkbox of rolle 30 is set because the target Bank holds that rolle.
		assertTrue(((CheckBox) row(again, 30).getChildAt(2)).isChecked());

		// read-only adds level 2, debug level 3 and extended setup level 4: all 31
		ParoleApp.instance.readOnly = true;
		ParoleApp.instance.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		SetupConfig.current.extended = true;
		int all = rows(Robolectric.setupActivity(ActivityRollen.class)).getChildCount();
		// Reset before the assert so a failing count does not leave extended setup on.
		SetupConfig.current.extended = false;
		assertEquals(31, all);
	}

	@Test
	public void givesTheRolleToTheKnotenAndKeepsItInTheFile() throws Exception {
		Knoten bank = ParoleApp.instance.session.find("k");
		// ParoleActivity.open starts from the application context, so the intent is taken from the
		// application's shadow.
		ParoleActivity.open(ParoleApp.instance, ActivityRollen.class, bank);
		ActivityRollen act = Robolectric.buildActivity(ActivityRollen.class,
				shadowOf(ParoleApp.instance).getNextStartedActivity()).setup().get();
		assertEquals("Bank", ((TextView) act.findViewById(R.id.ar_knoten)).getText().toString());
		KnotenZeileRolle favorites = row(act, 29);
		CheckBox link = (CheckBox) favorites.getChildAt(2);
		assertFalse(link.isChecked());
		link.performClick();
		assertSame(bank, ParoleApp.instance.session.getRolle(29));
		assertEquals("Bank", ((TextView) favorites.getChildAt(1)).getText().toString());
		// load reads the file again, which shows the link was written to disk and not only kept in
		// the session.
		assertEquals("k", ParoleSession.load(file, null).getRolle(29).getId());

		// a tap on the holder marks the rows of its rollen (MailLinks.listSource)
		favorites.getChildAt(1).performClick();
		// Bank now holds rolles 29 and 30, so both rows are marked and 31 is not.
		assertTrue(favorites.isSelected() && row(act, 30).isSelected());
		assertFalse(row(act, 31).isSelected());

		// A second tap unlinks, and the file on disk loses rolle 29 as well.
		link.performClick();
		assertNull(ParoleSession.load(file, null).getRolle(29));
	}
}
