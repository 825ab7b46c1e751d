package com.JalnoVo.Parole.Android.Sync;

import android.content.Context;

import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.Widgets.SyncWidgetProvider;

/**
 * The sync settings, kept in the app's settings and read into memory by load/reload:
 * mode (1: sync on), the network strategy (minNetworks, maxNetworks), the interval and the last run.
 */
public class SyncSettings
{
  public static final SyncSettings current = new SyncSettings();

  private Context context;
  public final Value<Integer> mode = new Value<>("mode", 0);
  public final Value<Integer> minNetworks = new Value<>("minNetworks", 0);
  public final Value<Integer> maxNetworks = new Value<>("maxNetworks", 0);
  public final Value<Integer> intervalMinutes = new Value<>("intervalMinutes", 0);
  public final Value<Long> lastRunMillis = new Value<>("lastRunMillis", 0L);

  public void load(Context c)
  {
    context = c.getApplicationContext();
    reload();
  }

  /** Reads the stored values again. */
  public void reload()
  {
    for (Value<?> v : new Value<?>[] {mode, minNetworks, maxNetworks, intervalMinutes, lastRunMillis}) {
      v.read();
    }
  }

  /** Plans the next sync for the loaded settings. */
  public void update()
  {
    SyncWidgetProvider.scheduleNextSync(context);
  }

  /** A value held as loaded, kept in the app's settings under "sync." and its key. */
  public class Value<T>
  {
    private final AppSettings.Setting<T> stored;
    private T value;

    Value(String key, T defaultValue)
    {
      stored = new AppSettings.Setting<>("sync." + key, defaultValue);
      value = defaultValue;
    }

    void read()
    {
      value = stored.get();
    }

    public T get()
    {
      return value;
    }

    public void set(T v)
    {
      value = v;
      stored.set(v);
    }
  }
}
