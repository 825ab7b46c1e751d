package com.JalnoVo.Parole.Android.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.B38.ActivityB38Create;
import com.JalnoVo.Parole.Android.B38.ActivityB38Master;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Widgets.LockWidgetProvider;
import com.JalnoVo.Parole.Free.R;

import core.base.util.ByteJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import outside.QrScannerActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanQRTest {
	/**
	 * ACTION_VIEW intent without data when link is null. setup() runs create, start and resume, so
	 * the returned activity has already acted on its link.
	 */
	private static ActivityScanQR scan(String link) {
		Intent i = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
		return Robolectric.buildActivity(ActivityScanQR.class, i).setup().get();
	}

	@Test
	public void fileImportOpensTheFile() throws Exception {
		// Written to the cache directory so the test can see that the import copies the file
		// rather than opening it where it lies.
		File f = FileScreensTest.paroleFile(ParoleApp.instance.getCacheDir(), "qr", "{\"id\":\"q\",\"root\":{\"id\":\"r\",\"name\":\"Imported\"}}");
		// Uri.encode keeps the path's slashes inside the single d parameter.
		ActivityScanQR act = scan("parole://qr?t=1&d=" + Uri.encode(f.getPath()));
		// The copy lands in the files directory under the same base name, so currentPath is
		// filesDir/qr.parole and not the cache path.
		assertEquals(new File(ParoleApp.instance.getFilesDir(), "qr.parole").getPath(), ParoleApp.instance.currentPath);
		assertEquals("Imported", ParoleApp.instance.session.getRoot().getName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void fileImportWithWrongPasswordSaysSo() throws Exception {
		File f = FileScreensTest.paroleFile(ParoleApp.instance.getCacheDir(), "qp", "{\"password\":\"pw1\"}");
		// p=bad does not match the pw1 stored in the file: a toast follows, no session is opened,
		// no next screen is started, and the scan screen still finishes.
		ActivityScanQR act = scan("parole://qr?t=1&p=bad&d=" + Uri.encode(f.getPath()));
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertNull(ParoleApp.instance.currentPath);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertTrue(act.isFinishing());
	}

	@Test
	public void mailLinkAddsIdentities() throws Exception {
		File server = new File(ParoleApp.instance.getCacheDir(), "ids");
		server.mkdirs();
		for (String id : new String[] { "i1", "i2" }) {
			Files.write(new File(server, id + ".json").toPath(), ("{\"name\":\"N" + id + "\"}").getBytes());
		}
		// The identity lookup reads i1.json and i2.json from this folder.
		System.setProperty("parole.identityServer.dir", server.getPath());
		File f = FileScreensTest.paroleFile(server, "m", "{\"id\":\"m\",\"root\":{\"id\":\"r\",\"name\":\"R\"}}");
		// Opened first so the added identities have a session to go into.
		ParoleApp.instance.open(f.getPath(), null, 0, false, true);
		scan("parole://qr?t=2&d=i1,i2");
		// Polls at most 100 times with a 20 ms sleep (about 2 s), idling the main looper each
		// round so work posted to it runs and the toast can appear.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Identity added", ShadowToast.getTextOfLatestToast());
		assertEquals("Ni1", ParoleApp.instance.session.identityStore.find("i1").getName());
		assertEquals("Ni2", ParoleApp.instance.session.identityStore.find("i2").getName());
	}

	@Test
	public void unknownTypeIsInvalid() {
		// Type 7 is not handled, so the link is rejected.
		ActivityScanQR act = scan("parole://qr?t=7&d=x");
		assertEquals("This QR code is not valid", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}

	@Test
	public void withoutLinkTheScannerStarts() {
		ActivityScanQR act = scan(null);
		// With no link data, the scan screen starts the external scanner instead.
		assertEquals(QrScannerActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tokenLinkOpensTokenScreenThatFetchesTheFile() throws Exception {
		File server = new File(ParoleApp.instance.getCacheDir(), "acc");
		server.mkdirs();
		// The token screen fetches tok.parole from this folder.
		System.setProperty("parole.accountServer.dir", server.getPath());
		FileScreensTest.paroleFile(server, "tok", "{\"id\":\"k\",\"root\":{\"id\":\"r\",\"name\":\"Konto\"}}");
		// The scan only starts the token screen and finishes; the fetch happens there.
		ActivityScanQR act = scan("parole://qr?t=3&d=tok");
		assertTrue(act.isFinishing());
		Intent next = shadowOf(act).getNextStartedActivity();
		// Robolectric does not start the next activity itself, so it is built from the captured
		// intent.
		ActivityUseKontoToken use = Robolectric.buildActivity(ActivityUseKontoToken.class, next).setup().get();
		assertEquals("tok", ((EditText) use.findViewById(R.id.aukt_token)).getText().toString());
		use.findViewById(R.id.aukt_fetch).performClick();
		// The fetched file is opened as the session, so the root name from tok.parole shows.
		assertEquals("Konto", ParoleApp.instance.session.getRoot().getName());
	}

	/** Type 11 link for a session with sync data and a local replik; the b38 part goes into the file. */
	private static ActivityController<ActivityScanQR> syncLink(String b38) throws Exception {
		// The b38 fragment is spliced in before repliks, so a non-empty one must end with a comma.
		// The session always has an empty sync object and one local replik with id loc.
		File dir = new File(ParoleApp.instance.getCacheDir(), "sync");
		dir.mkdirs();
		System.setProperty("parole.syncServer.dir", dir.getPath());
		File f = FileScreensTest.paroleFile(dir, "s", "{\"id\":\"sid\",\"root\":{\"id\":\"r\",\"name\":\"S\"},\"sync\":{}," + b38
				+ "\"repliks\":[{\"id\":\"loc\",\"kind\":\"local\"}]}");
		ParoleApp.instance.open(f.getPath(), null, 0, false, true);
		// The answer to this link is written to answers/tk under the sync folder. The controller
		// is returned already set up so tests can drive pause and resume.
		return Robolectric.buildActivity(ActivityScanQR.class, new Intent(Intent.ACTION_VIEW, Uri.parse("parole://qr?t=11&d=1:tk"))).setup();
	}

	/** Places a lock widget in a process without B38; the check: it shows "Locked" and a CheckB38 alarm is set. */
	private static Runnable lockWidget() {
		LockWidgetProvider.updateB38State(ParoleApp.instance, 0);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ParoleApp.instance));
		// The widget exists before the scan, so the B38 changes the scan causes have to reach it.
		int id = widgets.createWidget(LockWidgetProvider.class, R.layout.widget_lock_b38_aus);
		AlarmManager am = (AlarmManager) ParoleApp.instance.getSystemService(Context.ALARM_SERVICE);
		// The checks are returned rather than run, so a test can call them after the scan flow
		// ends.
		return () -> {
			assertEquals("Locked", ((TextView) ((ViewGroup) widgets.getViewFor(id)).getChildAt(1)).getText().toString());
			assertTrue(shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getAction().endsWith("CheckB38"));
		};
	}

	private static byte[] answer() throws Exception {
		// Throws if the sync link never wrote its answer.
		return Files.readAllBytes(new File(System.getProperty("parole.syncServer.dir"), "answers/tk").toPath());
	}

	@Test
	public void syncLinkCreatesMissingB38ThenAnswers() throws Exception {
		Runnable locked = lockWidget();
		ActivityController<ActivityScanQR> c = syncLink("");
		assertEquals(ActivityB38Master.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.pause().resume();
		Intent create = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(ActivityB38Create.class.getName(), create.getComponent().getClassName());
		// Confirming the create screen makes the key; the following resume lets the scan write its
		// answer.
		Robolectric.buildActivity(ActivityB38Create.class, create).setup().get().findViewById(R.id.b38_ok).performClick();
		c.pause().resume();
		// The answer joins the session's B38 key, the session id sid and the replik id loc, in
		// that order.
		assertArrayEquals(ByteJoiner.join(new byte[][] { ParoleApp.instance.session.getB38Key(), "sid".getBytes(), "loc".getBytes() }), answer());
		assertTrue(c.get().isFinishing());
		locked.run();
	}

	@Test
	public void lockedLicenceOpensMasterOnceThenGoesOn() throws Exception {
		Runnable locked = lockWidget();
		ActivityController<ActivityScanQR> c = syncLink("\"b38\":\"AAAAAAAAAAAAAAAAAAAAAA==\",");
		assertFalse(new LicenseCheck().isUnlocked());
		assertEquals(ActivityB38Master.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.pause().resume();
		// Resuming does not open the master again; the scan goes straight on to answer.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// The expected key part is the value stored in the file.
		assertArrayEquals(ByteJoiner.join(new byte[][] { new byte[16], "sid".getBytes(), "loc".getBytes() }), answer());
		locked.run();
	}
}
