package com.JalnoVo.Parole.Android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.JalnoVo.Android.Tools.MenuItemHandler;
import com.JalnoVo.Android.Widget.MarketLink;
import com.JalnoVo.Parole.Android.Classic.ActivityRollen;
import com.JalnoVo.Parole.Android.Classic.KnotenAttachedView;
import com.JalnoVo.Parole.Android.File.ActivityReplikList;
import com.JalnoVo.Parole.Android.Mail.MailControl;
import com.JalnoVo.Parole.Android.Trust.ActivityInstallTrustPlugin;
import com.JalnoVo.Parole.Android.plugins.TrustPlugin;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;

import common.lib.app.plugins.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's knoten browser: the knoten under the current one. A tap on a knoten with children
 * goes into it. Started with a TaskLinkDialog it picks a knoten: a tap on one without children or a
 * long tap on any ends the pick with success, back ends it without. Otherwise a tap makes the knoten
 * the session's current one and back goes up. Below the list are the shown knoten's attachments and
 * the mail control, in edit mode (the sends of a shown mail folder). Its menu leads to the
 * file's repliks, to the rollen of the shown knoten and to the plugins.
 */
public class ActivityClassic extends ParoleActivity {
	private TaskLinkDialog task;
	private final List<Knoten> shown = new ArrayList<>();
	private ListView list;
	private Knoten current;
	private MailControl mailControl;
	private KnotenAttachedView attached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classic);
		task = (TaskLinkDialog) getParameter(TaskLinkDialog.class);
		list = findViewById(R.id.acl_list);
		mailControl = (MailControl) getFragmentManager().findFragmentById(R.id.acl_mail);
		attached = (KnotenAttachedView) getFragmentManager().findFragmentById(R.id.acl_attached);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Knoten k = shown.get(position);
				if (task == null) {
					session.setCurrentKnoten(k);
					show(k);
				} else if (!k.getChildren().isEmpty()) {
					show(k);
				} else {
					pick(k);
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return task != null && pick(shown.get(position));
			}
		});
		show(session == null ? null : session.getCurrentKnoten());
		setOptionsMenu(R.menu.activity_classic);
		uiManager.addMenuHandler(R.id.menuItem_repliks, new MenuItemHandler() {
			@Override
			public boolean onSelected(MenuItem item) {
				open(ActivityClassic.this, ActivityReplikList.class, null);
				return true;
			}
		});
		uiManager.addMenuHandler(R.id.menuItem_rollen, new MenuItemHandler() {
			@Override
			public boolean onSelected(MenuItem item) {
				open(ActivityClassic.this, ActivityRollen.class, current);
				return true;
			}
		});
	}

	@Override
	protected void onSessionChanged(boolean reset) {
		super.onSessionChanged(reset);
		show(session == null ? null : session.getCurrentKnoten());
	}

	@Override
	protected void onRefresh(boolean clearedUi) {
		super.onRefresh(clearedUi);
		// The screens this one opens change attachments and sends.
		attached.refresh();
		mailControl.reloadItems();
	}

	/** Each plugin adds its items; each plugin entry is an item that starts the plugin. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		for (int i = 0; i < ParoleApp.instance.plugins.length; i++) {
			final Plugin plugin = ParoleApp.instance.plugins[i];
			plugin.onCreateMenu(this, menu);
			final Plugin.Info info = plugin.getInfo();
			if (info != null) {
				menu.add(Menu.NONE, Menu.FIRST + i, Menu.NONE, info.stringRes).setIcon(info.drawableRes);
				uiManager.addMenuHandler(Menu.FIRST + i, new MenuItemHandler() {
					@Override
					public boolean onSelected(MenuItem item) {
						startPlugin(plugin, info);
						return true;
					}
				});
			}
		}
		return true;
	}

	/** Starts the plugin's app; where it is not installed, the trust screen or the market page. */
	private void startPlugin(Plugin plugin, Plugin.Info info) {
		try {
			startActivity(new Intent().setClassName(info.packageId, plugin.getActivityName()));
		} catch (ActivityNotFoundException e) {
			if (plugin instanceof TrustPlugin) {
				open(this, ActivityInstallTrustPlugin.class, null);
			} else {
				MarketLink link = new MarketLink(this);
				link.setPackage(info.packageId);
				link.open();
			}
		}
	}

	private void show(Knoten knoten) {
		current = knoten;
		shown.clear();
		List<String> names = new ArrayList<>();
		if (knoten != null) {
			for (Knoten k : knoten.getChildren()) {
				shown.add(k);
				names.add(k.getChildren().isEmpty() ? k.getName() : k.getName() + " ›");
			}
		}
		setTitle(task != null ? task.getTitle() : knoten != null ? knoten.getName() : getString(R.string.app_name));
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		mailControl.setTarget(knoten);
		attached.setKnoten(knoten);
	}

	private boolean pick(Knoten k) {
		task.knoten = k;
		task.onFinished(true);
		task = null;
		finish();
		return true;
	}

	@Override
	public void onBackPressed() {
		if (task != null) {
			task.onFinished(false);
			task = null;
		} else if (current != null && current.getParent() != null) {
			session.setCurrentKnoten(current.getParent());
			show(current.getParent());
			return;
		}
		super.onBackPressed();
	}
}
