package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.storage.files.FileFilters;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A known file of the file list. Kind and error come from the file on disk; the check state
 * is 0 until reset reads the file, then 3 (a readable parole file) or 2 (an error).
 */
public class FileEntry {
	/** Whether the user may hide, delete or rename the entry. */
	public final boolean editable;
	private File file;
	private int kind;
	private byte checkState;
	private int errorRes;
	private String warning;
	private JSONObject header;
	private boolean markedForDeletion;
	boolean syncIncluded;
	byte masterRelation;

	public FileEntry(boolean editable, String path) {
		this.editable = editable;
		file = new File(path);
		kind = findKind();
	}

	/** 0 missing, 1 another file, 2 a directory, 3 a parole file. */
	private int findKind() {
		if (file.isDirectory()) {
			return 2;
		}
		if (!file.exists()) {
			return 0;
		}
		return FileFilters.paroleFiles.accept(file) ? 3 : 1;
	}

	/** Checks the file on disk again and reads its content. */
	public void reset() {
		kind = findKind();
		header = null;
		errorRes = kindError();
		if (kind == 3) {
			try {
				header = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} catch (Exception e) {
				errorRes = R.string.fe_damaged;
			}
		}
		checkState = (byte) (errorRes != 0 ? 2 : 3);
	}

	public String getName() {
		String name = file.getName();
		return name.endsWith(FileFilters.EXTENSION) ? name.substring(0, name.length() - FileFilters.EXTENSION.length()) : name;
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	public String getDisplayPath() {
		return file.getParent();
	}

	/** Names a parole file. */
	public boolean isValid() {
		return file.getName().endsWith(FileFilters.EXTENSION);
	}

	public boolean exists() {
		return file.exists();
	}

	public int getKind() {
		return kind;
	}

	public String getError() {
		int res = checkState != 0 ? errorRes : kindError();
		return res == 0 ? null : ParoleApp.instance.getString(res);
	}

	/** The error a file of this kind shows before its content is read. */
	private int kindError() {
		return kind == 0 ? R.string.fe_missing : kind == 1 ? R.string.fe_noParole : 0;
	}

	public String getWarning() {
		return warning;
	}

	void setWarning(String warning) {
		this.warning = warning;
	}

	/** Last change of the file, shown as the time in the directory line. */
	public long getDirectoryKey() {
		return file.lastModified();
	}

	public byte getCheckState() {
		return checkState;
	}

	public boolean isPending() {
		return checkState == 0;
	}

	public boolean isMarkedForDeletion() {
		return markedForDeletion;
	}

	public void setMarkedForDeletion(boolean marked) {
		markedForDeletion = marked;
	}

	public boolean isSyncIncluded() {
		return syncIncluded;
	}

	public void setSyncIncluded(boolean included) {
		syncIncluded = included;
	}

	public int getMasterRelation() {
		return masterRelation;
	}

	public void setMasterRelation(byte relation) {
		masterRelation = relation;
	}

	/** The master file of a sync. */
	public boolean isMaster() {
		return isOnServer() && header.optJSONObject("sync").optBoolean("master");
	}

	/** The file holds mail folders, accounts or identities. */
	public boolean isMail() {
		return header != null && hasKind(header.optJSONObject("root"), "folder|account|item");
	}

	/** The file sends mail through an account. */
	public boolean isMailEnabled() {
		return header != null && hasKind(header.optJSONObject("root"), "account");
	}

	private static boolean hasKind(JSONObject knoten, String kinds) {
		if (knoten == null || knoten.optString("kind").matches(kinds)) {
			return knoten != null;
		}
		JSONArray children = knoten.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			if (hasKind(children.optJSONObject(i), kinds)) {
				return true;
			}
		}
		return false;
	}

	/** The file opens only with its password. */
	public boolean hasPassword() {
		return header != null && header.has("password");
	}

	public boolean isOnServer() {
		return header != null && header.optJSONObject("sync") != null;
	}

	public boolean isQuickAttach() {
		return header != null && header.optBoolean("quickAttach");
	}

	public FileStorage getStorage() {
		return new FileStorage(file.getParent());
	}

	/** Renames the file on disk, keeping its extension; false when that fails. */
	boolean renameTo(String name) {
		File renamed = new File(file.getParentFile(), name + FileFilters.EXTENSION);
		if (name.isEmpty() || renamed.exists() || !file.renameTo(renamed)) {
			return false;
		}
		file = renamed;
		return true;
	}
}
