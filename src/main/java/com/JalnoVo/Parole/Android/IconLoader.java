package com.JalnoVo.Parole.Android;

import android.widget.ImageView;

import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailAccount;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.MailItem;

/** Shows the icon of a knoten: the one of its icon knoten when it has one, else the one of its kind. */
public class IconLoader {
	public static void show(Knoten knoten, ImageView view) {
		Knoten k = knoten.getIconKnoten() != null ? knoten.getIconKnoten() : knoten;
		view.setImageResource(k instanceof MailFolder ? R.drawable.ic_folder : k instanceof MailItem ? R.drawable.img_mail_group
				: k instanceof MailAccount ? R.drawable.ic_on_server : R.drawable.knoten_icon);
	}
}
