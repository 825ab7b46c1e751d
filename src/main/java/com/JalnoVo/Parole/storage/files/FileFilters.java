package com.JalnoVo.Parole.storage.files;

import java.io.File;
import java.io.FileFilter;

/** Filters for the app's files. The parole file extension is set here, and only here. */
public class FileFilters {
	/** Extension of a parole file. */
	public static final String EXTENSION = ".parole";

	/** Accepts plain files with the parole extension. */
	public static final FileFilter paroleFiles = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isFile() && file.getName().endsWith(EXTENSION);
		}
	};
}
