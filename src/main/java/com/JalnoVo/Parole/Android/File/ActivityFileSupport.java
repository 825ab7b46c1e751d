package com.JalnoVo.Parole.Android.File;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.JalnoVo.Parole.Android.ActivityClassic;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Widgets.BoxWidgetRegistry;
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
						return;
					}
					BoxWidgetRegistry.fileRenamed(getContext(), old, file);
					if (old.equals(ParoleApp.instance.currentPath)) {
						ParoleApp.instance.currentPath = file.getPath();
						ParoleApp.instance.session.setFile(new File(file.getPath()));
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
		if (ParoleApp.instance.storagePermissionRequested) {
			ParoleApp.instance.needsStoragePermission = false;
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

	/**
	 * Opens the file as the current session and shows the main screen when none runs. A file that
	 * holds a password asks for it (again after a wrong one) and this screen closes once it opens;
	 * false when the file was not opened (yet), which the user is told.
	 */
	protected boolean openFile(final String path, String password) {
		if (ParoleApp.instance.open(path, password, 0, false, true)) {
			if (instance == null) {
				startActivity(new Intent(this, ActivityClassic.class));
			}
			return true;
		}
		FileEntry file = new FileEntry(false, path);
		file.reset();
		if (!file.hasPassword()) {
			String error = file.getError();
			Toast.makeText(this, error != null ? error : getString(R.string.fe_damaged), Toast.LENGTH_LONG).show();
			return false;
		}
		if (password != null) {
			Toast.makeText(this, R.string.afs_wrongPassword, Toast.LENGTH_LONG).show();
		}
		final EditText entered = new EditText(this);
		entered.setId(android.R.id.edit);
		entered.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newBuilder().setTitle(R.string.afs_password).setView(entered)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(ActivityFileSupport.this, R.string.afs_notOpened, Toast.LENGTH_LONG).show();
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (openFile(path, entered.getText().toString())) {
							finish();
						}
					}
				}).show();
		return false;
	}

	public Context getAppContext() {
		return getApplicationContext();
	}
}
