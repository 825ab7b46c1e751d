/*
 * Stand-in for the camera QR scanner (the camera is a device): it "scans" the text of the file
 * named by the system property parole.qr.file on this machine and hands it on as the data of
 * the target activity; without a text it ends as cancelled.
 */
package outside;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;

public class QrScannerActivity extends Activity {
	public static final String EXTRA_TARGET = "outside.target";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = null;
		String name = System.getProperty("parole.qr.file");
		try {
			text = name == null ? null : new String(Files.readAllBytes(new File(name).toPath()), "UTF-8").trim();
		} catch (Exception e) {
			// nothing scanned
		}
		ComponentName target = getIntent().getParcelableExtra(EXTRA_TARGET);
		if (text != null && !text.isEmpty() && target != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)).setComponent(target));
		}
		finish();
	}
}
