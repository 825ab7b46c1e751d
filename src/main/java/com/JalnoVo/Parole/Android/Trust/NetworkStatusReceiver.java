package com.JalnoVo.Parole.Android.Trust;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import common.util.net.NetworkUtil;

import com.JalnoVo.Parole.Android.Widgets.SyncWidgetProvider;

/**
 * Holds back a due sync while more networks are connected than allowed: it listens to network
 * changes and plans the sync for now once the count is within the limit.
 */
public class NetworkStatusReceiver extends BroadcastReceiver
{
  private static NetworkStatusReceiver registered;
  private static int limit;

  /** maxNetworks 0 stops waiting. */
  public static void applyNetworkLimit(Context c, int maxNetworks)
  {
    limit = maxNetworks;
    Context app = c.getApplicationContext();
    if (maxNetworks > 0 && registered == null) {
      registered = new NetworkStatusReceiver();
      app.registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    } else if (maxNetworks <= 0 && registered != null) {
      app.unregisterReceiver(registered);
      registered = null;
    }
  }

  @Override
  public void onReceive(Context c, Intent intent)
  {
    if (limit > 0 && NetworkUtil.countConnected(c) <= limit) {
      // due now: with the count within the limit this sets the sync alarm and stops waiting
      SyncWidgetProvider.scheduleSyncAt(c, System.currentTimeMillis());
    }
  }
}
