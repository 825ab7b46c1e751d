package com.JalnoVo.Parole;

/**
 * A scale of units (sizes in the base unit, smallest first) and the multiples of each unit a
 * selector offers, each below the next unit.
 */
public class UnitScale {
	/** Seconds, minutes, hours, days (names: R.array.unitsZeit). */
	public static final UnitScale time = new UnitScale(new float[]{1, 60, 3600, 86400}, new int[]{1, 2, 3, 5, 10, 15, 20, 30, 45});

	public final float[] units;
	public final int[] steps;

	public UnitScale(float[] units, int[] steps) {
		this.units = units;
		this.steps = steps;
	}
}
