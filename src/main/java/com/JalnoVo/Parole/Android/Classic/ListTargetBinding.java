package com.JalnoVo.Parole.Android.Classic;

import android.view.View;
import android.view.ViewGroup;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;

/**
 * Handles MailLinks.listTarget for the rollen list: the picked knoten becomes the one the rows give
 * their rolle to; the knoten row shows it.
 */
public class ListTargetBinding
{
  public ListTargetBinding(final ActivityRollen activity, Command<Knoten> command, final LazyListView list)
  {
    command.new Handler(activity) {
      @Override
      public boolean handle(Knoten knoten)
      {
        KnotenZeileLinkProp knotenRow = activity.findViewById(R.id.ar_knoten);
        knotenRow.setKnoten(knoten);
        int visibility = knoten == null ? View.GONE : View.VISIBLE;
        knotenRow.setVisibility(visibility);
        activity.findViewById(R.id.ar_hatRollen).setVisibility(visibility);
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
          ((KnotenZeileRolle) rows.getChildAt(i)).targetKnoten = knoten;
        }
        list.refreshItems();
        return true;
      }
    };
  }
}
