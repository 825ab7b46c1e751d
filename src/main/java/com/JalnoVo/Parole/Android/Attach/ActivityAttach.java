/*
 * Shows the attachments of the knoten passed as parameter, and closes at once when there is none.
 * The add button opens the system's file chooser. A chosen file's URI is stored on the knoten, the
 * list is rebuilt, and the result is set to OK so the caller can see that attachments changed.
 */
package com.JalnoVo.Parole.Android.Attach;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;

/**
 * Lists the attachments of a knoten; the add button lets the user choose a file, which becomes a
 * new attachment.
 */
public class ActivityAttach extends ParoleActivity
{
  /**
   * Request code that tells the chooser's result apart from others in onActivityResult.
   */
  private static final int CHOOSE_FILE = 1;
  private Knoten knoten;
  private LinearLayout list;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    knoten = (Knoten) getParameter(Knoten.class);
    if (knoten == null) {
      finish();
      return;
    }
    setContentView(R.layout.activity_attach);
    setTitle(knoten.getName());
    list = findViewById(R.id.aa_list);
    findViewById(R.id.aa_add).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        // Any MIME type, limited to content that can be opened as a stream.
        Intent choose = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(choose, CHOOSE_FILE);
      }
    });
    showAttachments();
  }

  private void showAttachments()
  {
    // Rebuilt from scratch each time, so rows are never duplicated after an add.
    list.removeAllViews();
    for (String attachment : knoten.getAttachments()) {
      TextView name = new TextView(this);
      // Only the last path segment of the stored URI string is shown as the name.
      name.setText(Uri.parse(attachment).getLastPathSegment());
      list.addView(name);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Results for other request codes go to the base class unchanged.
    if (requestCode != CHOOSE_FILE) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }
    if (resultCode == RESULT_OK && data != null && data.getData() != null) {
      // The URI is stored as text; a cancelled or empty pick changes nothing.
      knoten.addAttachment(data.getData().toString());
      showAttachments();
      setResult(RESULT_OK);
    }
  }
}
