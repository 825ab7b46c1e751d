/*
 * Shows, in every lock widget, whether the B38 state is active, and calls removeB38 on a tap. The
 * static b38Active flag picks the layout, and widgetCount caches how many widgets the last redraw
 * found; both live only as long as the process. updateB38State sets the flag from an end time and
 * redraws all widgets. While the state is active, it arms a 30-second alarm whose CheckB38
 * broadcast re-reads the end time until the state has run out.
 */
package com.JalnoVo.Parole.Android.Widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import common.util.text.TextUtil;

import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;

public class LockWidgetProvider extends AppWidgetProvider
  {
  private static boolean b38Active;
  private static int widgetCount;

  private static void updateWidgetView(Context c, AppWidgetManager appWidgetManager, int appWidgetId)
    {
    Intent active = new Intent(c, LockWidgetProvider.class);
    active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    active.setAction("com.JalnoVo.Parole.Plugin.Trust.Click");
    active.setData(Uri.parse("widgetId:" + appWidgetId));
    // The data URI makes each widget's PendingIntent distinct, so one widget's id does not
    // overwrite another's.
    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(c, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);

    // Here we setup the pending intent for click events
    RemoteViews layout = new RemoteViews(c.getPackageName(), b38Active ? R.layout.widget_lock_b38_ein : R.layout.widget_lock_b38_aus);
    layout.setOnClickPendingIntent(R.id.lw_icon, actionPendingIntent);

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, layout);
    }

  private static void scheduleCheck(Context c)
    {
    AlarmManager alarm = (AlarmManager)(c.getSystemService(Context.ALARM_SERVICE));
    Intent check = new Intent(c, LockWidgetProvider.class);
    check.setAction("com.JalnoVo.Parole.Plugin.Trust.CheckB38");
    // The action and request code are the same each time, so set replaces any pending check
    // instead of adding a second one.
    PendingIntent pi = PendingIntent.getBroadcast(c, 0, check, 0);
    alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30000, pi);
    }

  private static void refreshWidgets(Context c)
    {
    Log.i("LockWidget", "update Views");
    if(null == c)
      return;
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
    if(null == appWidgetManager)
      return;

    ComponentName provider = new ComponentName(c, LockWidgetProvider.class);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
    // widgetCount is refreshed here and read by the alarm logic, so checking stops when no widgets
    // are placed.
    widgetCount = appWidgetIds.length;
    for(int i = 0; i < widgetCount; i++)
      updateWidgetView(c, appWidgetManager, appWidgetIds[i]);
    }

  @Override public void onEnabled(Context context)
    {
    super.onEnabled(context);
    }

  @Override public void onReceive(Context context, Intent intent)
    {
    String action = intent.getAction();
    if(TextUtil.equal(action, "com.JalnoVo.Parole.Plugin.Trust.CheckB38"))
      {
      refreshB38State(context);
      // still active: check again, so the widgets are redrawn once it has run out
      if(b38Active && widgetCount > 0)
        scheduleCheck(context);
      return;
      }

    if(TextUtil.equal(action, "com.JalnoVo.Parole.Plugin.Trust.Click"))
      {
      LockWidgetProvider.handleClick(context, intent);
      return;
      }

    super.onReceive(context, intent);
    }


  @Override public void onUpdate(Context c, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
    int numWidgets = appWidgetIds.length;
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
    int appWidgetId = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    if(AppWidgetManager.INVALID_APPWIDGET_ID == appWidgetId)
      return false;

    Log.i("LockWidget", "B38 remove");

    // The layout still follows b38Active, so the redraw below shows whatever state the flag holds
    // after removeB38 returns.
    ParoleApp.instance.removeB38(c);

    refreshWidgets(c);
    return true;
    }

  public static void updateB38State(Context c, long until)
    {
    // until is on the elapsedRealtime clock. For example, until = now + 45000 gives active, a
    // redraw and a check at +30 s, which finds no change and reschedules. The check at +60 s finds
    // the state inactive and redraws without rescheduling.
    boolean active = until > SystemClock.elapsedRealtime();
    // An unchanged state means no redraw and no alarm from here.
    if(active == b38Active)
      return;

    b38Active = active;
    refreshWidgets(c);
    if(b38Active && widgetCount > 0)
      scheduleCheck(c);
    }

  public static void refreshB38State(Context c)
    {
    updateB38State(c, ParoleApp.instance.getB38Until());
    }

  }
