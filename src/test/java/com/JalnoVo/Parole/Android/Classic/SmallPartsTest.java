/*
 * Robolectric tests of small classic-screen parts: the plugin entries, the Trust plugin install
 * screen, the KnotenLinkLabel, the FeldDefinitionControl editor, the TimeValueBinder on a
 * ValueSelector, and the KnotenAttachedView panel with the attachment screen it opens. The host
 * helper places fragments in a bare activity. Most checks drive views with taps, drags or a
 * recording canvas, then read the bound model object or the file on disk.
 */
package com.JalnoVo.Parole.Android.Classic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.JalnoVo.Android.Widget.ValueSelector;
import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.Attach.ActivityAttach;
import com.JalnoVo.Parole.Android.B38.TimeValueBinder;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Trust.ActivityInstallTrustPlugin;
import com.JalnoVo.Parole.Android.plugins.FilePlugin;
import com.JalnoVo.Parole.Android.plugins.NoAdPlugin;
import com.JalnoVo.Parole.Android.plugins.TrustPlugin;
import com.JalnoVo.Parole.FeldDefinition;
import com.JalnoVo.Parole.Free.R;

import common.lib.app.plugins.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
	/**
	 * commitNow adds the fragment at once, so its view exists when this returns.
	 */
	private static Activity host(Fragment f) {
		Activity act = Robolectric.setupActivity(Activity.class);
		act.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return act;
	}

	@Test
	public void pluginEntries() {
		Plugin.Info file = new FilePlugin().getInfo();
		assertEquals(R.drawable.fileplugin_v1, file.drawableRes);
		assertEquals("com.JalnoVo.Parole.Plugin.File", file.packageId);
		assertEquals(R.string.app_name_Plugin_Trust, new TrustPlugin().getInfo().stringRes);
		assertEquals("2.0", new TrustPlugin().versionName);
		NoAdPlugin noAd = new NoAdPlugin();
		// With a null second argument configure fails and the plugin has no entry; with the app it
		// succeeds and names its activity after the package.
		assertFalse(noAd.configure(ParoleApp.instance, null));
		assertNull(noAd.getInfo());
		assertTrue(noAd.configure(ParoleApp.instance, ParoleApp.instance));
		assertEquals(ParoleApp.instance.getPackageName() + "NoAd.Werbefrei", noAd.getActivityName());
	}

	@Test
	public void installScreenAndLinkLabel() {
		ActivityInstallTrustPlugin install = Robolectric.setupActivity(ActivityInstallTrustPlugin.class);
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		install.getWindow().getDecorView().findViewsWithText(found, "Trust plugin", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());

		KnotenLinkLabel label = (KnotenLinkLabel) LayoutInflater.from(install).inflate(R.layout.knoten_link_label, null);
		TextView name = label.findViewById(R.id.kll_name);
		// The color before any link state, to check that it comes back when linking is turned off.
		int plain = name.getCurrentTextColor();
		label.setText("Bank");
		// calls[0] counts link taps, calls[1] remove taps.
		int[] calls = new int[2];
		name.performClick(); // no link yet
		label.setLinkListener(() -> calls[0]++);
		label.setRemoveListener(() -> calls[1]++);
		label.setCanLink(true);
		// Linking underlines the name across all four letters of Bank.
		assertEquals(1, ((Spanned) name.getText()).getSpans(0, 4, UnderlineSpan.class).length);
		// The one tap that reaches the link listener.
		name.performClick();
		label.setCanLink(false);
		assertFalse(name.getText() instanceof Spanned);
		assertEquals(plain, name.getCurrentTextColor());
		// With removing off the remove view is invisible, and the final counts show its tap
		// reached no listener.
		label.setCanRemove(false);
		View remove = label.findViewById(R.id.kll_remove);
		assertEquals(View.INVISIBLE, remove.getVisibility());
		remove.performClick();
		assertArrayEquals(new int[] { 1, 0 }, calls);
	}

	@Test
	public void feldDefinitionEditor() {
		FeldDefinitionControl control = new FeldDefinitionControl();
		host(control);
		View v = control.getView();
		FeldDefinition def = new FeldDefinition();
		def.setLabel("User");
		def.setHint("Your name");
		// Usage 2 selects spinner position 2, and flag 1 shows as a checked wrap box.
		def.setUsage((byte) 2);
		def.setFlag((short) 1);
		control.bind(def);
		EditText label = v.findViewById(R.id.fdc_label);
		CheckBox wrap = v.findViewById(R.id.fdc_wrap);
		assertEquals("User", label.getText().toString());
		assertTrue(wrap.isChecked());
		assertEquals(2, ((Spinner) v.findViewById(R.id.fdc_Usage)).getSelectedItemPosition());
		label.setText("Login");
		// Edits go straight into the bound definition: the wrap tap clears flag 1 and the web tap
		// sets flag 512.
		wrap.performClick();
		((CheckBox) v.findViewById(R.id.fdc_web)).performClick();
		ValueSelector priority = v.findViewById(R.id.fdc_priority);
		// One value step of the selector is 32 dp in pixels; the drag moves three steps and lifts
		// at five.
		float step = 32 * v.getResources().getDisplayMetrics().density;
		priority.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		priority.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 3 * step, 0, 0));
		priority.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 5 * step, 0, 0));
		assertEquals("Login", def.getLabel());
		assertFalse(def.hasFlag((short) 1));
		assertTrue(def.hasFlag((short) 512));
		assertEquals(3, def.getPriority()); // the final change is not written
		// Binding null empties the fields.
		control.bind(null);
		assertEquals("", label.getText().toString());
		control.setShown(false);
		assertEquals(View.GONE, v.getVisibility());
	}

	@Test
	public void timeSelector() {
		ValueSelector selector = new ValueSelector(ParoleApp.instance);
		AppSettings.SettingsStore.timeSeconds.set(0f); // unset: the default, 5 min
		TimeValueBinder binder = new TimeValueBinder(selector);
		// Five minutes is 300000 ms.
		assertEquals(300000, binder.getValueMillis());
		// One position above the default saves 600 s, ten minutes.
		selector.setValue(selector.getValue() + 1);
		binder.saveValue();
		assertEquals(600f, AppSettings.SettingsStore.timeSeconds.get(), 0);

		// the hint names the selected time; the measured 100 s is marked between 1 and 2 min (positions 10 and 11)
		float[] mark = new float[1];
		String[] hint = new String[1];
		// Records the x of the last circle as the mark and the last text as the hint.
		Canvas canvas = new Canvas() {
			@Override public void drawCircle(float x, float y, float r, Paint p) { mark[0] = x; }
			@Override public void drawText(String text, float x, float y, Paint p) { hint[0] = text; }
		};
		float step = 32 * selector.getResources().getDisplayMetrics().density;
		// The checks treat x 500, the middle of a 1000 px layout, as the selected value, so (x -
		// 500) / step turns the mark into positions counted from it.
		selector.layout(0, 0, 1000, 100);
		binder.bindSource(() -> 100000L);
		selector.draw(canvas);
		assertEquals("10 minutes", hint[0]);
		// 100 s is 1 min 40 s: 40/60 of the way from position 10 to 11, about 10.67.
		assertEquals(10 + 40 / 60f, selector.getValue() + (mark[0] - 500) / step, 0.01);
		binder.bindSource(() -> 800L); // under a second: marked between 0 and 1 s
		selector.draw(canvas);
		// 800 ms is 0.8 of the way from 0 to 1 s.
		assertEquals(0.8, selector.getValue() + (mark[0] - 500) / step, 0.01);
		binder.bindSource(null);
		selector.draw(canvas);
		// With no source the mark sits at position 0.
		assertEquals(0, selector.getValue() + (mark[0] - 500) / step, 0.01);
	}

	@Test
	public void attachmentsPanel() throws Exception {
		// Bank has two attachments and Empty has none.
		File f = new File(ParoleApp.instance.getFilesDir(), "a.parole");
		Files.write(f.toPath(), ("{\"id\":\"s\",\"root\":{\"id\":\"r\",\"name\":\"Root\",\"children\":["
				+ "{\"id\":\"k\",\"name\":\"Bank\",\"attachments\":[\"file:///x/a.pdf\",\"file:///x/b.png\"]},"
				+ "{\"id\":\"e\",\"name\":\"Empty\"}]}}").getBytes("UTF-8"));
		ParoleApp.instance.open(f.getPath(), null, 0, false, true);
		KnotenAttachedView panel = new KnotenAttachedView();
		Activity act = host(panel);
		View v = panel.getView();
		TextView button = v.findViewById(R.id.kav_btnAttach);
		assertEquals("Attach", button.getText().toString());
		button.performClick(); // before setKnoten: nothing
		assertNull(shadowOf(act).getNextStartedActivity());
		CheckBox checkable = new CheckBox(act);
		// The checkbox mirrors whether the shown knoten has attachments.
		panel.setCheckable(checkable);
		panel.setKnoten(ParoleApp.instance.session.find("k"));
		ViewGroup list = v.findViewById(R.id.kav_attachList);
		// Rows show the last part of each URI, with b.png second.
		assertEquals("b.png", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, v.findViewById(R.id.kav_noAttachment).getVisibility());
		assertTrue(checkable.isChecked());
		list.performClick(); // button and hint are hidden: a tap on the list opens the attachment screen
		Intent started = shadowOf(act).getNextStartedActivity();
		ActivityAttach attach = Robolectric.buildActivity(ActivityAttach.class, started).setup().get();
		assertEquals("Bank", attach.getTitle().toString());
		attach.findViewById(R.id.aa_add).performClick();
		// The add button starts a picker for a result; the picked URI is handed back by hand.
		Intent choose = shadowOf(attach).getNextStartedActivityForResult().intent;
		shadowOf(attach).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///x/c.txt")));
		// refresh re-reads the knoten, so the third row shows the new file.
		panel.refresh();
		assertEquals("c.txt", ((TextView) list.getChildAt(2)).getText().toString());
		// The new attachment is saved in the file on disk.
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("c.txt"));

		panel.setKnoten(ParoleApp.instance.session.find("e"));
		assertFalse(checkable.isChecked());
		// With no attachments the hint is shown, and tapping it opens the attachment screen.
		v.findViewById(R.id.kav_noAttachment).performClick();
		assertEquals(ActivityAttach.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
