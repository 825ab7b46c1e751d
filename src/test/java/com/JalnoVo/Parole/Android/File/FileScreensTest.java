/*
 * Robolectric tests of the file screens: the file list ActivityChangeFile, the file picker it
 * opens, its use as widget setup, and the replik list ActivityReplikList. Before each test two
 * files, alpha and beta, are written into the default storage directory that the list shows.
 * Helpers write parole files, pick popup entries after a long tap, find a row's name, send
 * multi-finger touches, answer a text dialog and walk the session's repliks. Tests check the
 * opened path and session, files on disk, toasts, widget views and the results handed between
 * activities.
 */
package com.JalnoVo.Parole.Android.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Widgets.BoxWidgetProvider;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Replik;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
	/**
	 * dir is the storage directory; a and b are the alpha and beta files written before each test.
	 */
	private File dir, a, b;

	/** A parole file made by hand: the model's JSON with a root knoten. */
	static File paroleFile(File dir, String name, String json) throws Exception {
		// The name gets the .parole extension.
		File f = new File(dir, name + ".parole");
		Files.write(f.toPath(), json.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Long-taps the anchor, runs the popup entry by its id, then drains the main looper so work
	 * the entry posted has run before the caller checks.
	 */
	static void menu(View anchor, int item) {
		anchor.performLongClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView name(Activity act, int row) {
		// Rows sit in the first child of the list, in name order: with plain, safe and x added
		// they are rows 2 to 4 after alpha and beta.
		ViewGroup rows = (ViewGroup) ((ViewGroup) act.findViewById(R.id.tpr_list)).getChildAt(0);
		return rows.getChildAt(row).findViewById(R.id.fl_name);
	}

	@Before
	public void files() throws Exception {
		// The list screen shows the files of this directory.
		dir = FileStorage.getDefault().getDirectory();
		a = paroleFile(dir, "alpha", "{\"id\":\"sa\",\"root\":{\"id\":\"ra\",\"name\":\"Alpha\"}}");
		b = paroleFile(dir, "beta", "{\"id\":\"sb\",\"root\":{\"id\":\"rb\",\"name\":\"Beta\"}}");
	}

	@Test
	public void tapOpensTheFileAndClosesTheList() {
		ActivityChangeFile act = Robolectric.setupActivity(ActivityChangeFile.class);
		assertEquals("alpha", name(act, 0).getText().toString());
		assertEquals("beta", name(act, 1).getText().toString());
		name(act, 1).performClick();
		// A tap opens the file: the app's current path and session switch to beta, and the list
		// finishes.
		assertEquals(b.getAbsolutePath(), ParoleApp.instance.currentPath);
		assertEquals("Beta", ParoleApp.instance.session.getRoot().getName());
		assertTrue(act.isFinishing());
	}

	/** A touch of one finger per x, all at y 20 of the list. */
	private static boolean touch(View list, int action, float... x) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[x.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[x.length];
		for (int i = 0; i < x.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x[i];
			coords[i].y = 20;
		}
		// Pointer count x.length, no meta or button state, precision 1, and no device, edge flags,
		// source or flags.
		return list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void pinchOnARowResizesAndTheRowsStillTakeTaps() {
		ActivityChangeFile act = Robolectric.setupActivity(ActivityChangeFile.class);
		LazyListView list = act.findViewById(R.id.tpr_list);
		int size = list.getScaleItemSize();
		// Puts pointer index 1 into the action, so the pointer events refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(list, MotionEvent.ACTION_DOWN, 100);
		// The two fingers start 40 px apart and spread to 200 and then 300, which enlarges the
		// rows.
		touch(list, MotionEvent.ACTION_POINTER_DOWN | second, 100, 140);
		touch(list, MotionEvent.ACTION_MOVE, 60, 260);
		touch(list, MotionEvent.ACTION_MOVE, 10, 310);
		touch(list, MotionEvent.ACTION_POINTER_UP | second, 10, 310);
		touch(list, MotionEvent.ACTION_UP, 10);
		int resized = list.getScaleItemSize();
		assertTrue(resized > size);
		// A plain tap after the pinch still reaches the first row and opens alpha.
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_UP, 100);
		// Drained so the tap's posted work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getAbsolutePath(), ParoleApp.instance.currentPath);
		// A new list starts with the enlarged size, so it is kept across starts.
		list = Robolectric.setupActivity(ActivityChangeFile.class).findViewById(R.id.tpr_list);
		assertEquals(resized, list.getScaleItemSize());
	}

	@Test
	public void renameTheOpenFileAndDeleteOnBack() {
		// alpha is open, so renaming it also moves the session's file.
		ParoleApp.instance.open(a.getPath(), null, 0, false, true);
		ActivityChangeFile act = Robolectric.setupActivity(ActivityChangeFile.class);
		menu(name(act, 0), R.id.menuItemFile_rename);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("gamma");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.exists());
		assertTrue(new File(dir, "gamma.parole").exists());
		assertEquals("gamma", name(act, 0).getText().toString());
		assertEquals(new File(dir, "gamma.parole"), ParoleApp.instance.session.getFile());

		// Delete only marks beta; the file goes when the screen is left with back, and a toast
		// counts the deleted files.
		menu(name(act, 1), R.id.menuItemFile_delete);
		assertTrue(b.exists());
		act.onBackPressed();
		assertFalse(b.exists());
		assertEquals("1 file deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchAddsThePickedFilesAndOpensTheFirst() throws Exception {
		new File(dir, "sub").mkdir();
		// gamma lies in a subfolder, one level below the listed directory.
		File c = paroleFile(new File(dir, "sub"), "gamma", "{\"id\":\"sc\",\"root\":{\"id\":\"rc\"}}");
		ActivityChangeFile act = Robolectric.setupActivity(ActivityChangeFile.class);
		shadowOf(act).clickMenuItem(R.id.menuItem_search);
		Intent search = shadowOf(act).getNextStartedActivity();
		ActivityFileSelect select = Robolectric.buildActivity(ActivityFileSelect.class, search).setup().get();
		ListView files = select.findViewById(R.id.afsel_list);
		// "..", "sub/", alpha, beta; in sub: "..", gamma
		for (int row : new int[] { 1, 1, 0, 3 }) {
			shadowOf(files).performItemClick(row);
		}
		select.findViewById(R.id.afsel_ok).performClick();
		// The picker's result is passed to the list by hand.
		shadowOf(act).receiveResult(search, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(c.getAbsolutePath(), ParoleApp.instance.currentPath);
		// beta was already listed, so only gamma is added, making three files; the first pick,
		// gamma, is the one opened.
		assertEquals(3, act.fileList.size());
		assertTrue(act.isFinishing());
	}

	@Test
	public void storagePermissionIsAskedOnceAndAGrantClosesTheList() {
		// Makes the list ask for storage write permission when it starts.
		ParoleApp.instance.needsStoragePermission = true;
		ActivityController<ActivityChangeFile> list = Robolectric.buildActivity(ActivityChangeFile.class).setup();
		PermissionsRequest asked = shadowOf(list.get()).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
		list.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		// After a denial, a pause and resume asks nothing new: the last request is still the same
		// object.
		list.pause().resume();
		assertSame(asked, shadowOf(list.get()).getLastRequestedPermission());
		assertFalse(list.get().isFinishing());
		// A grant closes the list.
		list.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(list.get().isFinishing());
	}

	@Test
	public void widgetShowsItsFileAndItsClickOpensIt() {
		// Widget setup without a widget id: a tap neither opens a file nor closes the list.
		ActivityChangeFile noId = Robolectric.buildActivity(ActivityChangeFile.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
		name(noId, 0).performClick();
		assertFalse(noId.isFinishing());
		assertNull(ParoleApp.instance.currentPath);

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ParoleApp.instance));
		// A widget of the box provider, whose id the setup intent carries.
		int id = widgets.createWidget(BoxWidgetProvider.class, R.layout.widget_box);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ActivityChangeFile act = Robolectric.buildActivity(ActivityChangeFile.class, configure).setup().get();
		name(act, 0).performClick();
		// With an id the tap answers RESULT_OK, and the widget shows the file's name.
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("alpha", ((TextView) widgets.getViewFor(id).findViewById(R.id.bw_text)).getText().toString());

		// Renaming alpha in another list updates the widget's text too.
		menu(name(Robolectric.setupActivity(ActivityChangeFile.class), 0), R.id.menuItemFile_rename);
		answer("aleph");
		assertEquals("aleph", ((TextView) widgets.getViewFor(id).findViewById(R.id.bw_text)).getText().toString());
		// With beta open, the widget icon still opens the widget's own file, now aleph.parole.
		ParoleApp.instance.open(b.getPath(), null, 0, false, true);
		widgets.getViewFor(id).findViewById(R.id.bw_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new File(dir, "aleph.parole").getPath(), ParoleApp.instance.currentPath);
	}

	/** Types the text into the latest dialog and taps OK. */
	private static void answer(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fileWithPasswordAsksForItAndDamagedFileSaysSo() throws Exception {
		// plain holds an empty object, safe a password, and x cut-off JSON.
		File plain = paroleFile(dir, "plain", "{}");
		File safe = paroleFile(dir, "safe", "{\"password\":\"pw1\",\"root\":{\"id\":\"r\",\"name\":\"Safe\"}}");
		paroleFile(dir, "x", "{");
		ParoleApp.instance.open(plain.getPath(), null, 0, false, true);
		ActivityChangeFile act = Robolectric.setupActivity(ActivityChangeFile.class);
		name(act, 4).performClick();
		assertEquals("File is damaged", ShadowToast.getTextOfLatestToast());
		name(act, 3).performClick();
		// A wrong password keeps plain open and the list shown, and the next answer goes to the
		// latest dialog without another tap.
		answer("bad");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertEquals(plain.getPath(), ParoleApp.instance.currentPath);
		assertFalse(act.isFinishing());
		answer("pw1");
		assertEquals(safe.getPath(), ParoleApp.instance.currentPath);
		assertEquals("Safe", ParoleApp.instance.session.getRoot().getName());
		assertTrue(act.isFinishing());
	}

	/**
	 * Returns the n-th replik, counting from 1 in the session's order; throws if there are fewer.
	 */
	private static Replik replik(int n) {
		Iterator<Replik> it = ParoleApp.instance.session.getRepliks().iterator();
		for (int i = 1; i < n; i++) {
			it.next();
		}
		return it.next();
	}

	@Test
	public void listEditLockAndTaskLink() throws Exception {
		// Three repliks: local, server, and one with state 2, shown with the local, server and
		// deaktiv icons.
		File f = paroleFile(dir, "r", "{\"id\":\"s\","
				+ "\"root\":{\"id\":\"r\",\"name\":\"R\",\"children\":[{\"id\":\"t\",\"name\":\"Task\"}]},\"repliks\":["
				+ "{\"id\":\"1\",\"name\":\"Phone\",\"kind\":\"local\"},{\"id\":\"2\",\"name\":\"Cloud\",\"kind\":\"server\"},"
				+ "{\"id\":\"3\",\"name\":\"Tablet\",\"state\":2}]}");
		ParoleApp.instance.open(f.getPath(), null, 0, false, true);
		ActivityReplikList act = Robolectric.setupActivity(ActivityReplikList.class);
		ViewGroup rows = (ViewGroup) ((ViewGroup) act.findViewById(R.id.sd_replikList)).getChildAt(0);
		assertEquals(3, rows.getChildCount());
		String[] names = { "Phone", "Cloud", "Tablet" };
		int[] icons = { R.drawable.img_replarten_local, R.drawable.img_replarten_server, R.drawable.img_replarten_deaktiv };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.sd_replik_name)).getText().toString());
			ImageView status = rows.getChildAt(i).findViewById(R.id.sd_replik_status);
			assertEquals(icons[i], shadowOf(status.getDrawable()).getCreatedFromResId());
		}

		// Tapping Cloud's name selects it, and the nick name typed is at once set on the replik
		// and saved to the file.
		rows.getChildAt(1).findViewById(R.id.sd_replik_name).performClick();
		((EditText) act.findViewById(R.id.sd_nickName)).setText("Cloudy");
		assertEquals("Cloudy", replik(2).getNickName());
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("Cloudy"));

		// The menuItemReplik_sperren entry turns Tablet's state 2 into 0.
		menu(rows.getChildAt(2).findViewById(R.id.sd_replik_name), R.id.menuItemReplik_sperren);
		assertEquals(0, replik(3).getState());

		menu(rows.getChildAt(2).findViewById(R.id.sd_replik_name), R.id.menuItemReplik_details);
		assertEquals("Never synced", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rdd_synced)).getText().toString());

		// The main screen is set up first, so it is ParoleActivity.instance again once the picker
		// below is gone.
		ActivityClassic main = Robolectric.setupActivity(ActivityClassic.class);
		menu(rows.getChildAt(2).findViewById(R.id.sd_replik_name), R.id.menuItemReplik_info);
		// The info entry starts a second main screen as a knoten picker; choosing its first row,
		// Task, sets it as Tablet's task node and closes the picker.
		ActivityController<ActivityClassic> classic = Robolectric.buildActivity(ActivityClassic.class,
				shadowOf(act).getNextStartedActivity()).setup();
		((ListView) classic.get().findViewById(R.id.acl_list)).performItemClick(null, 0, 0);
		assertEquals("Task", replik(3).getTaskNode().getName());
		assertTrue(classic.get().isFinishing());
		classic.destroy();
		assertSame(main, ParoleActivity.instance);
	}

	@Test
	public void newSessionReloadsTheReplikList() throws Exception {
		// Start of a local replik with its localName; the first file has two repliks, the second
		// file one.
		String replik = "{\"id\":\"1\",\"kind\":\"local\",\"localName\":\"";
		ParoleApp.instance.open(paroleFile(dir, "r", "{\"repliks\":[" + replik + "Old\"},{\"id\":\"2\"}]}").getPath(), null, 0, false, true);
		ActivityController<ActivityReplikList> list = Robolectric.buildActivity(ActivityReplikList.class).setup();
		ViewGroup rows = (ViewGroup) ((ViewGroup) list.get().findViewById(R.id.sd_replikList)).getChildAt(0);
		// Replik 2 is selected in the old session before another file is opened.
		rows.getChildAt(1).findViewById(R.id.sd_replik_name).performClick();
		ParoleApp.instance.open(paroleFile(dir, "s", "{\"repliks\":[" + replik + "New\"}]}").getPath(), null, 0, false, true);
		// On resume the list reloads from the new session: one row, the fields show New, and the
		// nick name field is disabled.
		list.pause().resume();
		assertEquals(1, rows.getChildCount());
		assertEquals("New", ((EditText) list.get().findViewById(R.id.sd_localName)).getText().toString());
		assertFalse(list.get().findViewById(R.id.sd_nickName).isEnabled());
	}

	@Test
	public void replikListUnitIsKeptAcrossStarts() {
		// The unitResizer value set on one start is back on the next.
		Robolectric.setupActivity(ActivityReplikList.class).unitResizer.setValue(70);
		assertEquals(70, Robolectric.setupActivity(ActivityReplikList.class).unitResizer.getValue());
	}
}
