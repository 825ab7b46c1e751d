package com.JalnoVo.Parole.Android;

import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Parole.Knoten;

/** Shows the icon of a knoten (its icon knoten, named in the description) in an image view. */
public class IconVisibility {
	/** False, and the image cleared, when the knoten has no icon. */
	public static boolean apply(Knoten knoten, ImageFitView view) {
		Knoten icon = knoten == null ? null : knoten.getIconKnoten();
		if (icon == null) {
			view.setImageResource(0);
		} else {
			IconLoader.show(knoten, view);
		}
		view.setContentDescription(icon == null ? null : icon.getName());
		return icon != null;
	}
}
