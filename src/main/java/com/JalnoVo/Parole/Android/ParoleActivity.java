package com.JalnoVo.Parole.Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.MenuItemHandler;
import com.JalnoVo.Android.Widget.InfoBar;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.File.ActivityChangeFile;
import com.JalnoVo.Parole.Android.File.ActivityFileSelect;
import com.JalnoVo.Parole.Android.File.ActivityNewFile;
import com.JalnoVo.Parole.Android.File.ActivityUseKontoToken;
import com.JalnoVo.Parole.Android.Mail.ActivityMail;
import com.JalnoVo.Parole.Android.Mail.ActivityMailLocal;
import com.JalnoVo.Parole.Android.Setup.SetupConfig;
import com.JalnoVo.Parole.Android.ads.AdManager;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.ParoleSession;

/**
 * Base of the app's screens: the current session, handing parameters to started screens and
 * results back, the default menu items and the info bar.
 */
public class ParoleActivity extends DialogActivity {
	private static final String EXTRA_PARAMETER = "com.JalnoVo.Parole.Parameter";
	private static final int PARAMETER_REQUEST = 0x7a01;
	private static final HashMap<String, Object> parameters = new HashMap<>();

	/** The running main screen, or null. */
	public static ParoleActivity instance;
	public static final Features features = new Features();

	/** The session this screen shows; follows ParoleApp.instance.session on every refresh. */
	protected ParoleSession session;
	public final AppState appState = new AppState();
	public final ParoleSettings settings = new ParoleSettings();
	private final ArrayList<LazyListView> lists = new ArrayList<>();
	private final ArrayList<int[]> defaultItems = new ArrayList<>();
	private final NaviProvider naviProvider = new NaviProvider();
	private Object startedParameter;

	public static class Features {
		public boolean allowsFileCleanup() {
			return !SetupConfig.current.running;
		}

		public boolean allowsQrScan() {
			return ParoleApp.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
		}
	}

	public class AppState {
		/** True while a session is open. */
		public boolean ready;

		public boolean isReadOnly() {
			return ParoleApp.instance.readOnly;
		}
	}

	/** What a started screen gave back: its result code and the parameter it was started with. */
	public static class Result {
		public final int code;
		public final Object data;

		Result(int code, Object data) {
			this.code = code;
			this.data = data;
		}

		public boolean isOk() {
			return code == RESULT_OK;
		}
	}

	/** Compares the screen's session with the current one and refreshes the screen. */
	public class Refresher implements Runnable {
		@Override
		public void run() {
			ParoleSession current = ParoleApp.instance.session;
			if (current != session) {
				session = current;
				onSessionChanged(true);
			}
			appState.ready = session != null && session.state.isOpen();
			for (LazyListView list : lists) {
				list.refreshItems();
			}
			onRefresh(false);
		}
	}

	/** The home and help items of a screen's options menu. */
	public class MenuSetup {
		private final ArrayList<int[]> items = new ArrayList<>();

		public void addDefaultItems() {
			addHomeItem();
			addHelpItem();
		}

		public void addHomeItem() {
			items.add(new int[] { R.id.menuItem_home, R.string.menu_home });
		}

		public void addHelpItem() {
			items.add(new int[] { R.id.menuItem_help, R.string.menu_help });
		}

		public void apply() {
			defaultItems.addAll(items);
			uiManager.addMenuHandler(R.id.menuItem_home, new MenuItemHandler() {
				{
					hideUnavailable = true;
				}

				@Override
				public boolean isAvailable(MenuItem item) {
					return naviProvider.enabled;
				}

				@Override
				public boolean onSelected(MenuItem item) {
					new ActionTarget().openParole();
					return true;
				}
			});
			uiManager.addMenuHandler(R.id.menuItem_help, new MenuItemHandler() {
				@Override
				public boolean onSelected(MenuItem item) {
					android.widget.Toast.makeText(ParoleActivity.this, R.string.help_text, android.widget.Toast.LENGTH_LONG).show();
					return true;
				}
			});
			invalidateOptionsMenu();
		}
	}

