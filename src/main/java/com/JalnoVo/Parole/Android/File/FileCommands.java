package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Android.Tools.Command;

/** What the rows of the file list ask their activity to do. */
public class FileCommands {
	public static final Command<FileEntry> open = new Command<>();
	/** Takes an entry off the list; the file stays on disk. */
	public static final Command<FileEntry> remove = new Command<>();
	public static final Command<FileStorage> showInfo = new Command<>();
}
