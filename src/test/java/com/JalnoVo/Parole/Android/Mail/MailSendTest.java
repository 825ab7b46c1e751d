/*
 * Tests for the mail send screen. The session's current knoten is folder f1 inside an account,
 * with receivers bob and carl and a reference to the empty folder f0, so ActivityMail shows f1
 * without an intent. The tests cover sending all mails and undoing the last send, a send that
 * keeps writing to f1 while the screen switches to the reference, and the list padding kept across
 * screens. They also check removing a row and toggling a mail's flag. All tests run with the
 * w800dp screen qualifier.
 */
package com.JalnoVo.Parole.Android.Mail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.ParoleSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp")
public class MailSendTest {
	private File file;
	private ActivityMail act;

	@Before
	public void open() throws Exception {
		file = new File(ParoleApp.instance.getFilesDir(), "m.parole");
		// 'current' makes the screen open f1; 'ref' gives it the linked folder Old.
		Files.write(file.toPath(), ("{'id':'s','current':'f1','root':{'id':'r','name':'Root','children':["
				+ "{'id':'me','kind':'item','name':'Me','own':true},{'id':'bob','kind':'item','name':'Bob'},"
				+ "{'id':'carl','kind':'item','name':'Carl'},{'id':'a','kind':'account','name':'Acc','children':["
				+ "{'id':'f0','kind':'folder','name':'Old'},"
				+ "{'id':'f1','kind':'folder','name':'News','ref':'f0','receivers':['bob','carl']}]}]}}").replace('\'', '"').getBytes("UTF-8"));
		assertTrue(ParoleApp.instance.open(file.getPath(), null, 0, false, true));
		act = Robolectric.buildActivity(ActivityMail.class).setup().get();
	}

	private ViewGroup rows() {
		return (ViewGroup) ((ViewGroup) act.findViewById(R.id.mc_versandList)).getChildAt(0);
	}

	private String status(int row) {
		return ((TextView) rows().getChildAt(row).findViewById(R.id.vz_zeile1)).getText().toString();
	}

	@Test
	public void sendsAllAndUndoesTheLastSend() throws Exception {
		// One row per receiver, both not yet sent.
		assertEquals(2, rows().getChildCount());
		assertEquals("Not sent", status(0));
		assertEquals("Not sent", status(1));

		shadowOf(act).clickMenuItem(R.id.menuItem_sendMail);
		// Polls up to 500 times with a 10 ms sleep (about 5 s) for the send toast, idling the main
		// looper so posted updates run.
		for (int i = 0; i < 500 && !"Mails sent".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(status(0).startsWith("Sent "));
		assertTrue(status(1).startsWith("Sent "));
		// the rows were rebound: their timers still keep the status line
		((TextView) rows().getChildAt(0).findViewById(R.id.vz_zeile1)).setText("");
		// Clearing a row and idling for one second shows that its timer writes the status line
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(status(0).startsWith("Sent "));

		// Only the most recent send, row 1, is reverted; row 0 stays sent.
		shadowOf(act).clickMenuItem(R.id.menuItem_sendMailUndo);
		assertEquals("Sending undone", ShadowToast.getTextOfLatestToast());
		assertTrue(status(0).startsWith("Sent "));
		assertEquals("Not sent", status(1));
	}

	@Test
	public void sendAllKeepsItsFolderWhenTheTargetSwitches() throws Exception {
		Thread worker = null;
		// Holding the session's monitor blocks the worker when it writes the file. The loop finds
		// that worker by its thread name ProgressTask and waits up to about 5 s until it is
		// BLOCKED.
		synchronized (ParoleApp.instance.session) { // the first send waits to write the file
			shadowOf(act).clickMenuItem(R.id.menuItem_sendMail);
			for (int i = 0; i < 500 && (worker == null || worker.getState() != Thread.State.BLOCKED); i++) {
				Thread.sleep(10);
				for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("ProgressTask")) worker = t;
			}
			// Switching to the reference while the send is stalled.
			act.findViewById(R.id.mc_bezug).performClick();
			assertEquals("Old", act.getTitle().toString());
		}
		// Leaving the synchronized block lets the worker finish; the reloaded f1 has both mails
		// sent, so the send stayed on its own folder.
		worker.join(5000);
		MailFolder back = (MailFolder) ParoleSession.load(file, null).find("f1");
		assertTrue(back.getSentMails()[0].isSent() && back.getSentMails()[1].isSent());
	}

	@Test
	public void showsAndOpensTheReference() {
		// mc_leer is hidden while f1 has rows and shows once the empty folder Old is opened.
		assertEquals(View.GONE, act.findViewById(R.id.mc_leer).getVisibility());
		TextView ref = act.findViewById(R.id.mc_bezug);
		assertEquals("Linked folder: Old", ref.getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.mc_btnBezugMove).getVisibility());
		ref.performClick();
		assertEquals("Old", act.getTitle().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.mc_leer).getVisibility());
	}

	@Test
	public void keepsTheListPadding() {
		// The value is stored, so a newly built screen's list starts with a left scroll padding of
		// 70.
		act.mailControl.resizer.setValue(70);
		ActivityMail next = Robolectric.buildActivity(ActivityMail.class).setup().get();
		assertEquals(70, ((LazyListView) next.findViewById(R.id.mc_versandList)).getScrollPadding().left, 0);
	}

	@Test
	public void removesARowAndTogglesTheFlagOfAnEditableMail() throws Exception {
		// Long-click on the second row's text, then remove through the popup listener, leaves one
		// row.
		rows().getChildAt(1).findViewById(R.id.vz_texte).performLongClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuItemVersand_remove));
		assertEquals(1, rows().getChildCount());

		rows().getChildAt(0).findViewById(R.id.vz_flag_private).performClick();
		MailFolder back = (MailFolder) ParoleSession.load(file, null).find("f1");
		assertEquals(1, back.getSentMails().length);
		// The private flag click is saved at once: the reloaded folder has one mail with flags 2.
		assertEquals(2, back.getSentMails()[0].getFlags());
	}
}
