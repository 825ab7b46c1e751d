/*
 * Tests that reach the mail screens from the main screen. The first test picks a file from the
 * file list, opens the main screen from it, and walks into an account folder. It then checks that
 * folder's rows, the attach button, sending all mails, the folder options and going back. After
 * that it opens a session without an account and checks that the offline text leads to the local
 * mail list. The second test has a single unknown receiver: it is requested from the identities
 * screen reached by its icon, and the mail row shows the found name once the result comes back.
 */
package com.JalnoVo.Parole.Android.Mail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.Attach.ActivityAttach;
import com.JalnoVo.Parole.Android.File.ActivityChangeFile;
import com.JalnoVo.Parole.Android.File.FileStorage;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.ParoleSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The main screen hosts the mail control in edit mode: the way into the mail screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMailTest {
	/**
	 * Stands in for the identity server in the second test.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@After
	public void useDefaultServer() {
		// Cleared after each test so later tests use the default server.
		System.clearProperty("parole.identityServer.dir");
	}

	private static File file(String name, String json) throws Exception {
		// Written into the default storage folder so the file list shows it; quotes are swapped
		// for valid JSON.
		File f = new File(FileStorage.getDefault().getDirectory(), name + ".parole");
		Files.write(f.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
		return f;
	}

	private static String status(ActivityClassic act, int row) {
		ViewGroup rows = (ViewGroup) ((ViewGroup) act.findViewById(R.id.mc_versandList)).getChildAt(0);
		return ((TextView) rows.getChildAt(row).findViewById(R.id.vz_zeile1)).getText().toString();
	}

	@Test
	public void sendsAFolderAndOpensItsOptionsFromTheMainScreen() throws Exception {
		File f = file("mail", "{'id':'s','root':{'id':'r','name':'Root','children':[{'id':'me','kind':'item','name':'Me','own':true},"
				+ "{'id':'bob','kind':'item','name':'Bob'},{'id':'carl','kind':'item','name':'Carl'},{'id':'a','kind':'account','name':'Acc',"
				+ "'children':[{'id':'f1','kind':'folder','name':'News','receivers':['bob','carl']}]}]}}");
		// Clicking the first entry's name starts the main screen, which is built from the captured
		// intent.
		ActivityChangeFile files = Robolectric.setupActivity(ActivityChangeFile.class);
		((ViewGroup) ((ViewGroup) files.findViewById(R.id.tpr_list)).getChildAt(0)).getChildAt(0).findViewById(R.id.fl_name).performClick();
		ActivityController<ActivityClassic> main = Robolectric.buildActivity(ActivityClassic.class,
				shadowOf(files).getNextStartedActivity()).setup();
		ActivityClassic act = main.get();
		ListView list = act.findViewById(R.id.acl_list);
		// Position 3 is the root's fourth child, Acc; position 0 inside it is the folder News.
		list.performItemClick(null, 3, 0);
		list.performItemClick(null, 0, 0);
		assertEquals("News", act.getTitle().toString());
		assertEquals("Not sent", status(act, 0));
		assertEquals("Not sent", status(act, 1));
		// From here the attach button starts the attach screen.
		act.findViewById(R.id.kav_btnAttach).performClick();
		assertEquals(ActivityAttach.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		act.findViewById(R.id.mc_sendAll).performClick();
		// Polls up to about 5 s until the second row reads sent, idling the main looper each
		// round; the file is then checked for both sends.
		for (int i = 0; i < 500 && !status(act, 1).startsWith("Sent "); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		MailFolder back = (MailFolder) ParoleSession.load(f, null).find("f1");
		assertTrue(back.getSentMails()[0].isSent() && back.getSentMails()[1].isSent());

		act.findViewById(R.id.mc_btnRechts).performClick();
		// Item 1 of the dialog opened by the right button starts the folder options screen.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent options = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityMailFolder.class.getName(), options.getComponent().getClassName());
		// The activity is only built, not set up, to read the folder it was given.
		assertEquals("News", ((MailFolder) Robolectric.buildActivity(ActivityMailFolder.class, options).get().getParameter(MailFolder.class)).getName());
		// Back from the folder goes up to its account.
		act.onBackPressed();
		assertEquals("Acc", act.getTitle().toString());

		// Without a mail account no knoten has a mailbox: its text opens the local mail list.
		ParoleApp.instance.open(file("local", "{'id':'l','root':{'id':'r','name':'Root'}}").getPath(), null, 0, false, true);
		// The pause and resume makes the main screen pick up the session that was just opened.
		main.pause().resume();
		TextView noMail = act.findViewById(R.id.mc_msgNoMail);
		assertEquals("No mailbox (offline)", noMail.getText().toString());
		noMail.performClick();
		assertEquals(ActivityMailLocal.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The local list was only requested by intent, so the main screen stays the tracked
		// instance.
		assertSame(act, ParoleActivity.instance);
	}

	@Test
	public void unknownReceiverIsRequestedFromItsIcon() throws Exception {
		// The server knows only u9, the single receiver of f1.
		System.setProperty("parole.identityServer.dir", server.getRoot().getPath());
		Files.write(new File(server.getRoot(), "u9.json").toPath(), "{\"name\":\"Uma\"}".getBytes("UTF-8"));
		ParoleApp.instance.open(file("u", "{'id':'s','current':'f1','root':{'id':'r','children':[{'id':'a','kind':'account',"
				+ "'children':[{'id':'f1','kind':'folder','name':'News','receivers':['u9']}]}]}}").getPath(), null, 0, false, true);
		ActivityMail mail = Robolectric.buildActivity(ActivityMail.class).setup().get();
		ViewGroup mails = (ViewGroup) ((ViewGroup) mail.findViewById(R.id.mc_versandList)).getChildAt(0);
		// Long-clicking the receiver icon opens the identities screen for that receiver.
		mails.getChildAt(0).findViewById(R.id.vz_iconReceiver).performLongClick();
		Intent shown = shadowOf(mail).getNextStartedActivity();
		ActivityIdentities ids = Robolectric.buildActivity(ActivityIdentities.class, shown).setup().get();
		ViewGroup rows = (ViewGroup) ((ViewGroup) ids.findViewById(R.id.el_knotenList)).getChildAt(0);
		assertEquals(1, rows.getChildCount());
		assertEquals("Unknown identity", ((TextView) rows.getChildAt(0).findViewById(R.id.eiz_name)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.eiz_icon).performClick();
		// The request finds u9 on the server, so the row is renamed at once.
		assertEquals("Uma", ((TextView) rows.getChildAt(0).findViewById(R.id.eiz_name)).getText().toString());
		// Returning the result makes the mail screen redraw the row with the found name.
		shadowOf(mail).receiveResult(shown, Activity.RESULT_OK, null);
		assertEquals("Uma", ((TextView) mails.getChildAt(0).findViewById(R.id.vz_zeile3)).getText().toString());
	}
}
