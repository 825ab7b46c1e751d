package com.JalnoVo.Parole.Android.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.JalnoVo.Parole.Android.ParoleApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import outside.QrScannerActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanQRTest {
	private static ActivityScanQR scan(String link) {
		Intent i = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
		return Robolectric.buildActivity(ActivityScanQR.class, i).setup().get();
	}

	@Test
	public void fileImportOpensTheFile() throws Exception {
		File f = FileScreensTest.paroleFile(ParoleApp.N.getCacheDir(), "qr", "{\"id\":\"q\",\"root\":{\"id\":\"r\",\"name\":\"Imported\"}}");
		ActivityScanQR act = scan("parole://qr?t=1&d=" + Uri.encode(f.getPath()));
		assertEquals(new File(ParoleApp.N.getFilesDir(), "qr.parole").getPath(), ParoleApp.N.currentPath);
		assertEquals("Imported", ParoleApp.N.session.getRoot().getName());
		assertTrue(act.isFinishing());
	}

	@Test
	public void mailLinkAddsIdentities() throws Exception {
		File server = new File(ParoleApp.N.getCacheDir(), "ids");
		server.mkdirs();
		for (String id : new String[] { "i1", "i2" }) {
			Files.write(new File(server, id + ".json").toPath(), ("{\"name\":\"N" + id + "\"}").getBytes());
		}
		System.setProperty("parole.identityServer.dir", server.getPath());
		File f = FileScreensTest.paroleFile(server, "m", "{\"id\":\"m\",\"root\":{\"id\":\"r\",\"name\":\"R\"}}");
		ParoleApp.N.open(f.getPath(), null, 0, false, true);
		scan("parole://qr?t=2&d=i1,i2");
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Identity added", ShadowToast.getTextOfLatestToast());
		assertEquals("Ni1", ParoleApp.N.session.identityStore.find("i1").getName());
		assertEquals("Ni2", ParoleApp.N.session.identityStore.find("i2").getName());
	}

	@Test
	public void unknownTypeIsInvalid() {
		ActivityScanQR act = scan("parole://qr?t=7&d=x");
		assertEquals("This QR code is not valid", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}

	@Test
	public void withoutLinkTheScannerStarts() {
		ActivityScanQR act = scan(null);
		assertEquals(QrScannerActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
