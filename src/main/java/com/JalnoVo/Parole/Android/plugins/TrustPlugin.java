/*
 * Describes the trust plugin to the plugin framework with a fixed version, an icon, a display name
 * and a package id. It names the activity the host launches for it and adds no menu items.
 */
package com.JalnoVo.Parole.Android.plugins;

import android.view.Menu;

import common.lib.app.plugins.Plugin;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Parole.Free.R;

public class TrustPlugin extends Plugin {

   public TrustPlugin() {
      super.setVersion(2, "2.0");
   }

   @Override
   protected Plugin.Info createInfo() {
      return new Plugin.Info(R.drawable.img_paroletrust, R.string.app_name_Plugin_Trust, "com.JalnoVo.Parole.Plugin.Trust");
   }

   @Override
   public void onCreateMenu(DialogActivity activity, Menu menu) {
   }

   @Override
   public String getActivityName() {
      return "com.JalnoVo.Parole.Plugin.Trust.Main";
   }
}
