package com.JalnoVo.Parole.Android.Classic;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.JalnoVo.Android.Widget.GridPanel;
import com.JalnoVo.Parole.Knoten;

/**
 * Fills the panel with the names of a knoten's attachments.
 */
public class AttachAdapter
{
  private final GridPanel panel;
  private final LayoutInflater inflater;
  private Knoten knoten;

  public AttachAdapter(GridPanel panel, LayoutInflater inflater)
  {
    this.panel = panel;
    this.inflater = inflater;
  }

  public void setShown(boolean shown)
  {
    panel.setVisibility(shown ? View.VISIBLE : View.GONE);
  }

  public boolean isEmpty()
  {
    return panel.getChildCount() == 0;
  }

  public void setKnoten(Knoten knoten)
  {
    this.knoten = knoten;
    refresh();
  }

  /** Shows the attachments the knoten has now. */
  public void refresh()
  {
    panel.removeAllViews();
    if (knoten == null) {
      return;
    }
    for (String attachment : knoten.getAttachments()) {
      TextView name = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, panel, false);
      name.setText(Uri.parse(attachment).getLastPathSegment());
      panel.addView(name);
    }
    // attachments added since the panel was hidden are shown
    if (!isEmpty()) {
      panel.setVisibility(View.VISIBLE);
    }
  }
}
