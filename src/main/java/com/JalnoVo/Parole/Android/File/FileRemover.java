package com.JalnoVo.Parole.Android.File;

import common.util.text.TextUtil;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Parole.Android.ParoleApp;

/** Hides the chosen entry from the file list; never the open file or the master file. */
class FileRemover extends Command<FileEntry>.Handler {
	final ActivityChangeFile owner;

	FileRemover(ActivityChangeFile activity, Command<FileEntry> command, DialogActivity dialogActivity) {
		command.super(dialogActivity);
		owner = activity;
	}

	@Override
	public boolean handle(FileEntry file) {
		if (file == null || file.isMaster() || TextUtil.equal(file.getPath(), ParoleApp.instance.currentPath)) {
			return false;
		}
		owner.fileList.remove(file);
		owner.fileList.notifyChanged();
		return true;
	}
}
