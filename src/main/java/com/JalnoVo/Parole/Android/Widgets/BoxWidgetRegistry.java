/*
 * Keeps a process-wide map from widget ids to files and persists it in the private
 * SharedPreferences file "BoxWidgets". getInstance creates the single instance and loads the
 * stored entries with the context of its first call. Lookups, setFileForWidget and fileRenamed
 * then work on the in-memory list. Changes reach storage only through saveInstance, which needs
 * both a remembered application context and an instance.
 */
package com.JalnoVo.Parole.Android.Widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

import common.util.collections.ItemList;

import com.JalnoVo.Parole.Android.File.FileEntry;
import com.JalnoVo.Parole.Android.File.FileStorage;

public class BoxWidgetRegistry
  {
  private ItemList<BoxWidgetEntry> entries = new ItemList<BoxWidgetEntry>();


  /**
   * Pairs one widget id with its file; fileRenamed replaces the file in place.
   */
  private static class BoxWidgetEntry
    {

    private int widgetId;
    private FileEntry file;

    public BoxWidgetEntry(int id, FileEntry fe)
      {
      widgetId = id;
      file = fe;
      }

    public FileEntry getFile()
      {
      return file;
      }

    public int getWidgetId()
      {
      return widgetId;
      }

    public String getFilePath()
      {
      return file.getPath();
      }

    }

  private static BoxWidgetRegistry instance;
  /**
   * The application context is kept instead of the caller's, so a short-lived activity or receiver
   * context is not held statically.
   */
  private static Context appContext;

  public static BoxWidgetRegistry getInstance(Context context)
    {
    // store the APP context for later usage
    if(null == appContext && null != context)
      {
      Context appContext = context.getApplicationContext();
      if(appContext != null)
        BoxWidgetRegistry.appContext = appContext;
      }

    // instance already exists
    if(instance != null)
      return instance;

    // the first caller has to have a context to load the registry
    instance = new BoxWidgetRegistry();
    // If the first call has no context, the instance stays empty, and later calls return it
    // without loading.
    context = (appContext != null) ? appContext : context;
    if(null == context)
      return instance;

    instance.loadEntries(context);

    return instance;
    }

  private boolean loadEntries(Context context)
    {
    if(context == null)
      return false;

    FileStorage.init(context);

    SharedPreferences prefs = context.getSharedPreferences("BoxWidgets", Context.MODE_PRIVATE);
    // The stored layout is "count" plus "name<i>" (path) and "id<i>" for each i below count; a
    // missing count means nothing was saved.
    int count = prefs.getInt("count", -1);
    if(count < 0)
      return false;
    for(int i = 0; i < count; i++)
      {
      String path = prefs.getString("name" + i, null);
      if(null == path)
        continue;
      FileEntry f = new FileEntry(false, path);
      if(!f.isValid())
        continue;

      String key = "id" + i;
      int id = 0;
      try
        {
        id = prefs.getInt(key, 0);
        }
      catch(Throwable t)
        {
        // unreadable id: entry is skipped
        }
      // A missing id reads as 0, which is INVALID_APPWIDGET_ID, so it is skipped like a duplicate;
      // for a repeated id the earlier entry wins.
      if(AppWidgetManager.INVALID_APPWIDGET_ID == id || hasWidget(id))
        continue;

      entries.add(new BoxWidgetEntry(id, f));
      }

    return true;
    }

  private void saveEntries(Context context)
    {
    SharedPreferences prefs = context.getSharedPreferences("BoxWidgets", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();

    // Keys are rewritten from index 0, so indexes stay dense; older keys beyond count are left in
    // place but never read.
    final int count = entries.size();
    edit.putInt("count", count);
    for(int i = 0; i < count; i++)
      {
      BoxWidgetEntry e = entries.get(i);
      edit.putString("name" + i, e.getFilePath());
      edit.putInt("id" + i, e.getWidgetId());
      }
    edit.commit();

    }

  private BoxWidgetEntry findEntry(int widgetId)
    {
    for(BoxWidgetEntry e : entries)
      {
      if(e.getWidgetId() == widgetId)
        return e;
      }

    return null;
    }

  public static boolean saveInstance()
    {
    if(null == appContext || null == instance)
      return false;

    instance.saveEntries(appContext);
    return true;
    }

  public boolean hasWidget(int widgetId)
    {
    return null != findEntry(widgetId);
    }

  public FileEntry getFileForWidget(int widgetId)
    {
    BoxWidgetEntry e = findEntry(widgetId);
    return null == e ? null : e.getFile();
    }

  /** A file was renamed: its widgets keep it under the new path and show its new name. */
  public static void fileRenamed(Context c, String oldPath, FileEntry f)
    {
    for(BoxWidgetEntry e : getInstance(c).entries)
      {
      // Matches by the same FileEntry object or by the old path; each matched widget is redrawn,
      // and the registry is saved even if none matched.
      if(e.file == f || oldPath.equals(e.getFilePath()))
        {
        e.file = f;
        BoxWidgetProvider.updateWidgetView(c, AppWidgetManager.getInstance(c), e.getWidgetId());
        }
      }
    saveInstance();
    }

  public void setFileForWidget(int widgetId, FileEntry f)
    {
    if(AppWidgetManager.INVALID_APPWIDGET_ID == widgetId)
      return;
    // Removing first keeps at most one entry per id; a null file only removes the entry, and
    // neither case saves.
    BoxWidgetEntry e = findEntry(widgetId);
    if(e != null)
      entries.remove(e); // is replaced later

    if(null == f)
      return; // was just remove - don't save yet

    entries.add(new BoxWidgetEntry(widgetId, f));
    }

  }
