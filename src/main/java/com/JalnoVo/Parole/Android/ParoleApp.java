package com.JalnoVo.Parole.Android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import com.JalnoVo.Android.Tools.ShopService;
import com.JalnoVo.Parole.Android.File.FileStorage;
import com.JalnoVo.Parole.Android.Sync.SyncSettings;
import com.JalnoVo.Parole.Android.Widgets.LockWidgetProvider;
import com.JalnoVo.Parole.Android.Widgets.SyncWidgetProvider;
import com.JalnoVo.Parole.Android.ads.ShopAdManager;
import com.JalnoVo.Parole.Android.plugins.FilePlugin;
import com.JalnoVo.Parole.Android.plugins.NoAdPlugin;
import com.JalnoVo.Parole.Android.plugins.TrustPlugin;
import com.JalnoVo.Parole.ParoleSession;

import common.lib.app.plugins.Plugin;
import common.lib.app.plugins.PluginHost;
import common.lib.time.SyncTimestamp;
import common.util.net.NetworkUtil;

import org.json.JSONObject;

import outside.SyncServer;

/**
 * The application: it holds the current session, which every screen and widget reads.
 */
public class ParoleApp extends Application implements PluginHost {
	/** The running application. */
	public static ParoleApp instance;
	public static ShopService shop;
	/** The plugin entries, created once at the start; the main screen's menu offers them. */
	public Plugin[] plugins;

	/** The current session, or null when no file is open. */
	public ParoleSession session;
	/** Path of the file of the current session. */
	public String currentPath;
	public boolean readOnly;
	public boolean needsStoragePermission;
	public boolean storagePermissionRequested;
	private volatile boolean syncRunning;
	private Thread syncThread;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppSettings.init(this);
		FileStorage.init(this);
		// Before scoped storage, files outside the app's folders need the storage permission.
		needsStoragePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
		// This is the free app: its ad manager shows the ad bar and the shop.
		new ShopAdManager(this);
		NoAdPlugin noAd = new NoAdPlugin();
		noAd.configure(this, this);
		plugins = new Plugin[] { new FilePlugin(), new TrustPlugin(), noAd };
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
			if (session != null) {
				session.close();
			}
			session = loaded;
			currentPath = path;
			this.readOnly = readOnly;
		}
		return true;
	}

	// Sync and B38.

	/** Elapsed-clock time until which the B38 of the current session is active. */
	public long getB38Until() {
		return session == null ? 0 : session.getB38Until();
	}

	/** Ends the B38 and redraws the lock widgets. */
	public void removeB38(Context context) {
		if (session != null) {
			session.removeB38();
		}
		LockWidgetProvider.updateB38State(context, getB38Until());
	}

	/** True until a started sync has ended (also after it was told to stop). */
	public boolean isSyncActive() {
		return syncThread != null;
	}

	/**
	 * Exchanges the knoten tree of the current session with the sync server in the background:
	 * a tree changed since the last sync is sent, a newer one sent by another replik is taken
	 * (the newest wins; a replik that never synced takes the server's tree). Unless forced, a sync
	 * waits while more networks are connected than allowed; with reschedule the next sync is
	 * planned from this one.
	 */
	public void runSync(Context context, boolean force, final boolean reschedule) {
		final ParoleSession s = session;
		if (s == null || s.getSyncData() == null || syncThread != null) {
			return;
		}
		int maxNetworks = SyncSettings.current.maxNetworks.get();
		if (!force && maxNetworks > 0 && NetworkUtil.countConnected(context) > maxNetworks) {
			SyncWidgetProvider.scheduleSyncAt(context, System.currentTimeMillis());
			return;
		}
		final Context app = context.getApplicationContext();
		final Handler main = new Handler(Looper.getMainLooper());
		syncRunning = true;
		syncThread = new Thread() {
			@Override
			public void run() {
				boolean done = false;
				long now = System.currentTimeMillis();
				try {
					JSONObject sync = s.getSyncData();
					JSONObject root = s.toJson().getJSONObject("root");
					boolean changed = !String.valueOf(root.toString().hashCode()).equals(sync.optString("hash"));
					long mine = changed ? s.getFile().lastModified() : sync.optLong("time");
					JSONObject held = SyncServer.fetch(s.getId());
					if (syncRunning) {
						// a replik that never synced takes the tree the server holds
						if (held != null && (!sync.has("time") || held.getLong("time") > mine)) {
							s.setRoot(held.getJSONObject("root"));
							mine = held.getLong("time");
						} else if (changed) {
							SyncServer.send(s.getId(), s.getLocalReplik().getId(), root, mine);
						}
						root = s.toJson().getJSONObject("root");
						sync.put("hash", String.valueOf(root.toString().hashCode())).put("time", mine);
						s.getLocalReplik().setLastSync(SyncTimestamp.of(now));
						done = true;
					}
				} catch (Exception e) {
					Log.w("Sync", e);
				}
				final boolean synced = done;
				final long runMillis = now;
				main.post(new Runnable() {
					@Override
					public void run() {
						syncThread = null;
						syncRunning = false;
						if (synced) {
							SyncSettings.current.lastRunMillis.set(runMillis);
						}
						if (reschedule) {
							SyncWidgetProvider.scheduleNextSync(app);
						}
						SyncWidgetProvider.setSyncing(app, false);
					}
				});
			}
		};
		syncThread.start();
		SyncWidgetProvider.setSyncing(app, true);
	}

	/** False once a running sync was told to stop. */
	public boolean isSyncRunning() {
		return syncRunning;
	}

	/** Starts a sync now; false when none could start. */
	public boolean startSync(Context context) {
		runSync(context, true, true);
		return syncRunning;
	}

	public void setSyncRunning(boolean running) {
		syncRunning = running;
	}
}