	/** Whether the screen offers navigation home. */
	public class NaviProvider {
		boolean enabled = true;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			invalidateOptionsMenu();
		}
	}

	/** Opens the mail store of the current knoten to write a mail while offline. */
	public class ComposeLauncher {
		private Knoten knoten;

		public void reset() {
			knoten = null;
		}

		public void start() {
			if (knoten == null && session != null) {
				knoten = session.getCurrentKnoten();
			}
			resume();
		}

		public void resume() {
			if (knoten == null && session != null) {
				knoten = session.getCurrentKnoten();
			}
			if (knoten != null) {
				open(ParoleActivity.this, ActivityMailLocal.class, knoten);
			}
		}
	}

	/** The screens an action can switch to; each replaces this one. */
	public class ActionTarget {
		public void openStarter() {
			switchTo(ActivityChangeFile.class);
		}

		public void openParole() {
			switchTo(ActivityClassic.class);
		}

		public void openList() {
			switchTo(ActivityMail.class);
		}

		private void switchTo(Class<?> activity) {
			startActivity(new Intent(ParoleActivity.this, activity));
			finish();
		}
	}

	/** An action that runs at once on the screens it may switch to. */
	public abstract class ItemAction {
		protected ItemAction() {
			run(new ActionTarget());
		}

		protected abstract void run(ActionTarget target);
	}

	public static ParoleActivity from(Activity activity) {
		return activity instanceof ParoleActivity ? (ParoleActivity) activity : null;
	}

	public static boolean isInfoBarSuppressed() {
		return SetupConfig.current.running;
	}

	/**
	 * Starts the activity with a parameter that stays in this process; from a ParoleActivity
	 * the started one reports back through onResult with that parameter.
	 */
	public static void open(Context context, Class<?> activity, Object parameter) {
		Intent intent = withParameter(new Intent(context, activity), parameter);
		ParoleActivity starter = context instanceof ParoleActivity ? (ParoleActivity) context : null;
		if (starter != null) {
			starter.startedParameter = parameter;
			starter.startActivityForResult(intent, PARAMETER_REQUEST);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** The parameter this screen was started with, when it is of the type asked for. */
	public Object getParameter(Class<?> type) {
		Object parameter = parameters.get(getIntent().getStringExtra(EXTRA_PARAMETER));
		return type.isInstance(parameter) ? parameter : null;
	}

	/** Starts the screen that serves the request code; its result comes to onActivityResult. */
	public void startRequest(int requestCode, Object parameter) {
		Class<?> activity;
		switch (requestCode) {
		case 1211:
			activity = ActivityFileSelect.class;
			break;
		case 1218:
			activity = ActivityNewFile.class;
			break;
		default:
			activity = ActivityUseKontoToken.class;
			break;
		}
		startActivityForResult(withParameter(new Intent(this, activity), parameter), requestCode);
	}

	/** Keeps the parameter in this process and puts its key into the intent. */
	private static Intent withParameter(Intent intent, Object parameter) {
		if (parameter != null) {
			String key = UUID.randomUUID().toString();
			parameters.put(key, parameter);
			intent.putExtra(EXTRA_PARAMETER, key);
		}
		return intent;
	}

	public NaviProvider getNaviProvider() {
		return naviProvider;
	}

	public void registerList(LazyListView list) {
		lists.add(list);
	}

	protected void onSessionChanged(boolean reset) {
	}

	protected void onRefresh(boolean clearedUi) {
	}

	protected void onResult(Result result) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = ParoleApp.instance.session;
		appState.ready = session != null && session.state.isOpen();
		// The task browser (started with a TaskLinkDialog) leaves the running main screen registered.
		if (this instanceof ActivityClassic && getParameter(TaskLinkDialog.class) == null) {
			instance = this;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (infoBarFrame != null && !isInfoBarSuppressed()) {
			InfoBar.Content bar = AdManager.getInstance().createInfoBar(this);
			if (bar != null) {
				infoBarFrame.addView(bar.getView());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Refresher().run();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		if (isFinishing()) {
			parameters.remove(getIntent().getStringExtra(EXTRA_PARAMETER));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean shown = super.onCreateOptionsMenu(menu);
		for (int[] item : defaultItems) {
			if (menu.findItem(item[0]) == null) {
				menu.add(Menu.NONE, item[0], Menu.CATEGORY_SECONDARY, item[1]);
			}
		}
		return shown || !defaultItems.isEmpty();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PARAMETER_REQUEST) {
			Object parameter = startedParameter;
			startedParameter = null;
			onResult(new Result(resultCode, parameter));
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
