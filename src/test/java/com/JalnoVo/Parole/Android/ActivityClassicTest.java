package com.JalnoVo.Parole.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.JalnoVo.Parole.Android.Classic.ActivityRollen;
import com.JalnoVo.Parole.Android.File.ActivityReplikList;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The main screen's menu leads to the file's repliks and to the rollen of the shown knoten. */
@RunWith(RobolectricTestRunner.class)
public class ActivityClassicTest {
	@Test
	public void menuOpensRepliksAndRollenOfTheShownKnoten() throws Exception {
		File f = new File(ParoleApp.N.getFilesDir(), "c.parole");
		Files.write(f.toPath(), "{\"root\":{\"id\":\"r\",\"name\":\"Root\",\"children\":[{\"id\":\"k\",\"name\":\"Bank\"}]}}".getBytes("UTF-8"));
		assertTrue(ParoleApp.N.open(f.getPath(), null, 0, false, true));
		ActivityClassic act = Robolectric.setupActivity(ActivityClassic.class);
		shadowOf(act).clickMenuItem(R.id.menuItem_repliks);
		assertEquals(ActivityReplikList.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		shadowOf(act).clickMenuItem(R.id.menuItem_rollen);
		Intent rollen = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityRollen.class.getName(), rollen.getComponent().getClassName());
		Knoten shown = (Knoten) Robolectric.buildActivity(ActivityRollen.class, rollen).get().getParameter(Knoten.class);
		assertEquals("Root", shown.getName());
	}
}
