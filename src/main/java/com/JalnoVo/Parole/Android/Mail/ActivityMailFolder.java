/*
 * Edits one mail folder node: its name, flag 34 through the quick check box, and its icon node.
 * onCreate checks that a session with a ready identity store exists and that the Knoten parameter
 * is a mail folder, and finishes otherwise. The check box writes flag 34 at once, an icon click
 * opens the icon picker whose result sets the icon node, and the name is loaded in onResume and
 * written back in onPause. findViewCached memoises view lookups by id.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Parole.Android.ActivitySelectKnotenByIcon;
import com.JalnoVo.Parole.Android.IconLoader;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;

import common.base.model.Converter;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;

/**
 * Einstellen von Optionen in einem MailFolder für die Android-UI
 */
public final class ActivityMailFolder extends ParoleActivity {

	/**======================================================================================================== lokal*/
	private Knoten node;
	
	
	/**======================================================================================================== Menu und Titlebar*/
	private final DialogActivity.TitleButton titleBar;
	

	/**======================================================================================================== Lifecycle*/
	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mail_folder);
		
		// The anonymous function acts as a block that stores node and reports success; failed is
		// its negation.
		boolean failed = !new Function0<Boolean>() {
			@Override
			public Boolean invoke() {
				if (session == null || !session.identityStore.isReady())
					return false;
				Knoten db = (Knoten) getParameter(Knoten.class);
				if (db == null || !db.isMailFolder())
					return false;
				node = db;
				return true;
			}
		}.invoke();
		if (failed) {
			finish();
			return;
		}
		
		
		final CheckBox quickBox = (CheckBox)findViewCached(R.id.amf_chkQuick);
		// The box starts from the node's flag, and each change writes the flag back through
		// setQuick.
		quickBox.setChecked(isQuickEnabled());
		quickBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setQuick(isChecked);
			}
		});
		
		((ImageView)findViewCached(R.id.amf_icon)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNodePicker();
			}
		});
		
		titleBar.setIcon(R.drawable.img_btn_tick);
		// Navigation is turned off, so the tick button is the way to leave the screen.
		getNaviProvider().setEnabled(false);
		titleBar.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View view) {
	            ActivityMailFolder.this.finish();
	          }
        });
        
        DialogActivity.MenuTitleBar tb = getTitleBar();
        if (tb != null) tb.setTitle(R.string.amf_title);
	}
	private void startNodePicker() {
		ActivitySelectKnotenByIcon.Request request = new ActivitySelectKnotenByIcon.Request();
		// The picker opens with the current icon node preselected.
		request.preselected = Converter.convert(node.getIconKnoten());
		request.mode = 3;
		ParoleActivity.open(this, ActivitySelectKnotenByIcon.class, request);
	}

	public final boolean isQuickEnabled() {
		return node.hasFlag(34);
	}


	public final void setQuick(boolean newValue) {
		node.setFlag(34, newValue);
	}


	@Override
	protected void onResult(Result result) {
		Object data = result.data;
		// Only picker results with a selection are handled here; other results and a picker closed
		// without a choice go to the superclass.
		if (data instanceof ActivitySelectKnotenByIcon.Request) {
			ActivitySelectKnotenByIcon.Request pick = (ActivitySelectKnotenByIcon.Request)data;
			if (pick.selected != null) {
				if (node != null && pick.selected != null) {
	        	  	node.setIconKnoten(pick.selected);
					node.markChanged(3);
				}
				return;
			}
		}
		super.onResult(result);
	}


	@Override
	protected void onPause() {
		// The edited name is saved on every pause, so leaving by the tick button or otherwise
		// keeps it.
		node.setName(((EditText)findViewCached(R.id.amf_name)).getText().toString() );

		super.onPause();

	}


	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing())
			return;
		
		EditText nameEdit = (EditText)findViewCached(R.id.amf_name);
		// Reloaded on each resume, so the field and icon match the node after returning from the
		// picker.
		nameEdit.setText(node.getName());
		IconLoader.show(node, (ImageView)findViewCached(R.id.amf_icon));
	}


	private HashMap<Integer, View> viewCache;


	/**
	 * Lookups are cached by id; a null result is stored too, but since null reads as a miss that
	 * id is looked up again on the next call.
	 */
	public View findViewCached(int id) {
		if (viewCache == null)
			viewCache = new HashMap<>();
		
		View result = viewCache.get(id);
		if (result != null)
			return result;
		View v = findViewById(id);

		viewCache.put(id, v);
		return v;
	}


	{
		// Runs before any constructor body, so the final titleBar exists before onCreate uses it.
		this.titleBar = new DialogActivity.TitleButton();
	}
}
