package com.JalnoVo.Parole;

/** A measured amount of time, such as the time a B38 key is still active. */
public interface MeasuredValue {
	long getMillis();
}
