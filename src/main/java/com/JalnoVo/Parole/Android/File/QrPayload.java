package com.JalnoVo.Parole.Android.File;

import android.net.Uri;

/**
 * The content of a QR code as a link: parole://qr?t=TYPE&amp;d=DATA&amp;p=PASSWORD
 * (type a number; the password is optional).
 */
public class QrPayload {
	private int type = -1;
	private String data;
	private String password;

	public QrPayload(Uri uri) {
		if (uri == null || !"parole".equals(uri.getScheme()) || !"qr".equals(uri.getHost())) {
			return;
		}
		try {
			type = Integer.parseInt(uri.getQueryParameter("t"));
		} catch (NumberFormatException e) {
			return;
		}
		data = uri.getQueryParameter("d");
		password = uri.getQueryParameter("p");
	}

	/** A well-formed link with type and data; its type may still be unknown. */
	public boolean isValid() {
		return type >= 0 && data != null;
	}

	/** Sync answers (type 11) need the B38. */
	public boolean needsB38() {
		return type == 11;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public String getPassword() {
		return password;
	}
}
