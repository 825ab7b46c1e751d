/*
 * Takes a QR payload, either from the launching intent's data URI or from a scan started on the
 * first resume, and acts on it by type: 1 imports a file, 2 imports mail identities, 3 sends a
 * token request, and b38Type answers a sync message. onCreate only stores a valid intent payload;
 * all the work happens in onResume, which finishes when nothing is pending, opens the B38 master
 * screen at most once when needed, or consumes pendingQR and dispatches it. The flags initialized,
 * masterOpened and keepOpen carry this state across resumes, and handleSyncQR can store a payload
 * again to be retried on a later resume.
 */
package com.JalnoVo.Parole.Android.File;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import core.base.data.CoreCodec;
import core.base.util.ByteJoiner;
import common.lib.text.StringUtil;

import com.JalnoVo.Parole.Android.B38.ActivityB38Create;
import com.JalnoVo.Parole.Android.B38.ActivityB38Master;
import com.JalnoVo.Parole.Android.Mail.MailIdentImport;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.ParoleSettings;
import com.JalnoVo.Parole.Android.Sync.SyncMessage;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.MailItem;
import com.JalnoVo.Parole.ParoleSession;

import java.util.ArrayList;

/**
 * Aktivität, die einen QR-Code scannt und die Aktion fuer den
 * jeweiligen QR-Code-Typ einleitet.
 */

public final class ActivityScanQR extends ActivityQR {
	/**
	 * Payload waiting for the next onResume; it is cleared before handling, so a later resume does
	 * not process it twice.
	 */
	private QrPayload pendingQR;
	/**
	 * Set by the file loader's token callback only when both the token and this value are
	 * non-empty.
	 */
	private String pendingErsatz;

	private boolean initialized;
	/**
	 * Limits opening the master screen to once; on the next resume handling goes ahead even if the
	 * license check still fails.
	 */
	private boolean masterOpened;
	/**
	 * True only when the activity was started with a valid intent payload; the mail import then
	 * opens the starter instead of finishing.
	 */
	private boolean keepOpen;

