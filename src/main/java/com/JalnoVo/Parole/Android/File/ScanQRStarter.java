package com.JalnoVo.Parole.Android.File;

import android.content.ComponentName;
import android.content.Intent;

import outside.QrScannerActivity;

/** Starts the QR scanner; what it scans comes back to ActivityScanQR as the link to handle. */
public class ScanQRStarter {
	public ScanQRStarter(ActivityScanQR activity) {
		Intent scan = new Intent(activity, QrScannerActivity.class);
		scan.putExtra(QrScannerActivity.EXTRA_TARGET, new ComponentName(activity, ActivityScanQR.class));
		activity.startActivity(scan);
	}
}
