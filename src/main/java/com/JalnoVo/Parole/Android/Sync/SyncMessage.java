package com.JalnoVo.Parole.Android.Sync;

import java.io.IOException;

import com.JalnoVo.Parole.ParoleSession;

import outside.SyncServer;

/**
 * A sync message shown as a QR code by a device that asks to join a session, as "TYPE:TOKEN"
 * (type 1: join request). The answer goes to the sync server under the token.
 */
public class SyncMessage
{
  public int type = -1;
  private String token;

  public SyncMessage(String data)
  {
    int colon = data == null ? -1 : data.indexOf(':');
    if (colon < 0) {
      return;
    }
    try {
      type = Integer.parseInt(data.substring(0, colon));
      token = data.substring(colon + 1);
    } catch (NumberFormatException e) {
      type = -1;
    }
  }

  /** The key the asking device gets for the session: its active B38 key. */
  public byte[] extractKey(ParoleSession session)
  {
    return session.getB38Key();
  }

  /** Leaves the answer for the asking device on the sync server; false when it cannot. */
  public boolean answer(ParoleSession session, byte[] payload)
  {
    try {
      SyncServer.answer(token, payload);
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
