package com.JalnoVo.Parole.Android.File;

import android.appwidget.AppWidgetManager;

import common.util.text.TextUtil;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.ParoleApp;

/** Opens the chosen file or assigns it to the widget being configured. */
class FileOpener extends Command<FileEntry>.Handler
{
  final ActivityChangeFile owner;

  FileOpener(ActivityChangeFile activity,
             Command<FileEntry> handler,
             DialogActivity dialogActivity)
  {
    // Handler is an inner class of Command and is bound to the given command.
    handler.super(dialogActivity);
    owner = activity;
  }

  @Override
  public boolean handle(final FileEntry file)
  {
    // Action: open selected File
    if (file == null) return false;

    // In widget mode the file is assigned to the widget. Without a widget id nothing happens.
    if (owner.pickForWidget) {
      if (owner.appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
        return false;
      }
      //set this file for the picked widget
      owner.finishWithWidget(file);
      return true;
    }

    // Directories are not opened
    if (file.getKind() == 2) {
      return false;
    }

    // The flag is set only when switching to a file other than the current one.
    if (!TextUtil.equal(file.getPath(),
      ParoleApp.instance.currentPath)) {
      AppSettings.SettingsStore.fileChanged.set(true);
    }

    // finishWithFile opens it, or hands the path back to the caller without opening it.
    owner.finishWithFile(file.getPath(), null);
    return true;
  }
}
