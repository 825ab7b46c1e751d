/*
 * Lets a ValueSelector pick a time in seconds and shows a measured time next to it. A
 * UnitConverter built from the time scale and the unitsZeit string array maps in both directions
 * between selector positions and seconds, and it also supplies the hint text for each position.
 * The constructor needs a selector with a context and loads the stored setting. The getters and
 * saveValue read the current position back through the same converter. bindSource installs a
 * provider that turns a MeasuredValue into an IstValue on the selector's scale.
 */
package com.JalnoVo.Parole.Android.B38;

import com.JalnoVo.Android.Widget.ValueSelector;
import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.MeasuredValue;
import com.JalnoVo.Parole.UnitScale;

import common.util.units.UnitConverter;

public class TimeValueBinder {

  private ValueSelector selector;
  private UnitConverter converter;

  public TimeValueBinder(ValueSelector toBind) {
    this.selector = toBind;
    this.converter = new UnitConverter(
      UnitScale.time
      , toBind.getContext().getResources().getStringArray(R.array.unitsZeit)
    );
    // The hint is the text of the converter step at the given position, so the hints follow the
    // same scale as the value.
    toBind.setHintProvider(new ValueSelector.HintProvider() {
      @Override
      public String getHint(float seconds) {
        return converter.atPosition(seconds).toString();
      }
    });
    float seconds = AppSettings.SettingsStore.timeSeconds.get();
    // A stored value of zero or less counts as unset and is replaced by the default before it is
    // turned into a position.
    if (seconds <= 0) {
      seconds = AppSettings.defaultTimeSeconds;
    }
    selector.setValue(converter.forValue(seconds).position);
  }

  public int getValueMillis()
  {
    float seconds = converter.atPosition(selector.getValue()).value;
    // The cast truncates toward zero: a step value of 2.5 seconds gives 2500, and 0.0015 seconds
    // gives 1.
    return (int) (seconds * 1000);
  }

  public float getValueSeconds()
  {
    return converter.atPosition(selector.getValue()).value;
  }

  public void bindSource(final MeasuredValue value)
  {
    // A null source only sets the shown value to 0 and installs no provider.
    if (value == null) {
      selector.setIstValue(0);
      return;
    }
    selector.setIstValueProvider(new ValueSelector.IstValueProvider() {
      @Override
      public ValueSelector.IstValue getIstValue() {
        // A float division keeps fractions: 800 ms gives 0.8 seconds.
        float seconds = value.getMillis() / 1000f;
        if (seconds <= 0) {
          return new ValueSelector.IstValue(0, 0, false);
        }

        // A step whose position is above 0 is used as it is, with 1000 as the second argument and
        // the flag false.
        UnitConverter.Step best = converter.forValue(seconds);
        float position = best.position;
        // a position was found directly
        if (position > 0) {
          return new ValueSelector.IstValue(position, 1000, false);
        }

        // otherwise use the refined position and flag it
        position = Math.max(0, converter.refinePosition(best.position));
        // Otherwise the refined position is clamped at 0; the second argument is 150 when that
        // position is positive and 0 when it is not, and the flag is true.
        return new ValueSelector.IstValue(position, position > 0 ? 150 : 0, true);
      }
    });
  }

  public void saveValue()
  {
    UnitConverter.Step value = converter.atPosition(selector.getValue());
    // The converted step value in seconds is stored, not the raw selector position, so the
    // constructor can map it back with forValue.
    AppSettings.SettingsStore.timeSeconds.set(value.value);
  }

  public void setVisibility(int visibility)
  {
    selector.setVisibility(visibility);
  }
}