	/**
	 * Type code for sync payloads, compared in handleQR and handleSyncQR.
	 */
	private final byte b38Type = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qr);
		Intent i = getIntent();
		Uri data = i != null ? i.getData() : null;
		// Built even when there is no intent or URI; the isValid check decides whether it is kept.
		QrPayload qr = new QrPayload(data);
		if (qr.isValid()) {
			initialized = true;
			pendingQR = qr;
			keepOpen = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initialized) {
			if (pendingQR == null) {
				// Alles erledigt
				finish();
				return;
			}
			if (!pendingQR.isValid()) {
				Toast.makeText(this, R.string.asq_invalid, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			if (pendingQR.needsB38() && !new LicenseCheck().isUnlocked() && !masterOpened) {
				masterOpened = true;
				open(this, ActivityB38Master.class, null);
				return;
			}
			// pendingQR is cleared before handling, so any handler that stores a new payload keeps
			// it for the next resume.
			QrPayload pending = pendingQR;
			pendingQR = null;
			if (!handleQR(pending)) {
				Toast.makeText(this, R.string.asq_invalid, Toast.LENGTH_LONG).show();
				finish();
			}
			return;
		}
		// No valid intent payload arrived, so the first resume starts a scan; the next resume
		// finds pendingQR null and finishes.
		initialized = true;
		new ScanQRStarter(this);
	}

	@Override
	protected boolean requiresSession() {
		// Lets this activity run without an open session.
		return false;
	}

	private boolean handleQR(QrPayload qr) {
		if (!qr.isValid()) {
			return false;
		}
		if (qr.getType() == 1) {
			return handleFileImport(qr);
		}
		if (qr.getType() == 3) {
			// Type 3 passes the payload data as a token to request 1220 and finishes at once.
			ActivityUseKontoToken.KontoTokenDto dto = new ActivityUseKontoToken.KontoTokenDto();
			dto.token.set(qr.getData());
			startRequest(1220, dto);
			finish();
			return true;
		}
		if (qr.getType() == 2) {
			return handleMailQR(qr);
		}
		if (qr.getType() == b38Type) {
			return handleSyncQR(qr);
		}
		return false;
	}

	private boolean handleFileImport(QrPayload qr) {
		if (qr.getType() != 1) {
			return false;
		}
		if (!qr.isValid()) {
			return false;
		}
		// Uses the app's files directory as the base path; the loader's callbacks open the loaded
		// file with the payload password and finish this activity when loading ends or is
		// cancelled.
		FileSessionLoader loader = new FileSessionLoader(getContext(), getContext().getFilesDir().getAbsolutePath()) {
			@Override
			protected boolean hasPassword() {
				return qr.getPassword() != null;
			}

			@Override
			protected void onReady() {
				loadFile();
			}

			private boolean loadFile() {
				String fileName = getFileName();
				if (fileName != null) {
					startParole(fileName, qr.getPassword());
					return true;
				}
				return false;
			}

			@Override
			protected void onSessionsLoaded(ParoleSession loaded, ParoleSession current) {
				// Copies the payload password into the loaded session's entry that has the current
				// session's id.
				if (loaded == null || current == null) {
					return;
				}
				loaded.find(current.getId()).setPassword(qr.getPassword());
			}

			@Override
			protected void onToken(String token, String ersatz) {
				if (!StringUtil.isNullOrEmpty(token) && !StringUtil.isNullOrEmpty(ersatz)) {
					pendingErsatz = ersatz;
				}
			}

			@Override
			protected void onFinished(boolean success) {
				ActivityScanQR.this.finish();
			}

			@Override
			protected void onCancelled() {
				ActivityScanQR.this.finish();
			}
		};
		// Returns true at once; success or failure is reported later through the loader callbacks.
		loader.load(qr.getData(), null);
		return true;
	}

	private void openStarter() {
		new ItemAction() {
			@Override
			protected void run(ActionTarget starter) {
				starter.openStarter();
			}
		};
	}

	private void startParole(String alias, String pwd) {
		// Converts the stored seconds to milliseconds, truncating, e.g. 2.5 gives 2500.
		int t = (int) (ParoleSettings.Default.paroleTime.get().floatValue() * 1000);
		if (!ParoleApp.instance.open(alias, pwd, t, false, true)) {
			Toast.makeText(this, R.string.afs_wrongPassword, Toast.LENGTH_LONG).show();
			return;
		}
		new ItemAction() {
			@Override
			protected void run(ActionTarget starter) {
				starter.openParole();
			}
		};
	}

	private boolean handleSyncQR(QrPayload qr) {
		if (qr.getType() != b38Type) {
			return false;
		}
		// Needs an open Baum that has sync data; after one loadB38 attempt, a Baum that still
		// lacks B38 stores the payload again and opens the create screen, returning true so no
		// invalid-code toast appears.
		if (getBaum() == null || !getBaum().isOpen() || getBaum().getSyncData() == null) {
			return false;
		}
		if (!getBaum().hasB38()) {
			loadB38();
			if (!getBaum().hasB38()) {
				pendingQR = qr;
				open(this, ActivityB38Create.class, null);
				return true;
			}
		}
		SyncMessage m = new SyncMessage(qr.getData());
		// Only sync messages of type 1 are answered.
		if (m.type != 1) {
			return false;
		}
		byte[] localPersonalia = m.extractKey(getBaum());
		byte[] personalia = CoreCodec.toBytes(getBaum().getId());
		byte[] localReplik = CoreCodec.toBytes(getBaum().getLocalReplik().getId());
		// The answer payload joins three byte arrays in order: the key extracted from the message,
		// the Baum id and the local Replik id.
		byte[] ersatzClient = ByteJoiner.join(new byte[][]{localPersonalia, personalia, localReplik});
		m.answer(getBaum(), ersatzClient);
		finish();
		return true;
	}

	private boolean handleMailQR(QrPayload qr) {
		if (qr.getType() != 2) {
			return false;
		}
		if (!qr.isValid()) {
			return false;
		}
		if (getBaum() == null) {
			return false;
		}
		if (!getBaum().isOpen()) {
			return false;
		}
		ArrayList<MailItem> found = new ArrayList<>();
		// Failure ends silently; on success a toast reports whether anything was found before
		// finishing or returning to the starter.
		MailIdentImport i = new MailIdentImport(uiManager, qr.getData(), session, found) {
			@Override
			protected void onDone() {
				if (!isSuccess()) {
					return;
				}
				if (nothingFound()) {
					Toast.makeText(ActivityScanQR.this.getContext(), R.string.aumt_notFound, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ActivityScanQR.this.getContext(), R.string.asq_identAdded, Toast.LENGTH_LONG).show();
				}
				if (!keepOpen) {
					ActivityScanQR.this.finish();
				} else {
					openStarter();
				}
			}
		};
		return i.start();
	}
}
