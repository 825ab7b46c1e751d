package com.JalnoVo.Parole.Android;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailFolder;

/**
 * Lists the knoten of the current session with their icons; a tap picks one into the request
 * (the parameter) and closes the screen.
 */
public class ActivitySelectKnotenByIcon extends ParoleActivity {
	public static class Request {
		/** Id of the knoten shown as picked at the start. */
		public String preselected;
		/** Which knoten are listed (bits): 1 plain knoten and folders, 2 identities and accounts, 4 mail folders. */
		public int mode;
		/** The knoten picked, or null. */
		public Knoten selected;
	}

	private Request request;
	private LinearLayout rows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		request = (Request) getParameter(Request.class);
		if (request == null || session == null) {
			finish();
			return;
		}
		rows = new LinearLayout(this);
		rows.setOrientation(LinearLayout.VERTICAL);
		addRows(session.getRoot());
		ScrollView scroll = new ScrollView(this);
		scroll.addView(rows);
		setContentView(scroll);
	}

	private void addRows(Knoten parent) {
		for (final Knoten k : parent.getChildren()) {
			int kind = k instanceof MailFolder ? 5 : k.isMailTarget() ? 2 : 1;
			if ((kind & request.mode) != 0) {
				LinearLayout row = new LinearLayout(this);
				ImageView icon = new ImageView(this);
				IconLoader.show(k, icon);
				row.addView(icon, 96, 96);
				TextView name = new TextView(this);
				name.setText(k.getName());
				row.addView(name);
				if (k.getId().equals(request.preselected))
					row.setBackgroundColor(Color.LTGRAY);
				row.setOnClickListener(v -> {
					request.selected = k;
					setResult(RESULT_OK);
					finish();
				});
				rows.addView(row);
			}
			addRows(k);
		}
	}
}
