package com.JalnoVo.Parole.Android.File;

import android.content.Context;
import android.content.SharedPreferences;

import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.storage.files.FileFilters;

import common.util.collections.ItemList;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * The known files, kept in the "files" preferences as count, pathN, editN, syncN and relN.
 * The first load takes the parole files of the storage directory.
 */
public class FileList extends ItemList<FileEntry> {
	private final SharedPreferences prefs;
	private SharedPreferences.Editor changes;
	private FileEntry selected;

	private FileList(Context context) {
		prefs = context.getSharedPreferences("files", Context.MODE_PRIVATE);
	}

	public static FileList load(Context context) {
		FileList list = new FileList(context);
		SharedPreferences p = list.prefs;
		if (!p.contains("count")) {
			File[] files = FileStorage.getDefault().getDirectory().listFiles(FileFilters.paroleFiles);
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					list.add(true, f.getAbsolutePath());
				}
			}
			return list;
		}
		for (int i = 0, n = p.getInt("count", 0); i < n; i++) {
			FileEntry e = list.add(p.getBoolean("edit" + i, true), p.getString("path" + i, ""));
			e.syncIncluded = p.getBoolean("sync" + i, false);
			e.masterRelation = (byte) p.getInt("rel" + i, 0);
		}
		return list;
	}

	private FileEntry find(String path) {
		String abs = new File(path).getAbsolutePath();
		for (FileEntry e : this) {
			if (e.getPath().equals(abs)) {
				return e;
			}
		}
		return null;
	}

	/** The entry of the given path, added when it is not known yet. */
	public FileEntry add(boolean editable, String path) {
		FileEntry e = find(path);
		if (e == null) {
			e = new FileEntry(editable, path);
			add(e);
		}
		return e;
	}

	/** The selected entry, else the entry of the open file. */
	public FileEntry getSelected() {
		if (selected != null && contains(selected)) {
			return selected;
		}
		return ParoleApp.instance.currentPath == null ? null : find(ParoleApp.instance.currentPath);
	}

	/** Selects the path's entry with the reason as its warning. */
	public void select(String path, String reason, boolean addIfMissing) {
		FileEntry e = addIfMissing ? add(true, path) : find(path);
		if (e != null) {
			selected = e;
			e.setWarning(reason);
		}
	}

	@Override
	public boolean removeAll(Collection<?> entries) {
		boolean changed = super.removeAll(entries);
		notifyChanged();
		return changed;
	}

	/** Writes the entries into a pending change of the preferences; save commits it. */
	public void applyChanges() {
		changes = prefs.edit().clear().putInt("count", size());
		for (int i = 0; i < size(); i++) {
			FileEntry e = get(i);
			changes.putString("path" + i, e.getPath()).putBoolean("edit" + i, e.editable)
					.putBoolean("sync" + i, e.syncIncluded).putInt("rel" + i, e.masterRelation);
		}
	}

	public void save() {
		if (changes != null) {
			changes.commit();
			changes = null;
		}
	}

	/** Checks every file again; the open file becomes known. */
	public void reload() {
		if (ParoleApp.instance.currentPath != null) {
			add(true, ParoleApp.instance.currentPath);
		}
		for (FileEntry e : this) {
			e.reset();
		}
		notifyChanged();
	}
}
