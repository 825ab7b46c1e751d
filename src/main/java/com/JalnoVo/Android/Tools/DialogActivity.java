package com.JalnoVo.Android.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.JalnoVo.Parole.Free.R;

/**
 * Activity base with the one helper object for menus, dialogs and tasks, a header row above
 * the content (header icon and title buttons) and a bar below it for an info bar.
 */
public class DialogActivity extends Activity {
	public final MenuHelper uiManager = new MenuHelper(this);
	private int optionsMenu;
	private LinearLayout header;
	protected FrameLayout infoBarFrame;

	public Context getContext() {
		return this;
	}

	public AlertDialog.Builder newBuilder() {
		return new AlertDialog.Builder(this);
	}

	/** The options menu resource, whose items get the handlers added to uiManager. */
	public void setOptionsMenu(int menuRes) {
		optionsMenu = menuRes;
		invalidateOptionsMenu();
	}

	public void updateMenu() {
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (optionsMenu != 0) {
			getMenuInflater().inflate(optionsMenu, menu);
		}
		return super.onCreateOptionsMenu(menu) || optionsMenu != 0;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		uiManager.prepare(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return uiManager.select(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new LinearLayout(this);
		header.setVisibility(View.GONE);
		root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		View content = getLayoutInflater().inflate(layoutResID, root, false);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		infoBarFrame = new FrameLayout(this);
		root.addView(infoBarFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		super.setContentView(root);
	}

	void addHeaderView(View v) {
		if (header != null) {
			header.addView(v);
			header.setVisibility(View.VISIBLE);
		}
	}

	/** A button in the header row; it appears when its icon is set. */
	public class TitleButton {
		private ImageButton button;
		private View.OnClickListener listener;

		public void setIcon(int drawableRes) {
			if (button == null) {
				button = new ImageButton(DialogActivity.this);
				button.setOnClickListener(listener);
				addHeaderView(button);
			}
			button.setImageResource(drawableRes);
		}

		public void setOnClickListener(View.OnClickListener l) {
			listener = l;
			if (button != null) {
				button.setOnClickListener(l);
			}
		}

		public View getView() {
			return button;
		}
	}

	/** A header button that shows the help text. */
	public class HelpButton extends TitleButton {
		public HelpButton() {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(DialogActivity.this, R.string.help_text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/** The icon at the start of the header row. */
	public class Header {
		public void setIcon(int drawableRes) {
			ImageView icon = new ImageView(DialogActivity.this);
			icon.setImageResource(drawableRes);
			addHeaderView(icon);
		}
	}

	/** The title of the screen. */
	public class MenuTitleBar {
		public void setTitle(int stringRes) {
			DialogActivity.this.setTitle(stringRes);
		}
	}

	public MenuTitleBar getTitleBar() {
		return new MenuTitleBar();
	}
}
