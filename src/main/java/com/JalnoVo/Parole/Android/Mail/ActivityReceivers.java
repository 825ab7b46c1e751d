/*
 * Lets the user pick new receivers for a mail folder from the session's identities. The candidates
 * are the identity store's items, minus each receiver of the folder's sent mails and minus the
 * user's own items. Their names go into a multiple-choice list whose positions match the
 * candidates one to one. The add button gives each checked candidate's id to the folder, sets
 * RESULT_OK and closes the screen.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.MailItem;
import com.JalnoVo.Parole.SentMail;

import java.util.ArrayList;
import java.util.List;

/** Chooses identities of the session that are not yet receivers of the folder as new receivers. */
public class ActivityReceivers extends ParoleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MailFolder folder = (MailFolder) getParameter(MailFolder.class);
		// Without a folder parameter or an open session there is nothing to choose from, so the
		// screen closes at once.
		if (folder == null || session == null) {
			finish();
			return;
		}
		setTitle(R.string.ar_title);
		final List<MailItem> candidates = session.identityStore.getItems();
		for (SentMail m : folder.getSentMails())
			candidates.remove(m.getReceiver());
		// The user's own identities are never offered as receivers.
		candidates.removeIf(MailItem::isOwn);
		// Names are added in candidate order, so list position i is always candidates.get(i).
		ArrayList<String> names = new ArrayList<>();
		for (MailItem item : candidates)
			names.add(item.getName());

		final ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
		Button add = new Button(this);
		add.setText(R.string.ar_add);
		add.setOnClickListener(v -> {
			SparseBooleanArray checked = list.getCheckedItemPositions();
			// Only checked positions are used; an unchecked or never-touched position reads as
			// false.
			for (int i = 0; i < candidates.size(); i++)
				if (checked.get(i))
					folder.addReceiver(candidates.get(i).getId());
			setResult(RESULT_OK);
			finish();
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the list take all the height the button leaves.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(add);
		setContentView(root);
	}
}
