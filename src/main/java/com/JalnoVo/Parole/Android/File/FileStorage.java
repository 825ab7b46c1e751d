package com.JalnoVo.Parole.Android.File;

import android.content.Context;

import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.storage.files.FileFilters;

import java.io.File;

/** A directory that holds parole files; the default one is the app's storage directory. */
public class FileStorage {
	private static FileStorage defaultStorage;

	/** The directory's path. */
	public final String path;

	public FileStorage(String path) {
		this.path = path;
	}

	/** Sets the default storage to the app's files directory on external storage, else the internal one. */
	public static void init(Context context) {
		File dir = context.getExternalFilesDir(null);
		defaultStorage = new FileStorage((dir != null ? dir : context.getFilesDir()).getAbsolutePath());
	}

	public static FileStorage getDefault() {
		return defaultStorage;
	}

	public File getDirectory() {
		return new File(path);
	}

	/** Path, number of parole files and free space, as a text for the user. */
	public String getInfo(Context context) {
		File dir = getDirectory();
		File[] files = dir.listFiles(FileFilters.paroleFiles);
		return context.getString(R.string.fs_info, path, files == null ? 0 : files.length,
				dir.getUsableSpace() / (1024 * 1024));
	}
}
