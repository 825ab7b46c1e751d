/*
 * Edits a FeldDefinition through its label, hint, priority, usage and flag widgets, and each
 * widget listener writes its change straight into the bound definition. bind replaces the
 * definition and copies its values into the widgets while updating is true, so the listeners
 * ignore the changes made by that copy. updating is reset in a finally block, which also runs on
 * the null early return. bind and the flag entries use the widget fields and rootView, so
 * onCreateView must run first.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.JalnoVo.Android.Widget.ValueSelector;
import com.JalnoVo.Parole.FeldDefinition;
import com.JalnoVo.Parole.Free.R;

import java.util.ArrayList;

/**
 * Editor for a field definition: label, hint, priority, usage and flag check boxes.
 */
public class FeldDefinitionControl
    extends Fragment
{
  private EditText labelField;
  private EditText hintField;
  private ValueSelector prioritySelector;
  private FeldDefinition definition;
  /**
   * True only during bind; every listener returns early while it is set.
   */
  private boolean updating;
  private Spinner usageSpinner;
  private View rootView;
  private ArrayList<FlagEntry> flagEntries = new ArrayList<FlagEntry>();

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    View erg = rootView = inflater.inflate(R.layout.felddefinitioncontrol, container, false);

    labelField = erg.findViewById(R.id.fdc_label);
    hintField = erg.findViewById(R.id.fdc_hint);
    prioritySelector = erg.findViewById(R.id.fdc_priority);
    usageSpinner = erg.findViewById(R.id.fdc_Usage);

    // FlagEntry looks up its check box through rootView, so these entries must be created after
    // the inflate. Each value is a single bit that one check box sets or clears. A recreated view
    // replaces the entries of the old one.
    flagEntries.clear();
    flagEntries.add(new FlagEntry(R.id.fdc_multiLine, (short) 4));
    flagEntries.add(new FlagEntry(R.id.fdc_wrap, (short) 1));
    flagEntries.add(new FlagEntry(R.id.fdc_parse, (short) 2));
    flagEntries.add(new FlagEntry(R.id.fdc_zeigeLeer, (short) 16));
    // The bits 8, 32 and 128 are not offered by any check box, so they keep whatever value the
    // definition has.
    flagEntries.add(new FlagEntry(R.id.fdc_zusatz, (short) 64));
    flagEntries.add(new FlagEntry(R.id.fdc_suche, (short) 256));
    flagEntries.add(new FlagEntry(R.id.fdc_web, (short) 512));

    TextWatcher tw = new TextWatcher() {
      @Override
      public void beforeTextChanged(
        CharSequence s, int start, int count,
        int after
      ) {

      }

      @Override
      public void onTextChanged(
        CharSequence s, int start, int before,
        int count
      ) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Skips the setText calls made by bind, and does nothing when no definition is bound.
        if (updating) {
          return;
        }
        if (definition != null) {
          definition.setLabel(s.toString());
        }
      }
    };
    labelField.addTextChangedListener(tw);

    tw = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (updating) {
          return;
        }
        if (definition != null) {
          definition.setHint(s.toString());
        }
      }
    };
    hintField.addTextChangedListener(tw);

    prioritySelector.setOnValueSelectorChangeListener(new ValueSelector.OnValueSelectorChangeListener() {
      @Override
      public void onValueChanged(
        ValueSelector sender, float value, boolean immediate,
        boolean isFinal
      ) {
        if (updating) {
          return;
        }
        // Only immediate, non-final events are written: immediate true with isFinal false updates
        // the priority, and a final event is ignored.
        if (!immediate || isFinal) {
          return;
        }
        if (definition != null) {
          // The byte cast drops the fraction, so 3.7 is stored as 3.
          definition.setPriority((byte)value);
        }
      }
    });

    // The spinner position is used directly as the usage byte, so the order of the fdc_usages
    // entries must match the usage values.
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        getActivity(), R.array.fdc_usages, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    usageSpinner.setAdapter(adapter);
    usageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> parent, View view, int position,
        long id
      ) {
        if (definition != null && !updating) {
          definition.setUsage((byte)position);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    return erg;
  }

  public void bind(FeldDefinition definition)
  {
    this.definition = definition;
    try {
      updating = true;
      // A null definition clears only the label and hint; the priority, flags and usage keep what
      // they showed before.
      if (this.definition == null) {
        labelField.setText("");
        hintField.setText("");
        return;
      }

      labelField.setText(this.definition.getLabel());
      hintField.setText(this.definition.getHint());
      prioritySelector.setValue(this.definition.getPriority());

      for (FlagEntry entry : flagEntries) {
        entry.refresh();
      }

      // The usage byte is used as the spinner index, the reverse of onItemSelected.
      usageSpinner.setSelection(this.definition.getUsage());

    } finally {
      updating = false;
    }
  }

  public void setShown(boolean shown)
  {
    // getView is null before the view is created or after it is destroyed, and then nothing
    // changes.
    View view = getView();
    if (view != null) {
      view.setVisibility(shown?View.VISIBLE:View.GONE);
    }
  }

  private class FlagEntry
  {
    CheckBox checkBox;
    short flag;

    public FlagEntry(int checkBoxId, short flag)
    {
      // Needs rootView, which is set in onCreateView before any entry is built.
      this.checkBox = rootView.findViewById(checkBoxId);
      this.flag = flag;
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton buttonView, boolean isChecked
        ) {
          if (updating) {
            return;
          }
          if (definition == null) {
            return;
          }
          if (isChecked) {
            definition.setFlag(flag);
          } else {
            definition.clearFlag(flag);
          }
        }
      });
    }

    public void refresh()
    {
      // Reads definition without a null check; bind calls this only after it returns for a null
      // definition.
      checkBox.setChecked(definition.hasFlag(flag));
    }
  }
}
