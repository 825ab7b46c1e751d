package com.JalnoVo.Parole.Android;

import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.ParoleSession;

/**
 * Tracks whether something exists: a knoten's attachments, or an open session. A change of the
 * value calls onValueChanged.
 */
public class StatusTracker
{
  public boolean value;

  public StatusTracker()
  {
    this(false);
  }

  public StatusTracker(boolean value)
  {
    this.value = value;
  }

  /** Tracks whether the knoten has attachments. */
  public void setKnoten(Knoten knoten)
  {
    update(knoten != null && !knoten.getAttachments().isEmpty());
  }

  /** Tracks whether the session is open. */
  public void setSession(ParoleSession session)
  {
    update(session != null && session.state.isOpen());
  }

  private void update(boolean exists)
  {
    if (exists != value) {
      value = exists;
      onValueChanged(exists);
    }
  }

  public void onValueChanged(boolean exists)
  {
  }
}
