package com.JalnoVo.Parole.Android.B38;

import com.JalnoVo.Parole.Free.R;

/**
 * Creates a B38 key in the current session, active for the time the selector shows.
 */
public class ActivityB38Create extends ActivityB38Master
{
  @Override
  protected int getTitleRes()
  {
    return R.string.b38_create;
  }

  @Override
  protected boolean activate(long until)
  {
    session.createB38(until);
    return true;
  }
}
