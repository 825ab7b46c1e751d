package com.JalnoVo.Parole.Android.Mail;

import android.widget.Toast;

import com.JalnoVo.Android.Tools.MenuHelper;
import com.JalnoVo.Parole.Free.R;

/** Tells the user that the mails were sent. */
class SendCompletion {
	SendCompletion(MenuHelper host) {
		Toast.makeText(host.getContext(), R.string.sc_sent, Toast.LENGTH_SHORT).show();
	}
}
