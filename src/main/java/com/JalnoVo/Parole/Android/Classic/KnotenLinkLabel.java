/*
 * A name label that can act as a link and has a remove button. The constructors only set the
 * defaults, linking off and removing on; onFinishInflate looks up kll_remove and kll_name, so
 * those children must be in the layout. Clicks go to the RemoveListener or LinkListener only while
 * canRemove or canLink allow it. setCanLink underlines the name and uses the link color, and it
 * restores the color captured after inflation when linking is turned off.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JalnoVo.Parole.Free.R;

/**
 * Label showing a name that can be clicked as a link, with an optional remove button.
 */
public class KnotenLinkLabel extends RelativeLayout
{
  private boolean canLink, canRemove;
  private ColorStateList plainColor;
  private LinkListener linkListener;
  private View removeButton;
  private RemoveListener removeListener;
  private TextView nameView;

  public KnotenLinkLabel(Context context)
  {
    super(context);
    commonSetup();
  }

  public KnotenLinkLabel(Context context, AttributeSet set)
  {
    super(context, set);
    commonSetup();
  }

  public KnotenLinkLabel(Context context, AttributeSet set, int style)
  {
    super(context, set, style);
    commonSetup();
  }

  private void commonSetup()
  {
    // Only the fields are set here; the child views are not yet inflated, so nothing visual
    // changes.
    canLink = false;
    canRemove = true;
  }

  public LinkListener getLinkListener()
  {
    return this.linkListener;
  }

  public RemoveListener getRemoveListener()
  {
    return this.removeListener;
  }

  public String getText()
  {
    return nameView.getText().toString();
  }

  /**
   * sobald inflated...
   */
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();

    removeButton = findViewById(R.id.kll_remove);
    nameView = findViewById(R.id.kll_name);

    // In the layout editor, no listeners are attached and plainColor stays null.
    if (isInEditMode()) {
      return;
    }

    removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        if (canRemove && removeListener != null) {
          removeListener.onRemove();
        }
      }

    });

    nameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        if (canLink && linkListener != null) {
          linkListener.onLink();
        }
      }

    });

    // Captured after inflation so that setCanLink(false) can restore the original colors; it stays
    // null in edit mode.
    plainColor = nameView.getTextColors();
  }

  public void setCanLink(boolean canLink)
  {
    // An unchanged value returns early, so text and color are not reapplied.
    if (this.canLink == canLink) {
      return;
    }
    this.canLink = canLink;

    // toString drops any earlier span, so turning linking off removes the underline; for "Box" the
    // span covers 0 to 3.
    CharSequence text = nameView.getText().toString();
    if (this.canLink) {
      // underline the text while linking is allowed
      SpannableString span = new SpannableString(text);
      span.setSpan(new UnderlineSpan(), 0, text.length(), 0);
      text = span;
    }
    nameView.setText(text);
    // determine color
    ColorStateList color;
    if (this.canLink) {
      color = getResources().getColorStateList(R.color.textColorLink);
    } else {
      color = plainColor;
    }
    nameView.setTextColor(color);
  }

  public void setCanRemove(boolean canRemove)
  {
    if (this.canRemove == canRemove) {
      return;
    }
    this.canRemove = canRemove;
    // invisible to keep the rest alignment
    removeButton.setVisibility(this.canRemove ? View.VISIBLE: View.INVISIBLE);
  }

  public void setLinkListener(LinkListener listener)
  {
    this.linkListener = listener;
  }

  public void setRemoveListener(RemoveListener removeListener)
  {
    this.removeListener = removeListener;
  }

  public void setText(String toSet)
  {
    // Text set here is plain; only setCanLink adds the underline.
    nameView.setText(toSet);
  }

  public interface RemoveListener
  {
    public void onRemove();
  }

  public interface LinkListener
  {
    public void onLink();
  }
}
