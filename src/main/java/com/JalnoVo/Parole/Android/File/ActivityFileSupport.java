package com.JalnoVo.Parole.Android.File;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;

import java.io.File;

/** Base of the file screens: file info, renaming, and what a screen needs before it is shown. */
public class ActivityFileSupport extends ParoleActivity {
	/** Asks for a new name and renames the file on disk. */
	public class RenameDialog extends AlertDialog {
		public RenameDialog(final FileEntry file) {
			super(ActivityFileSupport.this);
			final EditText name = new EditText(getContext());
			name.setId(android.R.id.edit);
			name.setText(file.getName());
			setTitle(R.string.afs_rename);
			setView(name);
			setButton(BUTTON_NEGATIVE, getString(android.R.string.cancel), (OnClickListener) null);
			setButton(BUTTON_POSITIVE, getString(android.R.string.ok), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String old = file.getPath();
					if (!file.renameTo(name.getText().toString().trim())) {
						Toast.makeText(getContext(), R.string.afs_renameFailed, Toast.LENGTH_LONG).show();
					} else if (old.equals(ParoleApp.N.currentPath)) {
						ParoleApp.N.currentPath = file.getPath();
						ParoleApp.N.session.setFile(new File(file.getPath()));
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileCommands.showInfo.new Handler(this) {
			@Override
			public boolean handle(FileStorage storage) {
				newBuilder().setTitle(R.string.afs_info).setMessage(storage.getInfo(getContext()))
						.setPositiveButton(android.R.string.ok, null).show();
				return true;
			}
		};
	}

	/** Without the open file or login it needs, an interactive screen goes to the file list, others close. */
	@Override
	protected void onResume() {
		super.onResume();
		// The storage permission is asked once per start of the app, not again on each return.
		if (ParoleApp.N.storagePermissionRequested) {
			ParoleApp.N.needsStoragePermission = false;
		}
		if (requiresOpenFile() && session == null || requiresLogin() && !appState.ready) {
			if (!isInteractive()) {
				finish();
				return;
			}
			new ItemAction() {
				@Override
				protected void run(ActionTarget target) {
					target.openStarter();
				}
			};
		}
	}

	protected boolean isInteractive() {
		return true;
	}

	protected boolean requiresOpenFile() {
		return true;
	}

	protected boolean requiresLogin() {
		return true;
	}

	/** Opens the file as the current session and shows the main screen when none runs. */
	protected void openFile(String path, String password) {
		if (ParoleApp.N.open(path, password, 0, false, true) && instance == null) {
			startActivity(new Intent(this, ActivityClassic.class));
		}
	}

	public Context getAppContext() {
		return getApplicationContext();
	}
}
