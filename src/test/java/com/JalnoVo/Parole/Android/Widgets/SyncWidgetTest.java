package com.JalnoVo.Parole.Android.Widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Sync.SyncSettings;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.ParoleSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SyncWidgetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File replik(String name, String replikId) throws Exception {
		File f = new File(tmp.getRoot(), name + ".parole");
		Files.write(f.toPath(), ("{\"id\":\"s\",\"sync\":{},\"root\":{\"id\":\"r\",\"name\":\"Root\"},"
				+ "\"repliks\":[{\"id\":\"" + replikId + "\",\"kind\":\"local\"}]}").getBytes("UTF-8"));
		f.setLastModified(System.currentTimeMillis() - 60000);
		return f;
	}

	private static void awaitSync() throws InterruptedException {
		while (ParoleApp.N.isSyncActive()) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String shown(ShadowAppWidgetManager widgets, int id) {
		return ((TextView) ((ViewGroup) widgets.getViewFor(id)).getChildAt(1)).getText().toString();
	}

	@Test
	public void clickSyncsAChangeIntoTheOtherReplik() throws Exception {
		System.setProperty("parole.syncServer.dir", tmp.newFolder("server").getPath());
		File first = replik("first", "r1"), second = replik("second", "r2");
		ParoleApp.N.open(first.getPath(), null, 0, false, true);
		ParoleApp.N.session.getRoot().addChild("Bank");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ParoleApp.N));
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = widgets.createWidget(SyncWidgetProvider.class, R.layout.widget_sync);

		new SyncWidgetProvider().onReceive(ParoleApp.N, new Intent("com.JalnoVo.Parole.Plugin.Trust.Click")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals("Syncing", shown(widgets, id));
		awaitSync();
		assertEquals("Sync", shown(widgets, id));
		assertTrue(SyncSettings.settings.lastRunMillis.get() > 0);

		ParoleApp.N.open(second.getPath(), null, 0, false, true);
		assertTrue(ParoleApp.N.startSync(ParoleApp.N));
		awaitSync();
		for (File f : new File[] { first, second }) {
			ParoleSession s = ParoleSession.load(f, null);
			Knoten bank = s.getRoot().getChildren().get(0);
			assertEquals("Bank", bank.getName());
			assertTrue(s.getLocalReplik().getLastSync().getValue() > 0);
		}
	}

	@Test
	public void schedulesTheNextIntervalAfterTheLastRun() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ParoleApp.N.getSystemService(Context.ALARM_SERVICE));
		SyncSettings.settings.intervalMinutes.set(60);
		SyncSettings.settings.maxNetworks.set(1);
		long now = System.currentTimeMillis();
		SyncSettings.settings.lastRunMillis.set(now - 90 * 60000L);
		assertFalse(SyncWidgetProvider.scheduleNextSync(ParoleApp.N)); // minNetworks 0: no strategy
		assertNull(alarms.peekNextScheduledAlarm());

		SyncSettings.settings.minNetworks.set(1);
		assertTrue(SyncWidgetProvider.scheduleNextSync(ParoleApp.N));
		long at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		assertEquals(now + 30 * 60000L, at, 5000);
	}
}
