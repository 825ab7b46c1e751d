package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.MailLinks;
import com.JalnoVo.Parole.Knoten;

/**
 * Row of the rollen list: the rolle's name, the knoten holding it and, with a target knoten, a
 * check box that gives the rolle to the target or takes it away. A tap on the holder marks the
 * rows of its rollen (MailLinks.listSource), a long tap makes it the target (MailLinks.listTarget).
 */
public class KnotenZeileRolle extends LinearLayout
{
  public boolean readOnly;
  public Knoten targetKnoten;
  private RolleKnoten item;
  private final TextView nameView, holderView;
  private final CheckBox linkBox;

  public KnotenZeileRolle(Context context, AttributeSet set)
  {
    super(context, set);
    nameView = new TextView(context);
    holderView = new TextView(context);
    linkBox = new CheckBox(context);
    addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    addView(holderView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    addView(linkBox);
    linkBox.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v)
      {
        item.setKnoten(linkBox.isChecked() ? targetKnoten : null);
        setKnotenInRolle(item);
      }
    });
    holderView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v)
      {
        MailLinks.listSource.execute(v, item.getKnoten());
      }
    });
    holderView.setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v)
      {
        return item.getKnoten() != null && MailLinks.listTarget.execute(v, item.getKnoten());
      }
    });
  }

  public void setKnotenInRolle(RolleKnoten item)
  {
    this.item = item;
    Knoten holder = item.getKnoten();
    nameView.setText(item.name);
    holderView.setText(holder == null ? "-" : holder.getName());
    linkBox.setVisibility(targetKnoten == null ? GONE : VISIBLE);
    linkBox.setEnabled(!readOnly);
    linkBox.setChecked(holder != null && holder == targetKnoten);
  }

  /** Marked rows are shown grey. */
  @Override
  public void setSelected(boolean selected)
  {
    super.setSelected(selected);
    setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
  }

  public RolleKnoten getKnotenInRolle()
  {
    return item;
  }
}
