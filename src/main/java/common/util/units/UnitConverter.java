package common.util.units;

import com.JalnoVo.Parole.UnitScale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps selector positions to values of a unit scale: position 0 is 0, each further position the
 * next multiple the scale offers. A value between two positions gets a position of 0 or less (minus
 * the position between them), which refinePosition turns into that position.
 */
public class UnitConverter {
	private final UnitScale scale;
	private final String[] names;
	private final float[] values;

	public UnitConverter(UnitScale scale, String[] names) {
		this.scale = scale;
		this.names = names;
		List<Float> l = new ArrayList<>();
		l.add(0f);
		for (int u = 0; u < scale.units.length; u++)
			for (int s : scale.steps) {
				if (u + 1 < scale.units.length && s * scale.units[u] >= scale.units[u + 1]) break;
				l.add(s * scale.units[u]);
			}
		values = new float[l.size()];
		for (int i = 0; i < values.length; i++) values[i] = l.get(i);
	}

	public Step atPosition(float position) {
		int i = Math.max(0, Math.min(values.length - 1, Math.round(position)));
		return new Step(position, values[i]);
	}

	public Step forValue(float value) {
		int i = Arrays.binarySearch(values, value);
		if (i >= 0) return new Step(i, value);
		int upper = -i - 1;
		if (upper >= values.length) return new Step(-(values.length - 1), value);
		float lower = values[upper - 1];
		return new Step(-(upper - 1 + (value - lower) / (values[upper] - lower)), value);
	}

	public float refinePosition(float position) {
		return Math.abs(position);
	}

	public class Step {
		public final float position, value;

		Step(float position, float value) {
			this.position = position;
			this.value = value;
		}

		/** The value in its largest whole unit, e.g. "5 min". */
		@Override
		public String toString() {
			int u = 0;
			while (u + 1 < scale.units.length && value >= scale.units[u + 1]) u++;
			float n = value / scale.units[u];
			String num = n == (int) n ? String.valueOf((int) n) : String.format("%.1f", n);
			return num + " " + (u < names.length ? names[u] : "");
		}
	}
}
