/*
 * Shows the details of one sent mail as a single text, under the folder's name as title. The
 * request carries the folder and the mail. The status gives a state text and, when present, a
 * formatted date and time. The flag bits pick names from a string array. Sender and receiver show
 * their names, or the unknown text when missing.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.MailItem;
import com.JalnoVo.Parole.SentMail;

import java.text.DateFormat;
import java.util.Date;

/** Details of one sent mail: sender, receiver, status and flags. */
public class ActivityVersand extends ParoleActivity {
	/**
	 * Status codes 1 to 6 map to these texts by code minus 1.
	 */
	private static final int[] STATES = { R.string.mc_status_Sent, R.string.mc_status_Denied, R.string.mc_status_Pending,
			R.string.mc_status_Delivered, R.string.mc_status_Received, R.string.mc_status_Read };

	public static class Request {
		final MailFolder folder;
		final SentMail mail;

		public Request(MailFolder folder, SentMail mail) {
			this.folder = folder;
			this.mail = mail;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Request request = (Request) getParameter(Request.class);
		if (request == null) {
			finish();
			return;
		}
		setTitle(request.folder.getName());
		SentMail mail = request.mail;
		SentMail.SentStatus status = mail.getStatus();
		// For example, state 3 gives STATES[2], the pending text. State 0 or 7 gives the unknown
		// text, and a null status gives the not-sent text.
		String state = getString(status == null ? R.string.mc_status_notSend
				: status.state >= 1 && status.state <= 6 ? STATES[status.state - 1] : R.string.mc_status_unknown);
		if (status != null)
			state += ", " + DateFormat.getDateTimeInstance().format(new Date(status.time));
		StringBuilder flags = new StringBuilder();
		String[] names = getResources().getStringArray(R.array.av_flags);
		for (int i = 0; i < names.length; i++)
			if ((mail.getFlags() & (2 << i)) != 0)
				flags.append(flags.length() > 0 ? ", " : "").append(names[i]);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(getString(R.string.av_details, name(mail.getSender()), name(mail.getReceiver()), state,
				flags.length() > 0 ? flags : getString(R.string.av_noFlags)));
		setContentView(text);
	}

	/**
	 * A missing sender or receiver reads as unknown, not null.
	 */
	private String name(MailItem item) {
		return item == null ? getString(R.string.ac_unknown) : item.getName();
	}
}
