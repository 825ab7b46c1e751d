package com.JalnoVo.Parole;

import com.JalnoVo.Parole.Free.R;

/** View ids of layout activity_mail_folder, handed on from R. */
public final class ViewIds
{
  public static final int amf_chkQuick = R.id.amf_chkQuick;
  public static final int amf_icon = R.id.amf_icon;
  public static final int amf_name = R.id.amf_name;
}
