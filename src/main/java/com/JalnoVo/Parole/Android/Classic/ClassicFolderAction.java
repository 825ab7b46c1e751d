package com.JalnoVo.Parole.Android.Classic;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.JalnoVo.Android.Tools.BackgroundTask;
import com.JalnoVo.Android.Tools.MenuHelper;
import com.JalnoVo.Parole.Android.Mail.ActivityMailFolder;
import com.JalnoVo.Parole.Android.Mail.ActivityReceivers;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.MailFolder;

/**
 * The actions of a mail folder, offered in a dialog: choose its receivers or set its options.
 * onDone runs when the dialog is closed.
 */
public class ClassicFolderAction extends BackgroundTask<Dialog> {
	private final MailFolder folder;
	private final View view;

	public ClassicFolderAction(MailFolder folder, View view) {
		super(MenuHelper.get((Activity) view.getContext()));
		this.folder = folder;
		this.view = view;
	}

	@Override
	public Dialog create() {
		return newBuilder().setTitle(folder.getName()).setItems(R.array.cfa_actions, (dialog, which) ->
				ParoleActivity.open(view.getContext(), which == 0 ? ActivityReceivers.class : ActivityMailFolder.class, folder))
				.create();
	}

	@Override
	public void onDone(Dialog dialog) {
		onDone();
	}

	protected void onDone() {
	}
}
