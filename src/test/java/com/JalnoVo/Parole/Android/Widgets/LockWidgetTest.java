package com.JalnoVo.Parole.Android.Widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.JalnoVo.Android.Widget.ValueSelector;
import com.JalnoVo.Parole.Android.B38.ActivityB38Create;
import com.JalnoVo.Parole.Android.B38.ActivityB38Master;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockWidgetTest {
	private static String shown(ShadowAppWidgetManager widgets, int id) {
		return ((TextView) ((ViewGroup) widgets.getViewFor(id)).getChildAt(1)).getText().toString();
	}

	/** The actual value a newly opened B38 master shows on its time selector, or null. */
	private static ValueSelector.IstValueProvider ist() {
		return ReflectionHelpers.getField(Robolectric.setupActivity(ActivityB38Master.class).findViewById(R.id.b38_time), "istValueProvider");
	}

	@Test
	public void createAndMasterTurnTheWidgetOnRunOutAndClickTurnItOff() throws Exception {
		// the widgets' PendingIntents (flags 0 or FLAG_UPDATE_CURRENT) are refused from a target of 31 or more
		assertEquals(30, ParoleApp.instance.getApplicationInfo().targetSdkVersion);
		File f = new File(ParoleApp.instance.getFilesDir(), "b.parole");
		Files.write(f.toPath(), "{\"id\":\"s\"}".getBytes("UTF-8"));
		ParoleApp.instance.open(f.getPath(), null, 0, false, true);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ParoleApp.instance));
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = widgets.createWidget(LockWidgetProvider.class, R.layout.widget_lock_b38_aus);
		assertEquals("Unlocked", shown(widgets, id));

		// the session has no B38 key: the master goes on to create one
		ActivityB38Master master = Robolectric.setupActivity(ActivityB38Master.class);
		master.findViewById(R.id.b38_ok).performClick();
		Intent create = shadowOf(master).getNextStartedActivity();
		Robolectric.buildActivity(ActivityB38Create.class, create).setup().get().findViewById(R.id.b38_ok).performClick();
		assertEquals("Locked", shown(widgets, id));
		// the CheckB38 alarm checks every 30 s and redraws once the B38 (300 s) has run out
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ParoleApp.instance.getSystemService(Context.ALARM_SERVICE));
		for (int wait : new int[] { 31, 300 }) {
			assertEquals("Locked", shown(widgets, id));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(wait));
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Unlocked", shown(widgets, id));

		// with the key there, the master turns B38 on; a click without a widget id does nothing, one with it ends B38
		Robolectric.setupActivity(ActivityB38Master.class).findViewById(R.id.b38_ok).performClick();
		assertTrue(ist().getIstValue().position > 0);
		new LockWidgetProvider().onReceive(ParoleApp.instance, new Intent("com.JalnoVo.Parole.Plugin.Trust.Click"));
		assertEquals("Locked", shown(widgets, id));
		new LockWidgetProvider().onReceive(ParoleApp.instance, new Intent("com.JalnoVo.Parole.Plugin.Trust.Click")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals("Unlocked", shown(widgets, id));
		assertTrue(ParoleApp.instance.getB38Until() < SystemClock.elapsedRealtime());
		assertNull(ist());
	}
}
