/*
 * Shows the attachments of a Knoten in a grid through an AttachAdapter, with an attach button and
 * an empty view. Clicking the button, the grid or the empty view opens ActivityAttach for the
 * current Knoten. A StatusTracker subclass follows a boolean for that Knoten: when it is true, the
 * adapter's list is shown and the button is hidden. setKnoten and refresh update the adapter and
 * then the empty view and the optional Checkable, and they need onCreateView to have run first.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.JalnoVo.Android.Widget.BarButton;
import com.JalnoVo.Android.Widget.GridPanel;
import com.JalnoVo.Parole.Android.Attach.ActivityAttach;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.StatusTracker;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;

/**
 * Shows the attachments of a Knoten and opens the attachment screen.
 */
public class KnotenAttachedView
    extends Fragment
{
  private Knoten knoten;
  private GridPanel attachList;
  private AttachAdapter attachAdapter;
  private Checkable checkable;
  private View emptyView;
  private BarButton attachButton;
  private View rootView;
  /**
   * Starts with false; onValueChanged uses attachAdapter and attachButton, so it expects the view
   * to exist.
   */
  private StatusTracker attachFlags = new StatusTracker(false) {
    @Override
    public void onValueChanged(boolean exists) {
      attachAdapter.setShown(exists);
      // the attach button is only visible while exists is false
      attachButton.setVisibility(exists?BarButton.GONE:BarButton.VISIBLE);
    }
  };

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    View erg = rootView = inflater.inflate(R.layout.knoten_attached_view, container, false);

    attachButton = erg.findViewById(R.id.kav_btnAttach);
    attachButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAttachments();
      }
    });
    attachList = erg.findViewById(R.id.kav_attachList);
    attachList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAttachments();
      }
    });
    attachAdapter =
        new AttachAdapter(
          attachList,
          inflater);
    emptyView = erg.findViewById(R.id.kav_noAttachment);
    // Hidden until updateVisibility decides from the adapter's contents.
    emptyView.setVisibility(View.GONE);
    emptyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAttachments();
      }
    });

    return erg;

  }

  private void updateVisibility()
  {
    // The empty view shows only when the list is empty and the tracked value is false.
    emptyView.setVisibility(attachAdapter.isEmpty() && !attachFlags.value? View.VISIBLE:View.GONE);

    // checked while the list is not empty
    if (checkable != null) {
      checkable.setChecked(!attachAdapter.isEmpty());
    }
  }

  private void openAttachments()
  {
    // Until setKnoten is given a non-null Knoten, clicks do nothing.
    if (knoten == null) {
      return;
    }
    ParoleActivity.open(attachButton.getContext(), ActivityAttach.class, knoten);
  }

  public void setKnoten(Knoten knoten)
  {

    this.knoten = knoten;

    // The tracker and the adapter are both given the Knoten before updateVisibility reads their
    // state.
    attachFlags.setKnoten(knoten);
    attachAdapter.setKnoten(knoten);
    updateVisibility();
  }

  public void refresh()
  {
    attachAdapter.refresh();
    updateVisibility();
  }

  public void setCheckable(Checkable checkable)
  {
    this.checkable = checkable;
  }

}
