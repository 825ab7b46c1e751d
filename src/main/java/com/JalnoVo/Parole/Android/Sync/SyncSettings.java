package com.JalnoVo.Parole.Android.Sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Widgets.SyncWidgetProvider;

/**
 * The sync settings, kept in the shared preferences "sync" and read into memory by load/reload:
 * mode (1: sync on), the network strategy (minNetworks, maxNetworks), the interval and the last run.
 */
public class SyncSettings
{
  public static final SyncSettings current = new SyncSettings();
  /** The same settings, as the sync schedule reads them. */
  public static final SyncSettings settings = current;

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
    SharedPreferences prefs = prefs();
    for (Value<?> v : new Value<?>[] {mode, minNetworks, maxNetworks, intervalMinutes, lastRunMillis}) {
      v.read(prefs);
    }
  }

  /** Plans the next sync for the loaded settings. */
  public void update()
  {
    SyncWidgetProvider.scheduleNextSync(context);
  }

  private static SharedPreferences prefs()
  {
    return ParoleApp.N.getSharedPreferences("sync", Context.MODE_PRIVATE);
  }

  public class Value<T>
  {
    private final String key;
    private T value;
    private final T defaultValue;

    Value(String key, T defaultValue)
    {
      this.key = key;
      this.value = this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    void read(SharedPreferences prefs)
    {
      Object stored = prefs.getAll().get(key);
      value = stored == null ? defaultValue : (T) stored;
    }

    public T get()
    {
      return value;
    }

    public void set(T v)
    {
      value = v;
      SharedPreferences.Editor e = prefs().edit();
      if (v instanceof Long) {
        e.putLong(key, (Long) v);
      } else {
        e.putInt(key, (Integer) v);
      }
      e.apply();
    }
  }
}
