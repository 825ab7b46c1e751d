package com.JalnoVo.Parole.Android.File;

import android.content.Context;
import android.net.Uri;

import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.ParoleSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a parole file into a directory and has it opened (onReady opens getFileName()).
 * Ends with onFinished, or onCancelled when the file was not opened.
 */
public class FileSessionLoader {
	private final File dir;
	private String fileName;

	public FileSessionLoader(Context context, String dir) {
		this.dir = new File(dir);
	}

	/** Whether a password comes with the file; without one the file must open without. */
	protected boolean hasPassword() {
		return false;
	}

	/** The file is in place: open it now. */
	protected void onReady() {
	}

	/** The opened session knows the session that was current before (the entry with its id). */
	protected void onSessionsLoaded(ParoleSession loaded, ParoleSession current) {
	}

	/** The file came for an account token; ersatz is the local file that stands for it. */
	protected void onToken(String token, String ersatz) {
	}

	protected void onFinished(boolean success) {
	}

	protected void onCancelled() {
	}

	/** Path of the copied file, null before the copy. */
	public String getFileName() {
		return fileName;
	}

	/** Loads the file named by a path or file link. */
	public void load(String source, String token) {
		File src = new File(Uri.parse(source).getPath());
		File target = new File(dir, src.getName());
		try {
			if (!src.isFile()) {
				throw new IOException("No file " + src);
			}
			if (!target.equals(src)) {
				Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			if (!hasPassword()) {
				ParoleSession.load(target, null);
			}
		} catch (IOException e) {
			onCancelled();
			return;
		}
		fileName = target.getAbsolutePath();
		if (token != null) {
			onToken(token, fileName);
		}
		ParoleSession current = ParoleApp.instance.session;
		onReady();
		ParoleSession loaded = ParoleApp.instance.session;
		if (loaded == current || !fileName.equals(ParoleApp.instance.currentPath)) {
			onCancelled();
			return;
		}
		if (current != null && loaded.find(current.getId()) != null) {
			onSessionsLoaded(loaded, current);
		}
		onFinished(true);
	}
}
