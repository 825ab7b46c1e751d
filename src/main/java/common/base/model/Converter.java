package common.base.model;

import com.JalnoVo.Parole.Knoten;

/** Turns model objects into values that can be handed between screens. */
public final class Converter {
	/** The knoten's id, or null. */
	public static String convert(Knoten knoten) {
		return knoten == null ? null : knoten.getId();
	}
}
