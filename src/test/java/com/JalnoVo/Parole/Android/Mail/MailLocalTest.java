/*
 * Tests for the local mail list. The helper writes a session whose own item me holds three mails,
 * where only m2 is unread, and opens ActivityMailLocal for me. The tests cover marking mail as
 * read, deleting through the row's popup, sorting and filtering from the menu, and the hand-over
 * to the account mail screen when an account exists.
 */
package com.JalnoVo.Parole.Android.Mail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.ParoleSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MailLocalTest {
	private File file;

	/**
	 * extra is put before me in the root's children, so a non-empty value must end with a comma.
	 */
	private ActivityMailLocal open(String extra) throws Exception {
		file = new File(ParoleApp.instance.getFilesDir(), "l.parole");
		Files.write(file.toPath(), ("{'id':'s','root':{'id':'r','name':'Root','children':[" + extra
				+ "{'id':'me','kind':'item','name':'Me','own':true,'mails':[{'id':'m1','name':'Hello','read':true},"
				+ "{'id':'m2','name':'News'},{'id':'m3','name':'Bye','read':true}]}]}}").replace('\'', '"').getBytes("UTF-8"));
		assertTrue(ParoleApp.instance.open(file.getPath(), null, 0, false, true));
		ParoleActivity.open(ParoleApp.instance, ActivityMailLocal.class, ParoleApp.instance.session.find("me"));
		return Robolectric.buildActivity(ActivityMailLocal.class, shadowOf(ParoleApp.instance).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void listsMarksReadAndDeletes() throws Exception {
		ActivityMailLocal act = open("");
		ViewGroup rows = (ViewGroup) ((ViewGroup) act.findViewById(R.id.aml_list)).getChildAt(0);
		// One row per mail, in file order: m1, m2, m3.
		assertEquals(3, rows.getChildCount());

		((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
		assertTrue(ParoleApp.instance.session.find("m2").isRead());
		assertTrue(ParoleSession.load(file, null).find("m2").isRead());

		((ViewGroup) rows.getChildAt(0)).getChildAt(0).performLongClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuItemMail_delete));
		assertEquals(2, rows.getChildCount());
		assertNull(ParoleSession.load(file, null).find("m1"));
	}

	@Test
	public void sortsAndFilters() throws Exception {
		ActivityMailLocal act = open("");
		ViewGroup rows = (ViewGroup) ((ViewGroup) act.findViewById(R.id.aml_list)).getChildAt(0);
		shadowOf(act).clickMenuItem(R.id.menuItem_sort);
		// After sorting, Bye, the last mail in the file, is the first row.
		assertEquals("Bye", ((TextView) rows.getChildAt(0).findViewById(R.id.cz_name)).getText().toString());
		shadowOf(act).clickMenuItem(R.id.menuItem_filter);
		// The filter keeps only News, the one mail without read set.
		assertEquals(1, rows.getChildCount());
		assertEquals("News", ((TextView) rows.getChildAt(0).findViewById(R.id.cz_name)).getText().toString());
	}

	@Test
	public void switchesToTheMailListWhenNotLocal() throws Exception {
		// With an account knoten in the session, the local list shows a toast and starts
		// ActivityMail instead.
		ActivityMailLocal act = open("{'id':'a','kind':'account','name':'Acc'},");
		assertEquals(act.getString(R.string.aml_msgChangeToList), ShadowToast.getTextOfLatestToast());
		assertEquals(ActivityMail.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
