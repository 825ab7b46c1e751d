/*
 * Draws home-screen widgets that each stand for one file, and reacts to taps on them. Every
 * redraw, whether from onUpdate or from the registry after a rename, goes through
 * updateWidgetView. That method reads the widget's file from BoxWidgetRegistry and wires a click
 * broadcast back to this provider. onReceive routes that broadcast to handleClick, which may
 * switch the app's open file and then starts the file manager with the file preselected.
 */
package com.JalnoVo.Parole.Android.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import common.util.text.TextUtil;
import common.util.data.DataUtil;

import com.JalnoVo.Parole.Android.File.ActivityChangeFile;
import com.JalnoVo.Parole.Android.File.FileEntry;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.ParoleSession;

public class BoxWidgetProvider extends AppWidgetProvider
  {

  public static void updateWidgetView(Context c, AppWidgetManager appWidgetManager, int appWidgetId)
    {
    Intent active = new Intent(c, BoxWidgetProvider.class);
    active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    active.setAction("com.JalnoVo.Parole.Plugin.Trust.Click");
    // The per-widget data URI keeps each widget's PendingIntent distinct, so FLAG_UPDATE_CURRENT
    // does not overwrite another widget's id extra.
    active.setData(Uri.parse("widgetId:" + appWidgetId));
    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(c, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);

    FileEntry f = BoxWidgetRegistry.getInstance(c).getFileForWidget(appWidgetId);

    // Here we setup the pending intent for click events
    RemoteViews layout = new RemoteViews(c.getPackageName(), R.layout.widget_box);
    layout.setOnClickPendingIntent(R.id.bw_icon, actionPendingIntent);
    // With no registered file, the layout's own text stays in place.
    if(f != null)
      layout.setTextViewText(R.id.bw_text, f.getName());

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, layout);
    }

  @Override public void onEnabled(Context context)
    {
    super.onEnabled(context);
    }

  @Override public void onReceive(Context context, Intent intent)
    {
    // The click action is consumed before the base class sees it; any other action falls through
    // to the standard widget handling.
    if(TextUtil.equal(intent.getAction(), "com.JalnoVo.Parole.Plugin.Trust.Click"))
      {
      BoxWidgetProvider.handleClick(context, intent);
      return;
      }

    super.onReceive(context, intent);
    }


  @Override public void onUpdate(Context c, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
    final int numWidgets = appWidgetIds.length;
    for(int i = 0; i < numWidgets; i++)
      updateWidgetView(c, appWidgetManager, appWidgetIds[i]);

    super.onUpdate(c, appWidgetManager, appWidgetIds);
    }

  static boolean handleClick(Context c, Intent intent)
    {
    if(null == intent)
      return false;
    Bundle b = intent.getExtras();
    if(null == b)
      return false;
    // Returns false and does nothing when the intent, its extras, the widget id or the registered
    // file is missing.
    int appWidgetId = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    if(AppWidgetManager.INVALID_APPWIDGET_ID == appWidgetId)
      return false;

    FileEntry f = BoxWidgetRegistry.getInstance(c).getFileForWidget(appWidgetId);
    if(null == f)
      return false;
    Log.i("BoxWidget", "open file " + f.getName());
    String fullFilename = f.getPath();

    // The widget's file is opened only when a session exists and holds a different file path;
    // without a session nothing is opened, and the file manager still starts.
    ParoleSession session = ParoleApp.instance.session;

    // Open file in current instance if another file is open
    if(session != null && !TextUtil.equal(fullFilename, DataUtil.getFilePath(session)))
      {
      ParoleApp.instance.open(fullFilename, null, 0, false, true);
      }

    // switch to file manager with preselected file
    Intent view = new Intent(c, ActivityChangeFile.class);
    view.setAction("com.JalnoVo.Parole.Action.SelectFile");
    view.putExtra("ExtraFilePath", f.getPath());
    // NEW_TASK is needed because the start comes from a broadcast context, not from an activity.
    view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    c.startActivity(view);

    return true;
    }


  }
