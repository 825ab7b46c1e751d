package com.JalnoVo.Parole;

import com.JalnoVo.Parole.Free.R;

/** Attribute arrays for obtainStyledAttributes, handed on from R. */
public final class Styleables
{
  /** Index 0: the text colour of a file name in the file list. */
  public static final int[] ParoleFileLine = R.styleable.ParoleFileLine;
}
