/*
 * Tests for the mail-folder options screen. Each test writes a session holding an item bob and a
 * folder f1, then opens ActivityMailFolder for one knoten. One test edits the name and the quick
 * checkbox, checks both on disk after pause, and then picks bob as the folder's icon through the
 * picker screen. The other checks that a knoten which is not a mail folder closes the screen.
 */
package com.JalnoVo.Parole.Android.Mail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.JalnoVo.Parole.Android.ActivitySelectKnotenByIcon;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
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
public class MailFolderTest {
	private File file;

	/**
	 * Runs before each test, so every test starts from the same file.
	 */
	@Before
	public void open() throws Exception {
		file = new File(ParoleApp.instance.getFilesDir(), "f.parole");
		Files.write(file.toPath(), ("{'id':'s','root':{'id':'r','name':'Root','children':[{'id':'bob','kind':'item','name':'Bob'},"
				+ "{'id':'f1','kind':'folder','name':'News'}]}}").replace('\'', '"').getBytes("UTF-8"));
		assertTrue(ParoleApp.instance.open(file.getPath(), null, 0, false, true));
	}

	private ActivityController<ActivityMailFolder> start(String id) {
		ParoleActivity.open(ParoleApp.instance, ActivityMailFolder.class, ParoleApp.instance.session.find(id));
		// The controller is returned without lifecycle steps, so each test chooses how far to
		// drive it.
		return Robolectric.buildActivity(ActivityMailFolder.class, shadowOf(ParoleApp.instance).getNextStartedActivity());
	}

	@Test
	public void keepsNameQuickFlagAndPickedIcon() throws Exception {
		ActivityController<ActivityMailFolder> c = start("f1").setup();
		ActivityMailFolder act = c.get();
		((EditText) act.findViewById(R.id.amf_name)).setText("Renamed");
		((CheckBox) act.findViewById(R.id.amf_chkQuick)).setChecked(true);
		// Pausing saves the edits; reloading the file shows the name and the quick flag (34) were
		// written.
		c.pause();
		Knoten back = ParoleSession.load(file, null).find("f1");
		assertEquals("Renamed", back.getName());
		assertTrue(back.hasFlag(34));

		c.resume();
		ImageView icon = act.findViewById(R.id.amf_icon);
		icon.performClick();
		// The icon click starts the picker for a result; the picker is built from that same
		// intent.
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(ActivitySelectKnotenByIcon.class, pick).setup().get();
		// Content root, then the picker's layout, then the row container.
		ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		rows.getChildAt(0).performClick(); // Bob
		assertTrue(picker.isFinishing());
		// Robolectric does not route the picker's result back, so it is delivered by hand with the
		// request intent.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, null);
		// The pause and resume refreshes the icon, which then shows the group image with bob as
		// the folder's icon knoten.
		c.pause().resume();
		assertEquals(R.drawable.img_mail_group, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertSame(ParoleApp.instance.session.find("bob"), ParoleApp.instance.session.find("f1").getIconKnoten());
	}

	@Test
	public void closesForAKnotenThatIsNoMailFolder() {
		// bob is an item, not a folder, so create alone makes the screen finish.
		assertTrue(start("bob").create().get().isFinishing());
	}
}
