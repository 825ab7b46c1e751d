/*
 * Shows and manages the outgoing copies of the mail folder chosen with setTarget, as a lazily
 * bound list with one MailRowView per SentMail. setTarget resolves the target into the mailbox
 * field, switches the visible views and calls reloadItems, which refills the shared ItemList that
 * SendListAdapter feeds to the list. Single, repeated and bulk sending run in ProgressTask
 * background jobs that hold the mailbox they started with and call reloadItems once anything was
 * sent. Rows read the fragment's layout state (lineLength, isDateLang, isWideFlags), and any
 * change to it is pushed to every row through items.notifyChanged. Views are only present after
 * onCreateView, so setTarget, setEditMode and the send methods depend on it having run.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.base.android.tasks.ProgressTask;
import common.util.collections.ItemList;
import core.base.data.ReplikIterable;
import common.base.events.Callback;
import common.lib.text.StringUtil;
import base.tools.threads.ThreadState;

import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.MenuHelper;
import com.JalnoVo.Android.Tools.MenuItemHandler;
import com.JalnoVo.Android.Tools.PeriodicUpdater;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.BarButton;
import com.JalnoVo.Android.Widget.ImageFitView;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyItem;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.Classic.ClassicFolderAction;
import com.JalnoVo.Parole.Android.MailLinks;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Setup.SetupConfig;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailAccount;
import com.JalnoVo.Parole.MailFolder;
import com.JalnoVo.Parole.MailItem;
import com.JalnoVo.Parole.ParoleSession;
import com.JalnoVo.Parole.SentMail;

public class MailControl extends Fragment {
    /**
     * Indexed by FlagToggle: 0 and 1 for a clear bit, 2 and 3 for a set bit, even indices for
     * editable mails and odd ones for fixed mails.
     */
    private static final int privateFlagImages[] = {
            R.drawable.img_mail_private_no_change,
            R.drawable.img_mail_private_no_fix,
            R.drawable.img_mail_private_yes_change,
            R.drawable.img_mail_private_yes_fix
    };
    /**
     * Indexed the same way as privateFlagImages, so here the yes images sit at indices 0 and 1
     * (bit clear) and the no images at 2 and 3 (bit set).
     */
    private static final int forwardFlagImages[] = {
            R.drawable.img_mail_forward_yes_change,
            R.drawable.img_mail_forward_yes_fix,
            R.drawable.img_mail_forward_no_change,
            R.drawable.img_mail_forward_no_fix
    };
    private static final int feedbackFlagImages[] = {
            R.drawable.img_mail_feedback_yes_change,
            R.drawable.img_mail_feedback_yes_fix,
            R.drawable.img_mail_feedback_no_change,
            R.drawable.img_mail_feedback_no_fix
    };
    /**
     * Package-visible together with listView because ScrollPaddingResizer reads both fields.
     */
    LazyListView.UnitResizer resizer;
    LazyListView listView;
    /**
     * When set, it is run at the start of every updateSendButton call, before the edit-mode check.
     */
    Callback sendTask;
    /**
     * Shared source of the list adapter: it is cleared and refilled by reloadItems, and
     * notifyChanged on it makes every row rebind.
     */
    private ItemList<SentMail> items = new ItemList<SentMail>();
    private Knoten target;
    private MailFolder mailbox;
    /**
     * Starts true; it decides whether the button bar and right arrow are shown and what a click on
     * the empty view does.
     */
    private boolean editMode = true;
    private View rootView, emptyView;
    private ViewGroup buttonBar;
    private TextView refText, noMailText;
    private View refGroup, moveRefButton;
    private ImageView rightArrow;
    private MailRowBinder rowBinder;
    private BarButton sendAllButton;

    /**
     * Zeigt an, ob das aktuelle Ziel ein Postfach ist.
     */
    private Checkable checkable;

    private MenuHelper menuHelper;
    /**
     * Length passed to each row's PeriodicUpdater: 25 with the long date layout, otherwise 16 or
     * 9, as set by updateLayoutMode.
     */
    private int lineLength = 25;
    /**
     * isWideFlags can only be true when isDateLang is also true.
     */
    private boolean isDateLang, isWideFlags;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change in lineLength makes the rows rebind; for example, a new configuration that
        // keeps 25 leaves the list as it is.
        int oldLineLength = lineLength;
        updateLayoutMode();
        if (oldLineLength != lineLength) items.notifyChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        menuHelper = MenuHelper.get(getActivity());

        rootView = inflater.inflate(R.layout.mail_control, container, false);
        rowBinder = new MailRowBinder(getActivity());
        listView = rootView.findViewById(R.id.mc_versandList);

        // Scroll padding can be dragged between 10 and 90, and the starting value comes from the
        // stored setting.
        resizer = new ScrollPaddingResizer(this, listView, 10, 90, true);
        resizer.setValue(AppSettings.SettingsStore.mailListPadding.get());
        listView.setUnitResizer(resizer);

        emptyView = rootView.findViewById(R.id.mc_leer);
        // With no mailbox the click does nothing; outside edit mode it opens the receivers screen,
        // and in edit mode it opens the folder action and reloads the list when that is done.
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mailbox == null) return;
                if (!editMode) {
                    ParoleActivity.open(getActivity(), ActivityReceivers.class, mailbox);
                } else {
                    new ClassicFolderAction(mailbox, rootView) {
                        @Override
                        protected void onDone() {
                            reloadItems();
                        }
                    }.show();
                }
            }
        });

        // Must run before rows are created, because each row reads lineLength, isDateLang and
        // isWideFlags when it is bound.
        updateLayoutMode();

        SendListAdapter adapter = new SendListAdapter();

        listView.setItems(adapter);
        adapter.setSource(items);

        sendAllButton = rootView.findViewById(R.id.mc_sendAll);
        sendAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAll();
            }
        });

        // Reloads only when the mailbox reports new receivers; otherwise the user just sees a
        // short toast.
        rootView.findViewById(R.id.mc_btnAddReceivers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNewReceivers()) {
                    reloadItems();
                } else {
                    Toast.makeText(getActivity(), R.string.mc_msgNoNewReceivers, Toast.LENGTH_SHORT).show();
                }
            }
        });
        rootView.findViewById(R.id.mc_btnSelectReceivers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mailbox == null) return;
                ParoleActivity.open(getActivity(), ActivityReceivers.class, mailbox);
            }
        });

        buttonBar = rootView.findViewById(R.id.mc_buttons);

        refText = rootView.findViewById(R.id.mc_bezug);
        refText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mailbox == null) return;
                MailFolder ref = mailbox.getReference();
                if (ref == null) return;
                MailLinks.Navigator.open(rootView, ref);
            }
        });
        refGroup = rootView.findViewById(R.id.mc_bezugGroup);
        moveRefButton = rootView.findViewById(R.id.mc_btnBezugMove);
        // Moves the target into its reference folder, then calls setTarget with the same object,
        // which takes the same-target branch: it refreshes the reference group and reloads the
        // list.
        moveRefButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mailbox == null) return;
                MailFolder ref = mailbox.getReference();
                if (ref == null) return;
                target.moveTo(ref);
                setTarget(target);
            }
        });
        rightArrow = rootView.findViewById(R.id.mc_btnRechts);
        // Three cases: with a mailbox it opens the folder action; without one it opens the
        // reference folder when online, or the compose flow when offline.
        rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mailbox != null) {
                    new ClassicFolderAction(mailbox, rootView) {
                        @Override
                        protected void onDone() {
                            reloadItems();
                        }
                    }.show();
                } else if (isConnected()) {
                    openReference();
                } else {
                    openIfDisconnected();
                }
            }
        });

        noMailText = rootView.findViewById(R.id.mc_msgNoMail);
        noMailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isConnected()) {
                    openReference();
                } else {
                    openIfDisconnected();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setTarget(null);
    }

    private boolean hasNewReceivers() {
        return mailbox != null && mailbox.hasNewReceivers();
    }

    /**
     * If the session went offline, it falls back to the compose flow; an account target gets its
     * folder from MailFolder.forNode, any other target from findMailFolder, and nothing opens when
     * neither yields a folder.
     */
    private void openReference() {
        if (target == null) return;
        ParoleSession s = target.getSession();
        if (s == null) return;
        if (!s.connection.isOnline()) {
            openCompose();
            return;
        }
        MailFolder ref;
        if (target instanceof MailAccount) {
            ref = MailFolder.forNode(target, true);
        } else {
            ref = target.findMailFolder();
        }
        if (ref == null) return;
        MailLinks.Navigator.open(rootView, ref);
    }

    /**
     * Does nothing unless a target with a session exists and that session is offline.
     */
    private void openIfDisconnected() {
        if (target == null) return;
        ParoleSession s = target.getSession();
        if (s == null) return;
        if (s.connection.isOnline()) return;
        openCompose();
    }

    private boolean isConnected() {
        ParoleSession s = target == null ? null : target.getSession();
        return s != null && s.connection.isOnline();
    }

    /**
     * Only acts while setup is not running, the session is offline and the host is a
     * ParoleActivity; a session without an account starts a freshly reset launcher, and one with
     * an account resumes the launcher.
     */
    private void openCompose() {
        if (!SetupConfig.current.running) {
            ParoleSession s = target == null ? null : target.getSession();
            if (s == null) return;
            if (s.connection.isOnline()) return;
            ParoleActivity act = ParoleActivity.from(getActivity());
            if (act == null) return;
            if (!s.hasAccount()) {
                ParoleActivity.ComposeLauncher tool = act.new ComposeLauncher();
                tool.reset();
                tool.start();
            } else {
                ParoleActivity.ComposeLauncher tool = act.new ComposeLauncher();
                tool.resume();
            }
        }
    }

    /**
     * A standalone mailbox hides the whole reference group; otherwise the text names the reference
     * folder and the move button appears, or, without a reference, the text depends on whether a
     * reference id is still stored and the move button is hidden.
     */
    private void updateReference() {
        if (mailbox == null) return;
        if (mailbox.isStandalone()) {
            refGroup.setVisibility(View.GONE);
        } else {
            refGroup.setVisibility(View.VISIBLE);
            if (mailbox.getReference() != null) {
                refText.setText(getString(R.string.mc_bezug, mailbox.getReference().getName()));
                moveRefButton.setVisibility(View.VISIBLE);
            } else {
                if (!StringUtil.isNullOrEmpty(mailbox.getReferenceId())) {
                    refText.setText(R.string.mc_bezugWeg);
                } else {
                    refText.setText(R.string.mc_bezugOhne);
                }
                moveRefButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In edit mode the send-all button is shown only while the mailbox has unsent mails; outside
     * edit mode its visibility is left as it is.
     */
    private void updateSendButton() {
        if (sendTask != null) sendTask.run();
        if (!editMode) return;
        if (mailbox != null) {
            sendAllButton.setVisibility(
                    mailbox.hasUnsent() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Example: with the long date resource false and longStatusTime set, isWideFlags is false and
     * lineLength becomes 16; with the setting cleared it becomes 9.
     */
    private void updateLayoutMode() {
        isDateLang = getResources().getBoolean(R.bool.vz_datumLang);
        isWideFlags = isDateLang && getResources().getBoolean(R.bool.vz_flagsBreit);
        if (isDateLang) {
            lineLength = 25;
        } else if (AppSettings.SettingsStore.longStatusTime.get()) {
            lineLength = 16;
        } else {
            lineLength = 9;
        }
    }

    /**
     * The empty view appears only for a mailbox with no sent mails; a null mailbox hides it and
     * leaves the list empty, and updateSendButton is then not reached.
     */
    public void reloadItems() {
        items.clear();
        emptyView.setVisibility(mailbox != null && mailbox.getSentMails().length == 0 ? View.VISIBLE : View.GONE);
        if (mailbox == null) return;
        SentMail[] mails = mailbox.getSentMails();
        for (int i = 0; i < mails.length; i++) {
            items.add(mails[i]);
        }
        updateSendButton();
    }

    /**
     * Returns without a task when there is no mailbox, nothing unsent, or the host is not a
     * ParoleActivity.
     */
    public void sendAll() {
        if (mailbox == null) return;
        if (!mailbox.hasUnsent()) return;
        if (!(getActivity() instanceof ParoleActivity)) return;
        ParoleActivity act = (ParoleActivity) getActivity();
        // The task keeps this mailbox, so switching the target while it runs does not change what
        // is sent.
        final MailFolder box = mailbox;
        new ProgressTask(act.uiManager, R.string.mc_task_Send) {
            int count;

            @Override
            protected void doInBackground() {
                MailItem[] candidates = box.getSendCandidates();
                // The cancel check stops the loop between candidates; count counts only the
                // candidates whose trySend returned true.
                for (int i = 0; i < candidates.length && !ThreadState.isCancelled(); i++) {
                    if (MailControl.trySend(box, candidates[i], true)) count++;
                }
            }

            @Override
            protected void onFinished(boolean isBackground) {
                // The list is reloaded and the completion notice created only when at least one
                // send succeeded.
                if (count > 0) {
                    reloadItems();
                    new SendCompletion(getHost());
                }
            }
        }.start();

    }

    /**
     * Switching to a different target rebuilds the visible layout; calling it again with the same
     * non-null target only refreshes the reference group, and every call ends with reloadItems.
     */
    public void setTarget(Knoten target) {
        if (this.target != target) {
            this.target = target;
            mailbox = this.target instanceof MailFolder
                    ? (MailFolder) this.target : null;
            if (mailbox == null) {
                listView.setVisibility(View.GONE);
                buttonBar.setVisibility(View.GONE);
                refGroup.setVisibility(View.GONE);
                // With no mailbox, the no-mail text and the arrow are shown when the target is a
                // mail target or the session is offline, and the arrow only in edit mode.
                boolean noMail = (this.target != null && this.target.isMailTarget()) || !isConnected();
                // The arrow drawable level is 0 without a mailbox and 1 with one, choosing its
                // image per case.
                rightArrow.getDrawable().setLevel(0);
                rightArrow.setVisibility(noMail && editMode ? View.VISIBLE : View.GONE);
                noMailText.setVisibility(noMail ? View.VISIBLE : View.GONE);
                noMailText.setText(isConnected() ? R.string.mc_createMail
                        : R.string.mc_noMailbox);
                if (checkable != null) checkable.setChecked(false);
            } else {
                listView.setVisibility(View.VISIBLE);
                buttonBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
                rightArrow.setVisibility(editMode ? View.VISIBLE : View.GONE);
                rightArrow.getDrawable().setLevel(1);
                noMailText.setVisibility(View.GONE);
                // Resets the list before reloadItems fills it with the new mailbox's mails.
                listView.reset();
                if (checkable != null) checkable.setChecked(true);
                updateReference();
            }
        } else if (this.target != null) {
            updateReference();
        }
        reloadItems();
    }

    /**
     * Entering edit mode with a mailbox shows the button bar right away; other views read editMode
     * on the next setTarget or updateSendButton call.
     */
    public void setEditMode(boolean mode) {
        if (editMode == mode) return;
        editMode = mode;
        if (mailbox != null && editMode) {
            buttonBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the same text that setTarget picks for a target without a mailbox, depending on whether
     * the session is online.
     */
    public void updateEmptyText() {
        noMailText.setText(isConnected() ? R.string.mc_createMail
                : R.string.mc_noMailbox);
    }

    /**
     * Resends to the sender and the receiver, skipping whichever is the own item, so count ends
     * between 0 and 2; false means no task was started.
     */
    private boolean sendBoth(final SentMail sent) {
        if (target == null) return false;
        if (sent == null) return false;
        if (!(getActivity() instanceof ParoleActivity)) return false;
        ParoleActivity act = (ParoleActivity) getActivity();
        // The task keeps the mailbox it started with; a later target switch changes the field.
        final MailFolder box = mailbox;
        new ProgressTask(act.uiManager, R.string.mc_task_Send) {
            int count;

            @Override
            protected void doInBackground() {
                MailItem sender = sent.getSender();
                MailItem receiver = sent.getReceiver();
                if (!sender.isOwn() && box.resendTo(sender)) count++;
                if (!receiver.isOwn() && box.resendTo(receiver)) count++;
            }

            @Override
            protected void onFinished(boolean isBackground) {
                if (count > 0) reloadItems();
            }
        }.start();
        return true;
    }

    /**
     * Runs a deep trySend for one item in the background and reloads the list when it succeeded;
     * false means no task was started.
     */
    private boolean sendOne(final MailItem item) {
        if (target == null) return false;
        if (item == null) return false;
        if (!(getActivity() instanceof ParoleActivity)) return false;
        ParoleActivity act = (ParoleActivity) getActivity();
        final MailFolder box = mailbox;
        new ProgressTask(act.uiManager, R.string.mc_task_Send) {
            int count;

            @Override
            protected void doInBackground() {
                if (trySend(box, item, true)) count++;
            }

            @Override
            protected void onFinished(boolean isBackground) {
                if (count > 0) reloadItems();
            }
        }.start();
        return true;
    }

    /**
     * Lets the folder update every item, without stopping at the first hit, and with deep also
     * each folder up the reference chain; it returns true if any update returned true, and false
     * for an empty or null list or a null folder.
     */
    public static boolean anyInMailbox(ReplikIterable<MailItem> items, MailFolder folder, boolean deep) {
        boolean flag = false;
        if (items == null || items.size() < 1) return false;
        if (folder == null) return false;
        while (folder != null) {
            for (MailItem i: items) {
                if (folder.update(i)) flag = true;
            }
            if (!deep) break;
            folder = folder.getReference();
        }
        return flag;
    }

    /**
     * With deep, the reference chain is handled first: for A with reference B and B with reference
     * C, C sends, then B, then A. Only A's own result is returned, a cancelled thread returns
     * false after the recursion, and an item A already sent to is not sent again.
     */
    public static boolean trySend(MailFolder box, MailItem item, boolean deep) {
        if (box == null || item == null) return false;
        if (deep) {
            MailFolder ref = box.getReference();
            if (ref != null) trySend(ref, item, deep);
        }
        if (ThreadState.isCancelled()) return false;

        if (box.wasSentTo(item)) return false;

        return box.sendTo(item);
    }

    /**
     * The checkable is set to true when the target is a mailbox and to false otherwise.
     */
    public void setCheckable(Checkable init) {
        checkable = init;
    }

    /**
     * Adapter that shows the sent mails as {@link MailRowView} rows.
     */
    private class SendListAdapter extends ItemAdapter<SentMail, MailRowView> {
        /**
         * There is a single row type, so every row view can be reused for any mail.
         */
        @Override
        protected int getViewType(SentMail item) {
            return 0;
        }

        @Override
        protected MailRowView createView(SentMail item) {
            return new MailRowView();
        }

        /**
         * The mail is read back from the row, so the row's own mail field says which item it
         * shows.
         */
        @Override
        protected SentMail getItem(MailRowView view) {
            return view.getMail();
        }

        @Override
        protected void bindItem(MailRowView view, SentMail item) {
            view.setMail(item);
        }
    }

    /**
     * Row of the {@link #listView} showing one sent mail. A click opens the details,
     * and the row offers a context menu.
     */
    private class MailRowView extends SelfScrollableContainer implements LazyItem {
        /**
         * First line shows the status and time, the second the sender text, the third the receiver
         * text.
         */
        private AutoSizeText firstLine, secondLine, thirdLine;
        private IdentityIcons senderIcon, receiverIcon;
        private ImageFitView statusIcon;

        private ViewGroup flagsView, flagsEditView;
        private FlagToggle privateFlag, forwardFlag, feedbackFlag;
        private MailRowBinder.TextWriter senderWriter, receiverWriter;
        private SelfScrollableContainer textContainer;

        private SentMail mail;

        private SentMail.SentStatus status;
        private String statusText;
        private PeriodicUpdater refreshTimer;

        /**
         * Each toggle controls one bit: private 2, forward 4, feedback 8. Clicking the texts
         * selects and opens the mail, clicking the flag area opens it, and clicking the first line
         * switches the time length.
         */
        public MailRowView() {
            super(getActivity());
            getActivity().getLayoutInflater().inflate(R.layout.versand_zeile, this);

            firstLine = findViewById(R.id.vz_zeile1);
            secondLine = findViewById(R.id.vz_zeile2);
            thirdLine = findViewById(R.id.vz_zeile3);

            senderIcon = findViewById(R.id.vz_iconSender);
            receiverIcon = findViewById(R.id.vz_iconReceiver);
            statusIcon = findViewById(R.id.vz_iconStatus);

            flagsView = findViewById(R.id.vz_flags);
            flagsEditView = findViewById(R.id.vz_flags_edit);

            privateFlag = new FlagToggle(R.id.vz_flag_private,
                    2, privateFlagImages);
            feedbackFlag = new FlagToggle(R.id.vz_flag_feedback,
                    8, feedbackFlagImages);
            forwardFlag = new FlagToggle(R.id.vz_flag_forward,
                    4, forwardFlagImages);

            senderWriter = new MailRowBinder.TextWriter() {
                @Override
                protected void write(CharSequence text) {
                    secondLine.setText(text);
                }
            };
            receiverWriter = new MailRowBinder.TextWriter() {
                @Override
                protected void write(CharSequence text) {
                    thirdLine.setText(text);
                }
            };

            textContainer = findViewById(R.id.vz_texte);
            textContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAndOpen();
                }
            });
            flagsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMail();
                }
            });
            firstLine.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDateLang();
                }
            });

            registerMenu();
        }

        /**
         * Needs refreshRow to have created refreshTimer first; the status text is loaded once and
         * reused until refreshRow or setMail clears it.
         */
        private void updateStatusLabel() {
            if (status == null) return;
            // Cached with a trailing space until the row is refreshed.
            if (statusText == null)
                statusText = getResources().getString(getStatusText()) + " ";
            statusIcon.setImageResource(getStatusIcon());
            firstLine.setText(statusText + refreshTimer.format(status.time));
        }

        /**
         * An unsent mail and a sent mail without status both show the not-sent icon, each with its
         * own text; only a sent mail with a status gets the label with the time.
         */
        private void updateStatus() {
            if (mail == null) {
                firstLine.setText("");
            } else if (!mail.isSent()) {
                firstLine.setText(R.string.mc_status_notSend);
                statusIcon.setImageResource(R.drawable.img_mailstatus_not_sent);
            } else {
                status = mail.getStatus();
                if (status == null) {
                    firstLine.setText(R.string.mc_status_unknown);
                    statusIcon.setImageResource(R.drawable.img_mailstatus_not_sent);
                } else {
                    updateStatusLabel();
                }
            }
        }

        private boolean openMail() {
            if (mail == null) return false;
            ActivityVersand.Request data = new ActivityVersand.Request(mailbox, mail);
            ParoleActivity.open(getContext(), ActivityVersand.class, data);
            return true;
        }

        /**
         * Ignored under the long date layout; otherwise it flips the stored setting, so lineLength
         * moves between 9 and 16 and every row rebinds.
         */
        private void toggleDateLang() {
            if (getResources().getBoolean(R.bool.vz_datumLang)) return;
            boolean state = AppSettings.SettingsStore.longStatusTime.get();
            AppSettings.SettingsStore.longStatusTime.set(!state);
            updateLayoutMode();
            items.notifyChanged();
        }

        @Override
        public void setLazySelected(boolean selected) {
            setSelected(selected);
        }

        private void registerMenu() {
            // The menu only opens when the row has a mail, which is handed to the menu target.
            ContextMenuBuilder builder = new ContextMenuBuilder(textContainer, R.menu.versand_zeile) {
                @Override
                protected boolean prepare(MenuHelper.MenuTarget target) {
                    target.item = mail;
                    return mail != null;
                }
            };
            menuHelper.register(builder);
            builder.addHandler(R.id.menuItemVersand_send, new MenuItemHandler() {

                {
                    updateAfterClick = true;
                }

                @Override
                public boolean isAvailable(MenuItem item) {
                    if (mail == null) return false;
                    return !mail.isSent();
                }

                // The row is refreshed right away, before the background send has finished;
                // reloadItems follows only if that send succeeds.
                @Override
                public boolean onSelected(MenuItem item) {
                    if (mail == null) return false;
                    if (owner().sendOne(mail.getReceiver())) {
                        refreshRow();
                        updateSendButton();
                    }
                    return true;
                }
            });
            builder.addHandler(R.id.menuItemVersand_unsend, new MenuItemHandler() {

                {
                    updateAfterClick = true;
                }

                @Override
                public boolean isAvailable(MenuItem item) {
                    if (mail == null) return false;
                    return mail.canUnsend();
                }

                // The item must also be editable, besides passing canUnsend, or nothing is
                // changed.
                @Override
                public boolean onSelected(MenuItem item) {
                    if (mail == null) return false;
                    if (!mail.isEditable()) return false;
                    mailbox.cancelSend(mail.getReceiver());
                    refreshRow();
                    updateSendButton();
                    return true;
                }
            });
            builder.addHandler(R.id.menuItemVersand_remove, new MenuItemHandler() {

                {
                    updateAfterClick = true;
                }

                @Override
                public boolean isAvailable(MenuItem item) {
                    if (mail == null) return false;
                    return mail.isEditable();
                }

                // Removing changes the number of mails, so the whole list is reloaded instead of
                // only this row.
                @Override
                public boolean onSelected(MenuItem item) {
                    if (mail == null) return false;
                    if (!mail.isEditable()) return false;
                    mailbox.removeSend(mail.getReceiver());
                    reloadItems();
                    return true;
                }
            });
            builder.addHandler(R.id.menuItemVersand_resend, new MenuItemHandler() {

                {
                    updateAfterClick = true;
                }

                @Override
                public boolean isAvailable(MenuItem item) {
                    if (mail == null) return false;
                    return !mail.isEditable();
                }

                // Only offered for mails that are no longer editable; sendBoth reloads the list
                // itself once something was sent.
                @Override
                public boolean onSelected(MenuItem item) {
                    if (mail == null) return false;
                    if (mail.isEditable()) return false;
                    owner().sendBoth(mail);
                    return true;
                }
            });
            builder.addHandler(R.id.menuItemVersand_details, new MenuItemHandler() {
                @Override
                public boolean isAvailable(MenuItem item) {
                    return mail != null;
                }

                @Override
                public boolean onSelected(MenuItem item) {
                    return openMail();
                }
            });
        }

        /**
         * Example: state 4 gives the server-delivered icon; a null status and states outside 1 to
         * 6 give the not-sent icon.
         */
        private int getStatusIcon() {
            if (status == null) return R.drawable.img_mailstatus_not_sent;
            switch (status.state) {
                case 1:
                    return R.drawable.img_mailstatus_prepared;
                case 2:
                    return R.drawable.img_mailstatus_denied;
                case 3:
                    return R.drawable.img_mailstatus_pending;
                case 4:
                    return R.drawable.img_mailstatus_server_delivered;
                case 5:
                    return R.drawable.img_mailstatus_client_delivered;
                case 6:
                    return R.drawable.img_mailstatus_read;
                default:
                    return R.drawable.img_mailstatus_not_sent;
            }
        }

        /**
         * Uses the same states as getStatusIcon; a null status and states outside 1 to 6 give the
         * unknown text.
         */
        private int getStatusText() {
            if (status == null) return R.string.mc_status_unknown;
            switch (status.state) {
                case 1:
                    return R.string.mc_status_Sent;
                case 2:
                    return R.string.mc_status_Denied;
                case 3:
                    return R.string.mc_status_Pending;
                case 4:
                    return R.string.mc_status_Delivered;
                case 5:
                    return R.string.mc_status_Received;
                case 6:
                    return R.string.mc_status_Read;
                default:
                    return R.string.mc_status_unknown;
            }
        }

        private void refreshRow() {
            // The old timer is stopped on each refresh and replaced only when lineLength has
            // changed; otherwise it starts again.
            if (refreshTimer != null) refreshTimer.stop();
            if (mail == null) return;
            // After a change of lineLength, for example from 9 to 16, the old timer stays stopped
            // and a new one is created with the new length.
            if (refreshTimer == null || refreshTimer.getLength() != lineLength) {
                refreshTimer = new PeriodicUpdater(firstLine, lineLength) {
                    @Override
                    protected void onUpdate() {
                        updateStatusLabel();
                    }
                };
            } else {
                refreshTimer.start();
            }

            MailRowBinder.RowBinding binding = rowBinder.bind(mailbox, mail);

            int flags = mail.getFlags();
            boolean editable = mail.isEditable();
            // Big flags need an editable mail and the wide flags layout; the small flag area is
            // shown only with the long date layout and when the big one is not used.
            boolean flagsAreBig = editable && isWideFlags;

            flagsView.setVisibility(isDateLang && !flagsAreBig ? View.VISIBLE : View.GONE);
            flagsEditView.setVisibility(flagsAreBig ? View.VISIBLE : View.GONE);

            privateFlag.updateFlag(editable, flags);
            feedbackFlag.updateFlag(editable, flags);
            forwardFlag.updateFlag(editable, flags);

            // statusText is cleared so updateStatusLabel loads the text for this status again.
            status = mail.getStatus(); // Will be put in firstLine.
            statusText = null;

            binding.bindSender(senderIcon, senderWriter);
            binding.bindReceiver(receiverIcon, receiverWriter);

            binding.bindTexts(textContainer);

            statusIcon.setVisibility(isDateLang ? View.VISIBLE : View.GONE);

            // Prepare first line's content.
            updateStatus();
        }

        /**
         * Clears the cached status text before refreshing, so a reused row does not keep the
         * previous mail's label.
         */
        void setMail(SentMail mail) {
            this.mail = mail;
            statusText = null;
            refreshRow();
        }

        SentMail getMail() {
            return mail;
        }

        @Override
        public void onVisible(boolean visible) {
            // Refresh the row when it comes into view.
            if (visible) refreshRow();
        }

        /**
         * Selects the row only when it is not already selected, then opens the mail; it returns
         * true even with no mail.
         */
        protected boolean selectAndOpen() {
            if (!isSelected()) LazyListView.selection.execute(this, this);
            openMail();
            return true;
        }

        /**
         * Shows one flag bit of the mail. While the flag sits in the edit area, a click
         * toggles the bit; otherwise a click opens the mail.
         */
        private class FlagToggle {
            /**
             * inEditArea starts false, and checked mirrors the flag bit as last set by updateFlag
             * or a click.
             */
            private boolean inEditArea, checked;
            private ImageFitView icon;
            private int bit;
            private int[] images;

            /**
             * @param buttonId Die ID des Icons.
             * @param flagBit  Das zugeordnete Bit in den Flags der Mail.
             * @param imgIds   Vier Bild-IDs: Index 0 und 1 fuer ein nicht gesetztes Bit,
             *                 2 und 3 fuer ein gesetztes Bit; gerade Indizes fuer
             *                 aenderbare, ungerade fuer feste Mails.
             */
            public FlagToggle(int buttonId, int flagBit, int[] imgIds) {
                icon = findViewById(buttonId);
                bit = flagBit;
                images = imgIds;
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!inEditArea) {
                            openMail();
                        } else {
                            // When setFlag fails, checked and the icon stay as they were; after a
                            // success the editable images 0 or 2 are used, since the edit area
                            // holds only editable mails.
                            if (!mailbox.setFlag(mail, bit, !checked)) return;
                            checked = !checked;
                            int toggleIndex = checked ? 2 : 0;
                            icon.setImageResource(images[toggleIndex]);
                        }
                    }
                });
            }

            /**
             * Example with flags 10 on an editable mail under the wide layout: bits 2 and 8 are
             * set, so the private and feedback flags take index 2 and forward takes index 0. The
             * icon moves between the two areas only when the area changes.
             */
            public void updateFlag(boolean editable, int flags) {
                checked = (flags & bit) == bit;
                int toggleIndex = editable ? (checked ? 2 : 0) : (checked ? 3 : 1);
                icon.setImageResource(images[toggleIndex]);
                boolean area = editable && isWideFlags;
                if (area == inEditArea) return;
                inEditArea = area;
                if (inEditArea) {
                    flagsView.removeView(icon);
                    flagsEditView.addView(icon);
                } else {
                    flagsEditView.removeView(icon);
                    flagsView.addView(icon);
                }
            }
        }

        /**
         * Gives the menu handlers the outer fragment, so they can call its private send methods.
         */
        final MailControl owner() {
            return MailControl.this;
        }
    }

}
