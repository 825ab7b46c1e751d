package com.JalnoVo.Parole.Android.Widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.File.ActivityChangeFile;
import com.JalnoVo.Parole.Android.File.ActivityReplikList;
import com.JalnoVo.Parole.Android.File.FileStorage;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Sync.SyncSettings;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.ParoleSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SyncWidgetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both files get the same session id "s" and one child "Konto", but each gets its own local
	 * replik id. That lets two files in the default storage folder sync with each other. The
	 * modification time is set back by 60000 ms, one minute.
	 */
	private File replik(String name, String replikId) throws Exception {
		File f = new File(FileStorage.getDefault().getDirectory(), name + ".parole");
		Files.write(f.toPath(), ("{\"id\":\"s\",\"sync\":{},\"root\":{\"id\":\"r\",\"name\":\"Root\",\"children\":[{\"id\":\"k\",\"name\":\"Konto\"}]},"
				+ "\"repliks\":[{\"id\":\"" + replikId + "\",\"kind\":\"local\"}]}").getBytes("UTF-8"));
		f.setLastModified(System.currentTimeMillis() - 60000);
		return f;
	}

	/**
	 * Each round sleeps 5 ms and then idles the paused main looper, so that anything posted there
	 * can run. The loop has no time limit, so a sync that never ends hangs the test.
	 */
	private static void awaitSync() throws InterruptedException {
		while (ParoleApp.instance.isSyncActive()) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private ShadowAppWidgetManager widgets;
	private int id;

	@Before
	public void serverAndWidget() throws Exception {
		System.setProperty("parole.syncServer.dir", tmp.newFolder("server").getPath());
		widgets = shadowOf(AppWidgetManager.getInstance(ParoleApp.instance));
		// This makes getViewFor return views rebuilt from the latest update, so shown() sees the
		// current label.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		id = widgets.createWidget(SyncWidgetProvider.class, R.layout.widget_sync);
	}

	/**
	 * The label is the second child (index 1) of the widget's root view.
	 */
	private String shown() {
		return ((TextView) ((ViewGroup) widgets.getViewFor(id)).getChildAt(1)).getText().toString();
	}

	@Test
	public void clickSyncsAChangeIntoTheOtherReplik() throws Exception {
		File first = replik("first", "r1"), second = replik("second", "r2");
		ParoleApp.instance.open(first.getPath(), null, 0, false, true);
		// The first child is "Konto" in the file written by replik; after this rename it holds
		// "Bank".
		ParoleApp.instance.session.getRoot().getChildren().get(0).setName("Bank");

		new SyncWidgetProvider().onReceive(ParoleApp.instance, new Intent("com.JalnoVo.Parole.Plugin.Trust.Click")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// The label changes as soon as the click is handled, before the sync ends.
		assertEquals("Syncing", shown());
		awaitSync();
		assertEquals("Sync", shown());
		// A finished run stores its time, so the value is above zero.
		assertTrue(SyncSettings.current.lastRunMillis.get() > 0);

		ParoleApp.instance.open(second.getPath(), null, 0, false, true);
		// the never synced replik saves its device name first: the server's tree stays the newest
		((EditText) Robolectric.setupActivity(ActivityReplikList.class).findViewById(R.id.sd_localName)).setText("Tab");
		assertTrue(ParoleApp.instance.startSync(ParoleApp.instance));
		awaitSync();
		// Both files are read back from disk, so these checks cover what each sync saved and not
		// only the sessions held in memory.
		for (File f : new File[] { first, second }) {
			ParoleSession s = ParoleSession.load(f, null);
			assertEquals("Bank", s.getRoot().getChildren().get(0).getName());
			assertTrue(s.getLocalReplik().getLastSync().getValue() > 0);
		}

		// with sync mode 1 the file list shows the sync column
		SyncSettings.current.mode.set(1);
		ActivityChangeFile list = Robolectric.setupActivity(ActivityChangeFile.class);
		// The list view's first child holds the rows, and row 0 is checked.
		ViewGroup rows = (ViewGroup) ((ViewGroup) list.findViewById(R.id.tpr_list)).getChildAt(0);
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.fl_sync_include).getVisibility());
	}

	/**
	 * The first scheduled alarm whose saved intent action ends with the given suffix is returned,
	 * or null when none matches.
	 */
	private static Intent alarm(ShadowAlarmManager alarms, String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getAction().endsWith(action)) return i;
		}
		return null;
	}

	/**
	 * The alarm's intent is delivered straight to a new provider, as the alarm would deliver it.
	 */
	private static void fire(ShadowAlarmManager alarms, String action) {
		new SyncWidgetProvider().onReceive(ParoleApp.instance, alarm(alarms, action));
	}

	@Test
	public void schedulesRunsAndHoldsBackTheSyncByTheNetworkLimit() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ParoleApp.instance.getSystemService(Context.ALARM_SERVICE));
		SyncSettings.current.intervalMinutes.set(60);
		SyncSettings.current.maxNetworks.set(1);
		long now = System.currentTimeMillis();
		// The last run is 90 minutes ago and the interval is 60 minutes.
		SyncSettings.current.lastRunMillis.set(now - 90 * 60000L);
		assertFalse(SyncWidgetProvider.scheduleNextSync(ParoleApp.instance)); // minNetworks 0: no strategy
		assertNull(alarms.peekNextScheduledAlarm());

		SyncSettings.current.minNetworks.set(1);
		assertTrue(SyncWidgetProvider.scheduleNextSync(ParoleApp.instance));
		long at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		// The expected trigger is now + 30 min, which equals lastRun + 2 × 60 min: the first whole
		// interval after the last run that still lies ahead. The 5 s tolerance covers the time
		// between reading now and the call.
		assertEquals(now + 30 * 60000L, at, 5000);

		// the alarm runs the sync; the widget shows it, and a CheckSync alarm 30 s later whether it still runs
		ParoleApp.instance.open(replik("first", "r1").getPath(), null, 0, false, true);
		fire(alarms, "ScheduledSync");
		assertEquals("Syncing", shown());
		// A CheckSync alarm fired while the sync still runs leaves the label at "Syncing".
		fire(alarms, "CheckSync");
		assertEquals("Syncing", shown());
		awaitSync();
		assertEquals("Sync", shown());

		// with more networks connected than allowed, the sync waits for a network change
		ConnectivityManager cm = (ConnectivityManager) ParoleApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A second connected Wi-Fi network brings the count to two, above maxNetworks 1.
		Network second = ShadowNetwork.newInstance(9);
		shadowOf(cm).addNetwork(second, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		fire(alarms, "ScheduledSync");
		assertFalse(ParoleApp.instance.isSyncActive());
		// The held-back sync leaves no ScheduledSync alarm behind.
		assertNull(alarm(alarms, "ScheduledSync"));
		shadowOf(cm).removeNetwork(second);
		ParoleApp.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast, and the provider then schedules again with one network
		// left.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarm(alarms, "ScheduledSync"));
	}
}
