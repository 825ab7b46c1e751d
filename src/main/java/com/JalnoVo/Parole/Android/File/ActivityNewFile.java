/*
 * Creates an empty parole file named by the user in the default storage directory and finishes
 * with its absolute path and password as the result; on a bad name or a failed create it shows a
 * message and stays open.
 */
package com.JalnoVo.Parole.Android.File;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.ParoleSession;
import com.JalnoVo.Parole.storage.files.FileFilters;
import com.JalnoVo.Parole.storage.files.FileIntents;

import java.io.File;

/** Creates a new empty parole file in the storage directory and hands back its path and password. */
public class ActivityNewFile extends ParoleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_file);
		findViewById(R.id.anf_create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				create(((EditText) findViewById(R.id.anf_name)).getText().toString().trim(),
						((EditText) findViewById(R.id.anf_password)).getText().toString());
			}
		});
	}

	private void create(String name, String password) {
		File file = new File(FileStorage.getDefault().getDirectory(), name + FileFilters.EXTENSION);
		// The name comes trimmed; a slash would leave the storage directory, and an existing file
		// is never overwritten.
		if (name.isEmpty() || name.contains("/") || file.exists()) {
			Toast.makeText(this, R.string.anf_badName, Toast.LENGTH_LONG).show();
			return;
		}
		// An empty password field means a file without password, passed on and returned as null.
		password = password.isEmpty() ? null : password;
		try {
			ParoleSession.create(file, password);
		} catch (Exception e) {
			Toast.makeText(this, R.string.anf_failed, Toast.LENGTH_LONG).show();
			return;
		}
		setResult(RESULT_OK, FileIntents.FileResult.of(file.getAbsolutePath(), password));
		finish();
	}
}
