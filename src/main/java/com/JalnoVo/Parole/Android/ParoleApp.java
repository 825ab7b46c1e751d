package com.JalnoVo.Parole.Android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;

import com.JalnoVo.Android.Tools.ShopService;
import com.JalnoVo.Parole.Android.File.FileStorage;
import com.JalnoVo.Parole.Android.ads.ShopAdManager;
import com.JalnoVo.Parole.ParoleSession;

import common.lib.app.plugins.PluginHost;

/**
 * The application: it holds the current session, which every screen and widget reads.
 */
public class ParoleApp extends Application implements PluginHost {
	/** The running application. */
	public static ParoleApp N;
	public static ShopService shop;

	/** The current session, or null when no file is open. */
	public ParoleSession session;
	/** Path of the file of the current session. */
	public String currentPath;
	public boolean readOnly;
	public boolean needsStoragePermission;
	public boolean storagePermissionRequested;

	@Override
	public void onCreate() {
		super.onCreate();
		N = this;
		AppSettings.init(this);
		FileStorage.init(this);
		// Before scoped storage, files outside the app's folders need the storage permission.
		needsStoragePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
		// This is the free app: its ad manager shows the ad bar and the shop.
		new ShopAdManager();
	}

	public static void setShopService(ShopService service) {
		shop = service;
	}

	/**
	 * Reads the parole file at path; when makeCurrent, it becomes the current session.
	 * Returns false when the file cannot be read.
	 */
	public boolean open(String path, String password, int flags, boolean readOnly, boolean makeCurrent) {
		ParoleSession loaded;
		try {
			loaded = ParoleSession.load(new File(path), password);
		} catch (IOException e) {
			return false;
		}
		if (makeCurrent) {
			session = loaded;
			currentPath = path;
			this.readOnly = readOnly;
		}
		return true;
	}

	// Sync and B38 (filled in with their jobs).

	public long getB38Until() {
		return 0;
	}

	public void removeB38(Context context) {
	}

	public boolean isSyncActive() {
		return false;
	}

	public void runSync(Context context, boolean scheduled, boolean force) {
	}

	public boolean isSyncRunning() {
		return false;
	}

	public boolean startSync(Context context) {
		return false;
	}

	public void setSyncRunning(boolean running) {
	}
}
