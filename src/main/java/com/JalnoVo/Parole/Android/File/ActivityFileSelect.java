/*
 * Lets the user walk directories and pick parole files, then returns the picked absolute paths.
 * show fills shown and the adapter in the same order, so a row position indexes shown. picked
 * holds absolute paths across navigation, and updateChecks copies it onto the check marks after
 * each change.
 */
package com.JalnoVo.Parole.Android.File;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.storage.files.FileFilters;
import com.JalnoVo.Parole.storage.files.FileIntents.Value;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Browses directories from a start directory and picks parole files. */
public class ActivityFileSelect extends ParoleActivity {
	/** Where to start and what may be picked (mode 1: parole files; no file is created here). */
	public static class Args {
		public final Value<String> directory = new Value<>(null);
		public final Value<String> root = new Value<>("/");
		public final Value<Integer> mode = new Value<>(1);
		public final Value<Boolean> allowCreate = new Value<>(false);
		public final Value<Boolean> multiSelect = new Value<>(false);
	}

	/** The picked paths; valid when the result carries them. */
	public static class Result {
		public boolean valid;
		public final Value<String[]> paths = new Value<>(null);

		public void readResult(Intent data) {
			paths.set(data == null ? null : data.getStringArrayExtra("paths"));
			valid = paths.get() != null;
		}

		public void write(Intent data) {
			data.putExtra("paths", paths.get());
		}
	}

	/**
	 * Null only until onCreate, which falls back to defaults when no parameter comes.
	 */
	private Args args;
	private File dir;
	private final ArrayList<File> shown = new ArrayList<>();
	/**
	 * Absolute paths, so a pick made in one directory stays when another is shown.
	 */
	private final ArrayList<String> picked = new ArrayList<>();
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_select);
		args = (Args) getParameter(Args.class);
		if (args == null) {
			args = new Args();
		}
		list = findViewById(R.id.afsel_list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = shown.get(position);
				if (f.isDirectory()) {
					show(f);
					return;
				}
				// Toggles the file: a picked path is removed; otherwise, without multiSelect,
				// earlier picks are dropped first. E.g. picked [/x/a], a click on /x/b gives
				// [/x/b], and a second click on /x/b leaves it empty.
				if (!picked.remove(f.getAbsolutePath())) {
					if (!args.multiSelect.get()) {
						picked.clear();
					}
					picked.add(f.getAbsolutePath());
				}
				// The list flips its own mark on each click, so the marks are reset to match
				// picked.
				updateChecks();
			}
		});
		findViewById(R.id.afsel_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Result result = new Result();
				result.paths.set(picked.toArray(new String[0]));
				Intent data = new Intent();
				result.write(data);
				// An empty pick counts as cancelled, though the empty paths array is still
				// written.
				setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
				finish();
			}
		});
		String start = args.directory.get();
		show(start != null ? new File(start) : FileStorage.getDefault().getDirectory());
	}

	/** Lists the directory: its parent (not above the root), subdirectories, then parole files. */
	private void show(File directory) {
		dir = directory;
		shown.clear();
		ArrayList<String> names = new ArrayList<>();
		File parent = dir.getParentFile();
		// No ".." row at the root.
		if (parent != null && !dir.getAbsolutePath().equals(new File(args.root.get()).getAbsolutePath())) {
			shown.add(parent);
			names.add("..");
		}
		// Null when the directory can't be listed; then only the ".." row shows.
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory()) {
					shown.add(f);
					names.add(f.getName() + "/");
				}
			}
			for (File f : files) {
				if (FileFilters.paroleFiles.accept(f)) {
					shown.add(f);
					names.add(f.getName());
				}
			}
		}
		((TextView) findViewById(R.id.afsel_dir)).setText(dir.getAbsolutePath());
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// A new adapter starts unchecked, so picks from earlier visits are marked again.
		updateChecks();
	}

	private void updateChecks() {
		for (int i = 0; i < shown.size(); i++) {
			list.setItemChecked(i, picked.contains(shown.get(i).getAbsolutePath()));
		}
	}
}
