/*
 * Checks the start path that the manifest declares. Robolectric creates ParoleApp, which
 * ParoleApp.instance refers to. The launcher resolved from the manifest is ActivityChangeFile.
 * Once set up, it shows one row for the single session file written to default storage.
 */
package com.JalnoVo.Parole;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.File.ActivityChangeFile;
import com.JalnoVo.Parole.Android.File.FileStorage;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The app starts as the manifest says: ParoleApp, then the launcher showing the known files. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherFromTheManifestShowsTheFileList() throws Exception {
		assertSame(RuntimeEnvironment.getApplication(), ParoleApp.instance);
		// The content "{}" is enough for the file to appear in the list.
		Files.write(new File(FileStorage.getDefault().getDirectory(), "home.parole").toPath(), "{}".getBytes("UTF-8"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(ParoleApp.instance.getPackageName());
		ResolveInfo info = ParoleApp.instance.getPackageManager().queryIntentActivities(launch, 0).get(0);
		assertEquals(ActivityChangeFile.class.getName(), info.activityInfo.name);
		Activity act = Robolectric.buildActivity(ActivityChangeFile.class, launch).setup().get();
		assertFalse(act.isFinishing());
		ViewGroup rows = (ViewGroup) ((ViewGroup) act.findViewById(R.id.tpr_list)).getChildAt(0);
		// One row is expected, which requires the storage folder to hold only this file.
		assertEquals(1, rows.getChildCount());
		// The row shows the file name without its ".parole" extension.
		assertEquals("home", ((TextView) rows.getChildAt(0).findViewById(R.id.fl_name)).getText().toString());
	}
}
