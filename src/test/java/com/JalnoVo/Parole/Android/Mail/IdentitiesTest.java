/*
 * Tests for the identities screen. Each test writes a session with items bob and carl and wraps
 * every requested id in an IdentityFolder, using what the session's identity store finds under
 * that id. The folder is opened in ActivityIdentities through ParoleActivity.open. The tests cover
 * how known and unknown ids are listed, white-listing saved to the file, and requesting unknown
 * ids from a folder-backed identity server. They also check that a tap opens the identity's mail
 * and that the row height setting is kept.
 */
package com.JalnoVo.Parole.Android.Mail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.MailLinks;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.ParoleSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IdentitiesTest {
	/**
	 * Stands in for the identity server; it is filled per test.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@After
	public void useDefaultServer() {
		// Cleared after each test so later tests fall back to the default server.
		System.clearProperty("parole.identityServer.dir");
	}

	private ActivityController<ActivityIdentities> start(String... ids) throws Exception {
		File file = new File(ParoleApp.instance.getFilesDir(), "i.parole");
		// Single quotes are swapped for double quotes so the JSON stays readable in the source.
		Files.write(file.toPath(), ("{'id':'s','root':{'id':'r','name':'Root','children':[{'id':'bob','kind':'item','name':'Bob'},"
				+ "{'id':'carl','kind':'item','name':'Carl'}]}}").replace('\'', '"').getBytes("UTF-8"));
		assertTrue(ParoleApp.instance.open(file.getPath(), null, 0, false, true));
		ParoleSession s = ParoleApp.instance.session;
		IdentityFolder folder = new IdentityFolder(s);
		for (String id : ids)
			folder.add(new Identity(s.identityStore.find(id), id));
		// ParoleActivity.open starts the screen from the app context; the test then builds the
		// activity from that captured intent.
		ParoleActivity.open(ParoleApp.instance, ActivityIdentities.class, folder);
		return Robolectric.buildActivity(ActivityIdentities.class, shadowOf(ParoleApp.instance).getNextStartedActivity()).setup();
	}

	private static ViewGroup rows(ActivityIdentities act) {
		// The list's first child is the container holding one view per row.
		return (ViewGroup) ((ViewGroup) act.findViewById(R.id.el_knotenList)).getChildAt(0);
	}

	@Test
	public void listsWhiteListsAndRequestsUnknownIdentities() throws Exception {
		System.setProperty("parole.identityServer.dir", server.getRoot().getPath());
		Files.write(new File(server.getRoot(), "u1.json").toPath(), "{\"name\":\"Uma\"}".getBytes("UTF-8"));
		ActivityController<ActivityIdentities> c = start("bob", "carl", "u1", "u2", "u3");
		ViewGroup rows = rows(c.get());
		// Five ids give three rows: bob, carl, and one shared row for the three unknown ids.
		assertEquals(3, rows.getChildCount());
		assertEquals("3 Unknown identity", ((TextView) rows.getChildAt(2).findViewById(R.id.eiz_name)).getText().toString());

		rows.getChildAt(0).findViewById(R.id.eiz_listWhite).performClick();
		// Reloading from disk shows that the white-list click was saved as flag 25 on bob.
		assertTrue(ParoleSession.load(ParoleApp.instance.session.getFile(), null).find("bob").hasFlag(25));

		rows.getChildAt(2).findViewById(R.id.eiz_icon).performClick();
		// Only u1 exists on the server. It becomes its own row named Uma, and the two still
		// unknown ids stay grouped, which makes four rows.
		assertEquals("Identity requested (3)", ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows.getChildCount());
		assertEquals("Uma", ((TextView) rows.getChildAt(2).findViewById(R.id.eiz_name)).getText().toString());
		assertEquals("2 Unknown identity", ((TextView) rows.getChildAt(3).findViewById(R.id.eiz_name)).getText().toString());
	}

	@Test
	public void tapOpensTheMailFolderOfTheIdentity() throws Exception {
		ActivityIdentities act = start("bob").get();
		rows(act).getChildAt(0).findViewById(R.id.eiz_scrolling).performClick();
		assertEquals(ActivityMail.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The tap makes a child of bob the current knoten before ActivityMail starts.
		assertSame(ParoleApp.instance.session.find("bob"), ParoleApp.instance.session.getCurrentKnoten().getParent());
	}

	@Test
	public void keepsTheUnitSize() throws Exception {
		// Set before the screen starts, so the row height must come from the stored setting.
		AppSettings.identityList.unitSize.set(150);
		ActivityIdentities act = start("bob").get();
		assertEquals(150, rows(act).getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void requestWithoutUnknownIdentitiesDoesNothing() throws Exception {
		ActivityIdentities act = start("bob").get();
		// With no unknown identity the command reports false and shows no toast.
		assertFalse(MailLinks.requestIdentitiesCommand.execute(rows(act), null));
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
