/*
 * Shows the trust plugin installation screen: after the base activity setup, it only inflates its
 * fixed layout.
 */
package com.JalnoVo.Parole.Android.Trust;

import android.os.Bundle;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;

public class ActivityInstallTrustPlugin extends ParoleActivity
  {

  @Override protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_install_trust_plugin);
    }

  }
