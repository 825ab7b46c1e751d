/*
 * Shows the list of known files, lets the user switch to one of them, and lets them add, rename,
 * mark or remove entries. A FileLineAdapter feeds the entries of fileList into FileLine rows. Taps
 * on a row run the FileCommands commands. The open and remove commands are taken up by the
 * FileOpener and FileRemover created in initFileHandlers. A picked file ends in finishWithFile,
 * which opens it or hands the path back to the caller, or in finishWithWidget, which assigns it to
 * a home-screen widget. onCreate sets pickForWidget, appWidgetId and openInApp from the starting
 * intent, and the handlers read them later. List edits are saved by commitChanges on pause, while
 * files marked for deletion are deleted from storage only on back press.
 */
package com.JalnoVo.Parole.Android.File;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import common.util.text.TextUtil;
import common.lib.time.SyncTimestamp;

import com.JalnoVo.Android.Tools.BackgroundTask;
import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.MenuItemHandler;
import com.JalnoVo.Android.Tools.PeriodicUpdater;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.FadingEdge;
import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyItem;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.Sync.SyncSettings;
import com.JalnoVo.Parole.Android.Widgets.BoxWidgetProvider;
import com.JalnoVo.Parole.Android.Widgets.BoxWidgetRegistry;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.storage.files.FileFilters;
import com.JalnoVo.Parole.storage.files.FileIntents;

import java.io.File;
import java.util.ArrayList;

/**
 * Filebrowser UI: Displays the known parole files and
 * allows to change between them and add new files.
 */
public class ActivityChangeFile extends ActivityFileSupport
{
  /**
   * Created in onCreate with fileList as its source, and attached to listView in each onResume.
   */
  private FileLineAdapter adapter;

  /** Lists all available parole files */
  private LazyListView listView;

  /**
   * Loaded in onCreate, reloaded in onResume and saved through commitChanges; removeBrokenFiles
   * and deletePendingFiles take entries out of it.
   */
  FileList fileList;

  /** When we are picking a file for a widget, 
   *  this is the widget-id; Zero when not picking 
   *  from widget. */
  int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

  /** True when a file is picked for a widget */
  boolean pickForWidget;

  /** When false, the picked file is returned to the caller instead of being opened. */
  boolean openInApp = true;

  /** True when sync is enabled; then the sync column is shown
   *  instead of the server icon. */
  private boolean syncEnabled;

  /**
   * Maps entries to rows. Since getViewType returns one type for all entries, any FileLine can be
   * rebound to any entry, and each rebinding goes through setFile, which redraws the row.
   */
  private class FileLineAdapter extends ItemAdapter<FileEntry, FileLine>
  {
    @Override
    protected FileEntry getItem(final FileLine e)
    {
      return e.getFile();
    }

    @Override
    protected void bindItem(final FileLine e, final FileEntry v)
    {
      e.setFile(v);
    }

    @Override
    protected FileLine createView(final FileEntry v)
    {
      return new FileLine();
    }

    @Override
    protected int getViewType(final FileEntry v)
    {
      return 0;
    }
  }

  /** A single file line. Used in the parole file list. */
  private class FileLine extends SelfScrollableContainer implements LazyItem
  {
    /**
     * Root of the inflated row layout; it carries the open-on-tap listener together with nameText.
     */
    private View lineView;
    private AutoSizeText nameText;
    private AutoSizeText dirText;
    private AutoSizeText pathText;

    /**
     * The three colours pickTextColor chooses from for the file name; textColor comes from the
     * theme or from the name's own colours.
     */
    private ColorStateList textColor;
    private ColorStateList errorColor;
    private ColorStateList missingColor;

    private FadingEdge fadingEdge;

    private ImageFitView deleteIcon;
    private ImageFitView syncIcon;
    private ImageFitView masterIcon;
    private ImageFitView relationIcon;
    private ImageFitView mailIcon;
    private ImageFitView serverIcon;
    private ImageFitView quickAttachIcon;

    private AutoSizeText errorText;

    /**
     * Created on the first positive directory key and then reused for later keys; each update
     * refills dirText through updateDirectory.
     */
    private PeriodicUpdater dirLoader;
    /**
     * Directory key of the bound entry; it is null when the entry's key is zero or negative, and
     * getDirectory then yields null, which clears dirText.
     */
    private SyncTimestamp fileKey;

