/*
 * Describes the file plugin to the plugin framework with a fixed version, an icon, a display name
 * and a package id. It names the activity the host launches for it and adds no menu items.
 */
package com.JalnoVo.Parole.Android.plugins;

import android.view.Menu;

import common.lib.app.plugins.Plugin;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Parole.Free.R;

public class FilePlugin extends Plugin {

   public FilePlugin() {
      super.setVersion(3, "1.2");
   }

   @Override
   protected Plugin.Info createInfo() {
      return new Plugin.Info(R.drawable.fileplugin_v1, R.string.app_name_Plugin_File, "com.JalnoVo.Parole.Plugin.File");
   }

   @Override
   public void onCreateMenu(DialogActivity activity, Menu menu) {
   }

   @Override
   public String getActivityName() {
      return "com.JalnoVo.Parole.Plugin.File.SelectFile";
   }
}
