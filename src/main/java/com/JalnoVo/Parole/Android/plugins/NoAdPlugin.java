/*
 * Plugin whose availability and identifiers come from app resources and the host's package name,
 * which configure must supply before the other methods give useful results.
 */
package com.JalnoVo.Parole.Android.plugins;

import android.content.Context;
import android.content.res.Resources;

import common.lib.app.plugins.Plugin;
import common.lib.app.plugins.PluginHost;
import common.lib.text.StringUtil;

import com.JalnoVo.Parole.Free.R;

public class NoAdPlugin extends Plugin {
   private String idPrefix = null;
   private boolean marketAvailable = false;

   /**
    * Until this succeeds, idPrefix is null, so createInfo returns null and getActivityName yields
    * "null.Werbefrei". Example: a host package "a.b" gives idPrefix "a.bNoAd" and the activity
    * "a.bNoAd.Werbefrei".
    */
   public boolean configure(Context context, PluginHost host) {
      if (host != null && context != null) {
         Resources resources = context.getResources();
         if (!resources.getBoolean(R.bool.pluginNoAd_available)) {
            return false;
         }

         this.marketAvailable = !StringUtil.isNullOrEmpty(resources.getString(R.string.pluginNoAd_marketName));
         this.idPrefix = host.getPackageName() + "NoAd";
         return true;
      }

      return false;
   }

   @Override
   protected Info createInfo() {
      return !this.marketAvailable
         ? null
         : new Info(R.drawable.icon_plugin_noad, R.string.pluginNoAd_marketName, this.idPrefix);
   }

   @Override
   public String getActivityName() {
      return this.idPrefix + ".Werbefrei";
   }
}
