package com.JalnoVo.Parole.Android.Classic;

import android.view.ViewGroup;

import com.JalnoVo.Android.Tools.Command;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Knoten;

/**
 * Handles MailLinks.listSource for the rollen list: the rows of the rollen the picked knoten
 * holds are marked, the others not.
 */
public class ListSourceBinding
{
  public ListSourceBinding(ActivityRollen activity, Command<Knoten> command, final LazyListView list)
  {
    command.new Handler(activity) {
      @Override
      public boolean handle(Knoten knoten)
      {
        boolean found = false;
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
          KnotenZeileRolle row = (KnotenZeileRolle) rows.getChildAt(i);
          boolean holds = knoten != null && row.getKnotenInRolle().getKnoten() == knoten;
          row.setSelected(holds);
          found |= holds;
        }
        return found;
      }
    };
  }
}
