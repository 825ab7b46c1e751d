package com.JalnoVo.Parole.Android.B38;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Widgets.LockWidgetProvider;
import com.JalnoVo.Parole.Free.R;

/**
 * Enters the B38 master of the current session for the time the selector shows: B38 is active
 * until then. A session without a B38 key goes on to ActivityB38Create.
 */
public class ActivityB38Master extends ParoleActivity
{
  private TimeValueBinder time;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_b38);
    setTitle(getTitleRes());
    time = new TimeValueBinder(findViewById(R.id.b38_time));
    // the selector's actual value: the time the current session's B38 is still active
    time.bindSource(session != null && session.hasB38() ? () -> ParoleApp.instance.getB38Until() - SystemClock.elapsedRealtime() : null);
    findViewById(R.id.b38_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        enter();
      }
    });
  }

  protected int getTitleRes()
  {
    return R.string.b38_master;
  }

  /** Makes B38 active until the elapsed-clock time; false when the session has no B38 key. */
  protected boolean activate(long until)
  {
    return session.loadB38(until);
  }

  private void enter()
  {
    if (session == null) {
      finish();
      return;
    }
    time.saveValue();
    long until = SystemClock.elapsedRealtime() + (long) (time.getValueSeconds() * 1000);
    if (!activate(until)) {
      open(this, ActivityB38Create.class, null);
      finish();
      return;
    }
    LockWidgetProvider.updateB38State(this, until);
    setResult(RESULT_OK);
    finish();
  }
}
