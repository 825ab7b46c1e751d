package com.JalnoVo.Parole.Android.Classic;

import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.ParoleSession;

/**
 * One rolle of a session: its id and name, and the knoten of the session that holds it.
 */
public class RolleKnoten
{
  private final ParoleSession session;
  public final int rolle;
  public final int name;

  public RolleKnoten(ParoleSession session, int rolle, int name)
  {
    this.session = session;
    this.rolle = rolle;
    this.name = name;
  }

  /** The knoten holding the rolle, or null. */
  public Knoten getKnoten()
  {
    return session.getRolle(rolle);
  }

  /** Gives the rolle to the knoten (null: takes it away); the session writes it to its file. */
  public void setKnoten(Knoten knoten)
  {
    session.setRolle(rolle, knoten);
  }
}