    private FileEntry file;

    public FileLine()
    {
      // The row is an inner class of the activity, so it uses the activity as its context and can
      // reach its fields such as pickForWidget and listView.
      super(ActivityChangeFile.this);

      // Inflating with the row as parent but without attaching keeps the layout parameters of the
      // XML; addView then attaches it once.
      lineView = getLayoutInflater().inflate(R.layout.parole_file_line, this, false);
      addView(lineView);

      nameText = findViewById(R.id.fl_name);
      dirText = findViewById(R.id.fl_dir);
      pathText = findViewById(R.id.fl_path);
      deleteIcon = findViewById(R.id.fl_wegdamit);
      errorText = findViewById(R.id.fl_error);
      syncIcon = findViewById(R.id.fl_sync_include);
      masterIcon = findViewById(R.id.fl_isMaster);
      relationIcon = findViewById(R.id.fl_masterRelation);
      mailIcon = findViewById(R.id.fl_isMail);
      serverIcon = findViewById(R.id.fl_isOnServer);
      quickAttachIcon = findViewById(R.id.fl_isQuickAttach);
      fadingEdge = findViewById(R.id.fl_fadeDistance);

      OnClickListener onClickListener = new OnClickListener() {
        @Override public void onClick(View v)
        {
          // In widget mode without a widget id from the intent, taps are ignored; FileOpener would
          // also refuse this case.
          if (pickForWidget && appWidgetId==AppWidgetManager.INVALID_APPWIDGET_ID) return;
          // Taken up by the FileOpener built for this command in initFileHandlers, which opens the
          // file or assigns it to the widget.
          FileCommands.open.execute(FileLine.this, file);
        }
      };

      nameText.setOnClickListener(onClickListener);
      lineView.setOnClickListener(onClickListener);
      // The directory and path texts both show the info of the entry's storage instead of opening
      // the file.
      dirText.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v)
        {
          showFileInfo();
        }
      });
      pathText.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v)
        {
          showFileInfo();
        }
      });

      deleteIcon.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v)
        {
          if (file==null) return;
          // A marked entry is unmarked right here. An unmarked one goes to the remove command, so
          // this icon never deletes a file itself.
          if (file.isMarkedForDeletion()) {
            file.setMarkedForDeletion(false);
            updateDeleteState();
          }
          else {
            FileCommands.remove.execute(FileLine.this,file);
          }
        }
      });

      syncIcon.setOnCheckedChangeListener(new ImageFitView.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(ImageFitView v, boolean isChecked)
        {
          if (file==null) return;
          // Written straight into the entry; it reaches storage only when commitChanges runs on
          // pause.
          file.setSyncIncluded(isChecked);
        }
      });

      relationIcon.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v)
        {
          if (file==null) return;
          // Only a relation value of 1 can be cleared by a tap. It becomes 0, and the drawable
          // level is set to match without a full updateViews.
          if (file.getMasterRelation()!=1) return;
          file.setMasterRelation((byte)0);
          relationIcon.getDrawable().setLevel(0);
        }
      });

      OnLongClickListener lcl = new OnLongClickListener() {
        @Override public boolean onLongClick(View v)
        {
          // The row passes itself both as sender and as argument, so the list's long-click
          // handling knows which row was pressed.
          return LazyListView.itemLongClick.execute(FileLine.this, FileLine.this);
        }
      };

      findViewById(R.id.fl_scrollContent).setOnLongClickListener(lcl);
      dirText.setOnLongClickListener(lcl);

      // The theme may leave the attribute undefined; getColorStateList then returns null, and the
      // fallback below uses the name's current colours. recycle releases the TypedArray for reuse.
      TypedArray a = getContext().obtainStyledAttributes(R.styleable.ParoleFileLine);
      textColor = a.getColorStateList(R.styleable.ParoleFileLine_paroleFileLineTextColor);
      a.recycle();

      Resources res = getResources();

      if (textColor==null) {
        textColor = nameText.getTextColors();
      }

      errorColor = res.getColorStateList(R.color.parole_file_line_name_textcolor_error);
      missingColor = res.getColorStateList(R.color.parole_file_line_name_textcolor_missing);

      // Built once per row. The handlers read the field file when the menu is shown, so they
      // follow any later rebinding.
      initContextMenu();
    }

    /**
     * Redraws the row from the bound entry; it runs on setFile, when the row becomes visible, and
     * after a rename.
     */
    private void updateViews()
    {
      if (file==null) return;

      nameText.setText(getFileName());
      pathText.setText(file.getDisplayPath());

      final String error = file.getError();
      boolean hasError = error!=null;
      final String warning = file.getWarning();

      // The key must be set before updateDirectory so the directory text belongs to the new entry
      // and not to the one bound before.
      setKey(file.getDirectoryKey());
      updateDirectory();

      // Error and warning share one text view; an error hides any warning.
      if (hasError) {
        errorText.setText(error);
      }
      else if (warning!=null) {
        errorText.setText(warning);
      }

      errorText.setVisibility(hasError || warning!=null ? VISIBLE : GONE);

      // For check state 0 the delete icon and colour are set at once as if the entry were a file,
      // and 100 ms later updateDeleteState recomputes them with the real kind. For example, an
      // entry of kind 2 without an error first shows no delete icon and the normal colour, then
      // the delete icon and missingColor.
      if (file.getCheckState() == 0) {
        deleteIcon.setVisibility(hasError ? VISIBLE : GONE);
        deleteIcon.getDrawable().setLevel(file.isMarkedForDeletion() ? 1 : 0);
        nameText.setTextColor(pickTextColor(hasError, true, file.isPending()));
        lineView.postDelayed(new Runnable() {
          @Override public void run()
          {
            updateDeleteState();
            listView.refreshItems();
          }
        }, 100);
      }
      else {
        updateDeleteState();
      }

      // A master entry shows the master icon and hides the relation icon and the fading edge;
      // other entries show their relation value as the drawable level.
      if (file.isMaster()) {
        masterIcon.setVisibility(VISIBLE);
        relationIcon.getDrawable().setLevel(3);
        relationIcon.setVisibility(GONE);
        fadingEdge.setVisibility(GONE);
      }
      else {
        masterIcon.setVisibility(GONE);
        relationIcon.getDrawable().setLevel(file.getMasterRelation());
        relationIcon.setVisibility(VISIBLE);
        fadingEdge.setVisibility(VISIBLE);
      }

      mailIcon.setVisibility(file.isMail() ? VISIBLE : GONE);
      mailIcon.setChecked(file.isMailEnabled());

      // With sync on, the checkbox replaces the server icon and appears only for files on the
      // server. Without sync, the server icon appears for files on the server that are not mail.
      if (syncEnabled) {
        serverIcon.setVisibility(GONE);
        syncIcon.setVisibility(file.isOnServer() ? VISIBLE : GONE);
        syncIcon.setChecked(file.isSyncIncluded());
      }
      else {
        syncIcon.setVisibility(GONE);
        serverIcon.setVisibility(file.isOnServer() && !file.isMail() ? VISIBLE : GONE);
      }

      quickAttachIcon.setVisibility(file.isQuickAttach() ? VISIBLE : GONE);
    }

    /**
     * Keeps the offered width as an upper bound only, so the row may measure narrower. An EXACTLY
     * spec of 500 px becomes AT_MOST 500 px.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec)
    {
      int width=MeasureSpec.makeMeasureSpec(
        MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST
      );
      super.onMeasure(width, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
                                 final int oldh)
    {
      super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
      return super.onTouchEvent(event);
    }

    @Override
    public void setLazySelected(final boolean selected)
    {
      // The selected state is passed to the line and to the three texts so that their
      // state-dependent colours follow the list selection.
      super.setLazySelected(selected);
      lineView.setSelected(selected);
      nameText.setSelected(selected);
      dirText.setSelected(selected);
      pathText.setSelected(selected);
    }

    public void setFile(final FileEntry entry)
    {
      file = entry;
      updateViews();
    }

    public FileEntry getFile()
    {
      return file;
    }

    protected void showFileInfo()
    {
      if (file==null) return;
      FileCommands.showInfo.execute(FileLine.this,file.getStorage());
    }

    /**
     * Only becoming visible refreshes the row; hiding it changes nothing.
     */
    @Override
    public void onVisible(boolean become)
    {
      if (become) {
        updateViews();
      }
    }

    private String getFileName()
    {
      return file.getName();
    }

    private String getDirectory()
    {
      // Null when there is no key or no loader yet, and setText shows that as an empty text.
      return fileKey != null && dirLoader != null ? dirLoader.getText(fileKey) : null;
    }

    /** Updates the look of the file-name when file is to be deleted */
    private void updateDeleteState()
    {
      if (file==null) return;
      // The delete icon shows for entries with an error, for entries of kind 2, and for marked
      // entries. Its drawable level is 1 while the entry is marked and 0 otherwise.
      boolean isFile = file.getKind() != 2;
      boolean hasError = file.getError() != null;
      boolean isPending = file.isPending();
      boolean displayDelete = hasError || !isFile || file.isMarkedForDeletion();

      deleteIcon.getDrawable().setLevel(file.isMarkedForDeletion() ? 1 : 0);
      deleteIcon.setVisibility(displayDelete ? VISIBLE : GONE);
      nameText.setTextColor(pickTextColor(hasError, isFile, isPending));
      // Showing or hiding the icon changes how wide the texts can be, so layout is requested
      // again.
      requestLayout();
      deleteIcon.invalidate();
    }

    /**
     * The first matching rule wins: error, then not a file, then pending, then normal. A pending
     * file with an error gets errorColor.
     */
    private ColorStateList pickTextColor(boolean hasError, boolean isFile, boolean isPending)
    {
      if (hasError) {
        return errorColor;
      }
      if (!isFile) {
        return missingColor;
      }
      if (isPending) {
        return missingColor;
      }
      return textColor;
    }

    /** Set the key of the file for which the directory should be displayed. */
    private void setKey(long id)
    {
      // Keys of zero or below clear the key. The same key as before returns early, so the
      // timestamp object and the loader stay as they are.
      if (id<=0) {
        fileKey = null;
        return;
      }
      if (fileKey!=null && fileKey.getValue() == id) {
        return;
      }
      fileKey = SyncTimestamp.of(id);
      if (dirLoader==null) {
        dirLoader = new PeriodicUpdater(lineView, 25)
        {
          @Override protected void onUpdate()
          {
            updateDirectory();
          }
        };
      }
    }

    private void updateDirectory()
    {
      dirText.setText(getDirectory());
    }

    private void initContextMenu()
    {
      ContextMenuBuilder fileMenu = new ContextMenuBuilder(
        nameText, R.menu.parole_file_line
      );

      // Registered with the activity's uiManager, which shows the menu for nameText.
      ActivityChangeFile.this.uiManager.register(fileMenu);

      //Visibility: Hide file

      fileMenu.addHandler(R.id.menuItemFile_remove, new MenuItemHandler()
      {
        @Override public boolean isAvailable(final MenuItem item)
        {
          // Removing is allowed for editable entries other than the currently open path and other
          // than the master.
          return file!=null && file.editable &&
                 !TextUtil.equal(ParoleApp.instance.currentPath, file.getPath()) &&
                 !file.isMaster();
        }

        @Override public boolean onSelected(final MenuItem item)
        {
          return FileCommands.remove.execute(FileLine.this, file);
        }
      });

      //Action: delete file

      fileMenu.addHandler(R.id.menuItemFile_delete, new MenuItemHandler()
      {
        {
          // Set in an instance initializer because an anonymous handler has no constructor of its
          // own.
          hideUnavailable = true;
        }

        @Override public boolean isAvailable(final MenuItem item)
        {
          // Deleting needs an editable, unmarked entry that is neither the open path nor the
          // master, with a check state of 0 or 3.
          if (file==null || !file.editable) {
            return false;
          }

          if (TextUtil.equal(ParoleApp.instance.currentPath, file.getPath())) {
            return false;
          }

          final byte type = file.getCheckState();

          if (file.isMarkedForDeletion()) return false;
          if (file.isMaster()) return false;

          return type == 0 ||
                 type == 3;
        }

        @Override public boolean onSelected(final MenuItem item)
        {
          if (file==null) return false;
          // This only marks the entry; the file is deleted from storage in deletePendingFiles when
          // the user presses back.
          file.setMarkedForDeletion(true);
          updateDeleteState();
          return true;
        }
      });

      fileMenu.addHandler(R.id.menuItemFile_undoDelete, new MenuItemHandler()
      {
        {
          hideUnavailable = true;
        }

        @Override public boolean isAvailable(final MenuItem item)
        {
          // Offered only while the entry is marked, mirroring the tap on the delete icon.
          return file!=null && file.isMarkedForDeletion();
        }

        @Override public boolean onSelected(final MenuItem item)
        {
          if (file==null) return false;
          file.setMarkedForDeletion(false);
          updateDeleteState();
          return true;
        }
      });

      //Action: rename file

      fileMenu.addHandler(R.id.menuItemFile_rename, new MenuItemHandler()
      {
        {
          hideUnavailable = true;
        }

        // Same rules as deleting, except that the open file and the master may also be renamed.
        @Override public boolean isAvailable(final MenuItem item)
        {
          if (file==null || !file.editable) {
            return false;
          }
          if (file.isMarkedForDeletion()) return false;
          final byte type = file.getCheckState();
          return type == 0 ||
                 type == 3;
        }

        @Override public boolean onSelected(final MenuItem item)
        {
          if (file==null) return false;
          // The dialog is an inner class of the activity and needs the outer instance to be
          // created; onDone redraws the row so the new name shows.
          return new BackgroundTask<ActivityFileSupport.RenameDialog>(ActivityChangeFile.this.uiManager) {
            @Override public void onDone(ActivityFileSupport.RenameDialog result)
            {
              updateViews();
            }

            @Override public ActivityFileSupport.RenameDialog create()
            {
              return ActivityChangeFile.this.new RenameDialog(file);
            }
          }.show();
        }
      });
    }
  }

  private void initMenu()
  {
    super.setOptionsMenu(R.menu.activity_change_file);
    new ParoleActivity.Refresher().run();

    //Action: search for files

    uiManager.addMenuHandler(R.id.menuItem_search, new MenuItemHandler()
    {
      @Override public boolean onSelected(final MenuItem item)
      {
        // Multi-select search rooted at "/" that starts in the directory of the selected entry's
        // storage, or the default storage; its result arrives under 1211 in onActivityResult.
        ActivityFileSelect.Args searchFilesData = new ActivityFileSelect.Args();
        searchFilesData.directory.set(getFileInfo().path);
        searchFilesData.root.set("/");
        searchFilesData.mode.set(1);
        searchFilesData.allowCreate.set(false);
        searchFilesData.multiSelect.set(true);
        startRequest(1211, searchFilesData);
        return true;
      }
    });

    //Action: Add file

    uiManager.addMenuHandler(R.id.menuItem_add, new MenuItemHandler()
    {
      @Override public boolean onSelected(final MenuItem item)
      {
        // Add and token requests start without arguments and share one branch in onActivityResult.
        startRequest(1218, null);
        return true;
      }
    });

    //Action: Use security-token

    uiManager.addMenuHandler(R.id.menuItem_useToken, new MenuItemHandler()
    {
      @Override public boolean onSelected(final MenuItem item)
      {
        startRequest(1217, null);
        return true;
      }
    });

    //Action: Delete all files

    final boolean deleteAllFilesEnabled = ParoleActivity.features.allowsFileCleanup();

    // The feature flag is read once when the menu is built, and both the delete-all and clean-up
    // items use that same value.
    uiManager.addMenuHandler(R.id.menuItem_deleteAll, new MenuItemHandler()
    {
      {
        hideUnavailable = true;
      }

      @Override public boolean isAvailable(final MenuItem item)
      {
        return deleteAllFilesEnabled;
      }

      @Override public boolean onSelected(final MenuItem item)
      {
        deleteAllFiles();
        return true;
      }
    });

    //Action: Remove broken files

    uiManager.addMenuHandler(R.id.menuItem_filesClean, new MenuItemHandler()
    {
      {
        hideUnavailable = true;
      }

      @Override public boolean isAvailable(final MenuItem item)
      {
        return deleteAllFilesEnabled;
      }

      @Override public boolean onSelected(final MenuItem item)
      {
        removeBrokenFiles();
        return true;
      }
    });

    //Action: Scan QR code

    uiManager.addMenuHandler(R.id.menuItem_useQR, new MenuItemHandler()
    {
      {
        hideUnavailable = true;
      }

      @Override public boolean isAvailable(final MenuItem item)
      {
        return ParoleActivity.features.allowsQrScan();
      }

      @Override public boolean onSelected(final MenuItem item)
      {
        open(ActivityChangeFile.this, ActivityScanQR.class, null);
        return true;
      }
    });
  }

  private void initFileHandlers()
  {
    // The handlers are not kept in fields. Each is bound to its command and gets this activity
    // both as owner and as dialog activity.
    new FileOpener(this, FileCommands.open, this);
    new FileRemover(this, FileCommands.remove, this);
  }

  /** Removes list entries that are no parole files or have an error. */
  private void removeBrokenFiles()
  {
    // Entries are collected first and removed after the loop instead of during the iteration. Only
    // list entries go; files on disk stay.
    ArrayList<FileEntry> deletions = new ArrayList<FileEntry>();

    for (FileEntry fileEntry : fileList) {
      if (fileEntry.getKind() != 3) {
        deletions.add(fileEntry);
      }
      else if (fileEntry.getError() != null) {
        deletions.add(fileEntry);
      }
    }

    if (deletions.size() < 1) return;
    fileList.removeAll(deletions);
  }

  private void deleteAllFiles ()
  {
    // Deletes the matching files in the default storage directory. listFiles returns null when the
    // directory cannot be read, and the method then does nothing.
    File[] files = FileStorage.getDefault()
      .getDirectory().listFiles(FileFilters.paroleFiles);

    if (files == null || files.length < 1) return;

    for (File file : files) {
      file.delete();
    }

    // Each entry is reset, and removeBrokenFiles then drops those that are not of kind 3 or carry
    // an error.
    for (FileEntry fileEntry : fileList) {
      fileEntry.reset();
    }

    removeBrokenFiles();
  }

  /**
   * Only marked entries whose file was deleted leave the list; when deletion fails the entry stays
   * and remains marked.
   */
  private void deletePendingFiles()
  {
    if (fileList == null) return;

    ArrayList<FileEntry> deletions = new ArrayList<FileEntry>();

    for (FileEntry fileEntry : fileList) {
      if (!fileEntry.isMarkedForDeletion()) continue;
      File actFile = new File(fileEntry.getPath());
      if (!actFile.delete()) continue;
      deletions.add(fileEntry);
    }

    if (deletions.size() < 1) return;

    // The count selects the plural form and fills it in. With three marked entries of which one
    // fails to delete, two are removed and the message reports 2.
    Toast.makeText(
      this,
      getResources().getQuantityString(
        R.plurals.acf_deletedMask,
        deletions.size(),
        deletions.size()
      ),
      Toast.LENGTH_LONG
    ).show();

    fileList.removeAll(deletions);
  }

  /**
   * Falls back to the default storage when nothing is selected.
   */
  private FileStorage getFileInfo()
  {
    FileEntry selected = fileList.getSelected();
    return selected!=null ? selected.getStorage() : FileStorage.getDefault();
  }

  @Override
  protected boolean isInteractive() { return false; }

  /**
   * The list can be shown without an open file and without a login.
   */
  @Override
  protected boolean requiresOpenFile() { return false; }

  @Override
  protected boolean requiresLogin() { return false; }

  /** Asks for permission if needed and continues in {@link #requestStoragePermission()}. */
  private void checkStoragePermission()
  {
    final ParoleApp paroleApp = ParoleApp.instance;
    // Does nothing unless the app reports that it needs the permission, and it records the request
    // before asking.
    if (!paroleApp.needsStoragePermission) return;

    paroleApp.storagePermissionRequested = true;

    int permissionCheck =
      ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    // When a rationale is due, a dialog is shown first; OK goes on to the request and Cancel drops
    // it. In every other case the request is made at once.
    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      requestStoragePermission();
    }
    else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      new BackgroundTask<Dialog>(uiManager) {
        @Override public Dialog create()
        {
          return newBuilder()
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which)
              {
                requestStoragePermission();
              }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .setMessage(R.string.per_file)
            .setTitle(R.string.per_fileTitle)
            .create();
        }

        @Override public void onDone(Dialog result)
        {
        }
      }.show();
    }
    else {
      requestStoragePermission();
    }
  }

  /** Asks for permission. 
   *  The permission status 
   *  must be evaluated in
   *  {@link #onRequestPermissionsResult(int, String[], int[])}. */
  private void requestStoragePermission ()
  {
    // The outcome arrives in onRequestPermissionsResult.
    ActivityCompat.requestPermissions(this, new String[]{
      Manifest.permission.WRITE_EXTERNAL_STORAGE
    }, 9832);
  }

  /** Closes the activity once the permission was granted. */
  @Override
  public void onRequestPermissionsResult(
    int requestCode,
    String[] permissions,
    int[] grantResults
  )
  {
    // An empty result, as for an interrupted request, is ignored. Only the first entry is checked,
    // since one permission was requested.
    if (grantResults == null || grantResults.length < 1) return;
    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must be set before findViewById, and the list and storage are set up before the
    // handlers and menu that use them.
    setContentView(R.layout.activity_change_file);
    fileList = FileList.load(this);
    FileStorage.init(this);

    initFileHandlers();

    initMenu();

    // Loaded here; onResume reads the sync mode from it.
    SyncSettings.current.load(this);
    SyncSettings.current.update();
    final Intent intent = getIntent();

    // Check started open file

    final FileIntents.ChangeFileArgs args = new FileIntents.ChangeFileArgs();
    args.readIntent(intent);

    // With valid arguments the given path is selected, and added if requested. commitOnly saves
    // the list and closes without showing it.
    if (args.valid) {
      // Select the given file

      final String selectFile = args.path.get();
      final String reason = args.reason.get();

      fileList.select(selectFile, reason, args.addIfMissing.get());
      pickForWidget = args.pickForWidget.get();
      openInApp = args.openInApp.get();

      if (args.commitOnly.get()) {
        commitChanges();
        finish();
        return;
      }
    }

    // The widget-configure action switches to widget mode. Without extras, appWidgetId stays
    // invalid and taps on rows are ignored.
    if (TextUtil.equal(intent.getAction(), AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
      pickForWidget = true;
      Bundle extras = intent.getExtras ();
      if (extras != null) {
        appWidgetId = extras.getInt(
          AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID
        );
      }
    }

    // An existing path of kind 3 is opened directly and the activity closes. Otherwise, or when it
    // was not opened, the list is shown as usual.
    if (TextUtil.equal(intent.getAction(), "com.JalnoVo.Parole.Action.SelectFile")) {
      Log.i("parole", "Selected file");
      String openFile = intent.getStringExtra("ExtraFilePath");
      if (openFile != null) {
        Log.i("parole", "open path " + openFile);
        FileEntry file = new FileEntry(false, openFile);
        // A path that does not exist or is of another kind falls through to the list. When
        // finishWithFile does not finish because opening failed, the list is shown as well.
        if (file.exists() &&
            file.getKind() == 3
        ) {
          finishWithFile(openFile, null);
          if (isFinishing()) return;
        }
      }
    }

    listView = findViewById(R.id.tpr_list);
    // The saved item size is restored; the resizer keeps it between 20 and 200 and writes changes
    // back to the settings.
    listView.setItemSize(AppSettings.SettingsStore.itemSize.get());

    listView.setUnitResizer(new UnitResizer(
      this, listView, 20, 200, true
    ));

    adapter = new FileLineAdapter();
    // The adapter gets its source here but is attached to the list in onResume.
    adapter.setSource(fileList);

    new DialogActivity.Header()
      .setIcon(R.drawable.btn_switchfile);
  }

  @Override protected void onPause()
  {
    super.onPause();
    // Saving on every pause keeps sync flags, relations and deletion marks even when the activity
    // is left without back.
    commitChanges();
  }

  private void commitChanges()
  {
    // Pending changes are applied before the list is saved.
    fileList.applyChanges();
    fileList.save();
  }

  @Override protected void onResume()
  {
    super.onResume();
    // onCreate may already have finished the activity, as in the commitOnly path, where listView
    // is never assigned.
    if (isFinishing()) return;
    // Read on each resume so that a sync mode changed elsewhere shows up in the rows and in the
    // padding.
    syncEnabled = SyncSettings.current.mode.get()==1;
    // The adapter is attached before the reload, so the refresh rebuilds rows from the reloaded
    // entries; a delayed redraw follows after 100 ms.
    listView.setItems(adapter);
    fileList.reload();
    listView.refreshItems();
    listView.postInvalidateDelayed(100);

    updateScrollPadding();

    if (ParoleApp.instance.needsStoragePermission) {
      checkStoragePermission();
    }
  }

  @Override public void onBackPressed()
  {
    // Marked files are deleted only on this path; other ways of leaving keep the marks as saved
    // state.
    deletePendingFiles();
    super.onBackPressed();
  }

  @Override protected void onActivityResult(int requestCode,
                                            int resultCode,
                                            Intent data)
  {
    // Coming back from a picker (change file).
    // When the user picked a file, open it.

    switch (requestCode) {

      case 1211:

        if (resultCode == RESULT_OK) {
          final ActivityFileSelect.Result searchResult = new ActivityFileSelect.Result();
          searchResult.readResult(data);

          if (searchResult.valid) {
            final String[] paths = searchResult.paths.get();

            if (paths!=null && paths.length>=1) {
              // Every picked path is added to the list, and the first one is then opened or
              // returned.
              for (int i = 0; i < paths.length; i++) {
                fileList.add(true, paths[i]);
              }
              finishWithFile(paths[0],null);
            }
          }
        }

        break;

      case 1217:
      case 1218:

        // Result codes RESULT_OK and 2 are accepted; any other code falls through to the
        // superclass.
        if (resultCode != RESULT_OK &&
            resultCode != 2
        ) {
          break;
        }

        final FileIntents.FileResult filePickerResult = new FileIntents.FileResult();
        filePickerResult.readResult(data);

        String filepath = filePickerResult.path.get();
        // Returning here, and after finishWithFile, skips the superclass handling for these
        // request codes.
        if (filepath==null) return;

        finishWithFile(filepath,filePickerResult.password.get());
        return;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /** Runs when the user selected a file to open. */
  void finishWithFile(String path, String password)
  {
    // In return mode the path and password go back to the caller under result code 3 without
    // opening anything.
    if (!openInApp) {
      final FileIntents.FileResult resultData = new FileIntents.FileResult();
      resultData.path.set(path);
      resultData.password.set(password);

      Intent data = new Intent();
      resultData.writeTo(data);
      setResult(3, data);
    }
    else {
      // A file that is already open with the main activity present needs no reopening, so the
      // activity just finishes.
      if (!TextUtil.equal(path, ParoleApp.instance.currentPath) ||
          ParoleActivity.instance==null
      ) {
        // A file not opened (yet: its password is asked) keeps the list.
        if (!openFile(path,password)) return;
      }
    }
    finish();
  }

  void finishWithWidget(FileEntry file)
  {
    Context context = getAppContext();

    BoxWidgetRegistry widgetRegistry =
      BoxWidgetRegistry.getInstance(context);

    // The widget's file is stored and saved before the widget view is redrawn, so the redraw reads
    // the new assignment.
    widgetRegistry.setFileForWidget(appWidgetId, file);
    BoxWidgetRegistry.saveInstance();

    BoxWidgetProvider.updateWidgetView(
      context,
      AppWidgetManager.getInstance (context),
      appWidgetId
    );

    Intent resultValue = new Intent();

    resultValue.putExtra(
      AppWidgetManager.EXTRA_APPWIDGET_ID,
      appWidgetId
    );

    // A widget configuration activity has to return RESULT_OK with the widget id for the widget to
    // be kept.
    setResult(RESULT_OK, resultValue);
    finish();
  }

  final void updateScrollPadding()
  {
    // With sync on, the right scroll padding is 0.7 of the scaled item size, so a scaled size of
    // 100 gives 70; without sync it is 0. It runs on resume and whenever the item size changes.
    float padding = syncEnabled ? listView.getScaleItemSize() * 0.7f : 0;
    listView.setScrollPadding(new RectF(0, 0, padding, 0));
  }
}
