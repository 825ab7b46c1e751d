package com.JalnoVo.Parole.Android.File;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.storage.files.FileIntents;

import outside.AccountServer;

import java.io.File;
import java.io.IOException;

/**
 * Fetches the parole file that the account server holds for a token into the storage directory
 * and hands back its path and password. Started with a token (from a QR code) nobody takes the
 * result, so the file is opened here.
 */
public class ActivityUseKontoToken extends ParoleActivity {
	public static class KontoTokenDto {
		public final FileIntents.Value<String> token = new FileIntents.Value<>(null);
	}

	private KontoTokenDto dto;
	private EditText tokenEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_konto_token);
		tokenEdit = findViewById(R.id.aukt_token);
		dto = (KontoTokenDto) getParameter(KontoTokenDto.class);
		if (dto != null) {
			tokenEdit.setText(dto.token.get());
		}
		findViewById(R.id.aukt_fetch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetch(tokenEdit.getText().toString().trim());
			}
		});
	}

	private void fetch(String token) {
		File file;
		String password;
		try {
			file = AccountServer.fetch(token, FileStorage.getDefault().getDirectory());
			password = AccountServer.passwordOf(token);
		} catch (IOException e) {
			file = null;
			password = null;
		}
		if (file == null) {
			Toast.makeText(this, R.string.aukt_notFound, Toast.LENGTH_LONG).show();
			return;
		}
		setResult(RESULT_OK, FileIntents.FileResult.of(file.getAbsolutePath(), password));
		if (dto != null && ParoleApp.instance.open(file.getAbsolutePath(), password, 0, false, true)) {
			new ItemAction() {
				@Override
				protected void run(ActionTarget target) {
					target.openParole();
				}
			};
		}
		finish();
	}
}
