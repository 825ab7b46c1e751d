package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.JalnoVo.Parole.Knoten;

/**
 * Row naming the knoten that the rollen list gives rollen to.
 */
public class KnotenZeileLinkProp extends TextView
{
  public KnotenZeileLinkProp(Context context, AttributeSet set)
  {
    super(context, set);
  }

  public void setKnoten(Knoten knoten)
  {
    setText(knoten == null ? "" : knoten.getName());
  }
}
