/*
 * Drives sync widgets and the alarms for scheduled syncs. A tap toggles the app's sync through
 * handleClick and redraws all widgets from the static syncing flag. setSyncing updates that flag
 * from outside and arms a 30-second CheckSync alarm, whose broadcast calls setSyncing again with
 * the app's current sync activity. scheduleNextSync derives the next run from SyncSettings and
 * hands it to scheduleSyncAt, which arms an RTC alarm whose ScheduledSync broadcast makes
 * onReceive run the sync.
 */
package com.JalnoVo.Parole.Android.Widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import common.util.text.TextUtil;
import common.util.net.NetworkUtil;

import com.JalnoVo.Parole.Android.Sync.SyncSettings;
import com.JalnoVo.Parole.Android.Trust.NetworkStatusReceiver;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Free.R;

public class SyncWidgetProvider extends AppWidgetProvider
  {
  private static boolean syncing;
  private static int widgetCount;

  static void updateWidgetView(Context c, AppWidgetManager appWidgetManager, int appWidgetId)
    {
    Intent active = new Intent(c, SyncWidgetProvider.class);
    active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    active.setAction("com.JalnoVo.Parole.Plugin.Trust.Click");
    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(c, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);

    // Here we setup the pending intent for click events
    RemoteViews layout = new RemoteViews(c.getPackageName(), syncing ? R.layout.widget_sync_syncing : R.layout.widget_sync);
    layout.setOnClickPendingIntent(R.id.sw_icon, actionPendingIntent);

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, layout);
    }

  private static void scheduleCheck(Context c)
    {
    AlarmManager alarm = (AlarmManager)(c.getSystemService(Context.ALARM_SERVICE));
    Intent sync = new Intent(c, SyncWidgetProvider.class);
    sync.setAction("com.JalnoVo.Parole.Plugin.Trust.CheckSync");
    // The CheckSync and ScheduledSync alarms use different actions, so neither replaces the other.
    PendingIntent pi = PendingIntent.getBroadcast(c, 0, sync, 0);
    alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30000, pi);
    }

  private static void refreshWidgets(Context c)
    {
    Log.i("SyncWidget", "update Views: " + syncing);
    if(null == c)
      return;
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
    if(null == appWidgetManager)
      return;

    ComponentName provider = new ComponentName(c, SyncWidgetProvider.class);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
    // widgetCount is updated here and decides in setSyncing whether a check is armed.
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
    if(TextUtil.equal(action, "com.JalnoVo.Parole.Plugin.Trust.CheckSync") )
      {
      // setSyncing returns early when nothing changed, so each change is followed by a single
      // check 30 s later, and no further one unless that check finds a change.
      setSyncing(context, ParoleApp.instance.isSyncActive());
      return;
      }

    if( TextUtil.equal(action, "com.JalnoVo.Parole.Plugin.Trust.ScheduledSync"))
      {
      ParoleApp.instance.runSync(context, false, false);
      return;
      }


    if(TextUtil.equal(action, "com.JalnoVo.Parole.Plugin.Trust.Click"))
      {
      SyncWidgetProvider.handleClick(context, intent);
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

    // toggle: start a sync if none is running, else stop it
    syncing = !ParoleApp.instance.isSyncRunning();
    if(syncing)
      {
      // The widget shows syncing only if startSync reports success.
      syncing = ParoleApp.instance.startSync(c);
      }
    else
      {
      syncing = false;
      // Stopping is done by clearing the app's running flag.
      ParoleApp.instance.setSyncRunning(syncing);
      }

    refreshWidgets(c);
    return true;
    }


  public static void setSyncing(Context c, boolean _syncing)
    {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(c);
    if(null == appWidgetManager)
      return;

    // The manager check comes first, so without a manager the flag is not updated.
    if(syncing == _syncing)
      return;

    syncing = _syncing;
    refreshWidgets(c);
    if(widgetCount > 0)
      scheduleCheck(c);
    }

  public static boolean scheduleNextSync(Context c)
    {
    SyncSettings.current.reload();
    // Returns false, with no alarm changed, when min or max networks is below 1 or the interval is
    // not positive.
    if(SyncSettings.current.minNetworks.get() < 1)  // no strategy defined -> cancel
      return false;

    final long intervalMinutes = SyncSettings.current.intervalMinutes.get();
    if(intervalMinutes <= 0)
      return false;

    int maxCount = SyncSettings.current.maxNetworks.get();
    if(maxCount < 1)
      return false; // no allowance to syncing

    // For example, a 60-minute interval gives 3,600,000 ms; with the last run 150 minutes ago, idx
    // = 2 + 1 = 3 and nextRun = last run + 180 minutes, which is 30 minutes from now.
    final long intervalMS = intervalMinutes * 60000;
    long now = System.currentTimeMillis();
    long nextRun = SyncSettings.current.lastRunMillis.get();

    // if next run is in past, get next interval in future
    long idx = (now - nextRun) / intervalMS + 1;
    // If the stored last run lies at least one interval in the future, idx is 0 or less and that
    // time is used unchanged.
    if(idx > 0)
      nextRun += intervalMS * idx;

    return scheduleSyncAt(c, nextRun);
    }

  public static boolean scheduleSyncAt(Context c, long time)
    {
    Intent sync = new Intent(c, SyncWidgetProvider.class);
    sync.setAction("com.JalnoVo.Parole.Plugin.Trust.ScheduledSync");
    PendingIntent pi = PendingIntent.getBroadcast(c, 0, sync, 0);
    AlarmManager alarm = (AlarmManager)(c.getSystemService(Context.ALARM_SERVICE));
    // The same action and request code make pi match any earlier scheduled-sync alarm, so cancel
    // clears it before anything is set; a time of 0 or less only cancels.
    alarm.cancel(pi);

    if(time <= 0)
      return true;


    long now = System.currentTimeMillis();

    if(time <= now) // sync planned for now
      {
      int maxNetworks = SyncSettings.current.maxNetworks.get();
      int currentNetworks = NetworkUtil.countConnected(c);
      // When the run is due and more networks are connected than maxNetworks allows, the limit is
      // applied and no alarm is set here.
      if(maxNetworks > 0 && currentNetworks > 0
        && maxNetworks < currentNetworks) // more networks connected than allowed
        {
        NetworkStatusReceiver.applyNetworkLimit(c, maxNetworks);
        return true;
        }
      }

    long intervalMS = SyncSettings.current.intervalMinutes.get() * 60000L;

    // A due or past time is pushed to 100 ms from now, so the alarm fires soon rather than at an
    // instant already gone.
    time = Math.max(time, now + 100); // delayed at least a few milliseconds

    // A non-positive interval gives a single alarm; otherwise the alarm repeats every interval
    // from the first time.
    if(intervalMS <= 0)
      alarm.set(AlarmManager.RTC_WAKEUP, time, pi);
    else
      alarm.setRepeating(AlarmManager.RTC_WAKEUP, time, intervalMS, pi);

    NetworkStatusReceiver.applyNetworkLimit(c, 0);

    return true;
    }

  }
