/*
 * Lists the rollen that can be shown for a Knoten and keeps their order and the list size across
 * runs. A static table gives each rolle id a name resource and an optional level, and the order of
 * registration is the default display order. onCreate builds enabledFlags from the session,
 * read-only state, debug state and setup, and then restoreSelection fills knotenItems: first the
 * ids saved from the last stop, then every other registered id. Unknown, duplicate or disabled ids
 * are skipped. onStop saves the current id order, and onPause and onResume save and restore the
 * list's unit size.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.JalnoVo.Android.Tools.DebugInfo;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.AppSettings;
import com.JalnoVo.Parole.Android.MailLinks;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Setup.SetupConfig;
import com.JalnoVo.Parole.Android.StatusTracker;
import com.JalnoVo.Parole.Free.R;
import com.JalnoVo.Parole.Knoten;

import java.util.ArrayList;
import java.util.Objects;

import common.util.collections.ItemList;

public class ActivityRollen extends ParoleActivity
{
  /**
   * Maps a rolle id to its name resource. addKnotenIfEnabled also uses it to reject ids that were
   * never registered.
   */
  private static final SparseIntArray rolleNames = new SparseIntArray();
  /**
   * Registration order; restoreSelection uses it to add whatever the saved selection did not
   * already contain.
   */
  private static final ArrayList<Integer> rolleOrder = new ArrayList<>();
  /**
   * Holds only ids registered with a level above 0; get returns 0 for any other id, and that picks
   * flag 0, which is always true.
   */
  private static final SparseIntArray rolleLevels = new SparseIntArray();
  // rolle id, name resource and index into enabledFlags (none: index 0)
  static {
    registerRolle(14, R.string.rolle_QuickAdd);
    registerRolleLevel(9, R.string.rolle_FavoritesGlobal, 4);
    registerRolleLevel(8, R.string.rolle_FavoritesLocal, 4);
    registerRolleLevel(37, R.string.rolle_BrowserBookmarks, 3);
    registerRolle(36, R.string.rolle_ImportTemplate);
    registerRolleLevel(1, R.string.rolle_UserData, 4);
    registerRolleLevel(2, R.string.rolle_UserTypes, 4);
    registerRolleLevel(3, R.string.rolle_UserTemplate, 4);
    registerRolleLevel(4, R.string.rolle_UserStati, 4);
    registerRolleLevel(30, R.string.rolle_InBox, 1);
    registerRolleLevel(31, R.string.rolle_OutBox, 1);
    registerRolleLevel(23, R.string.rolle_MailInTemplate, 1);
    registerRolleLevel(24, R.string.rolle_MailInStatus, 1);
    registerRolleLevel(42, R.string.rolle_EMailInTemplate, 1);
    registerRolleLevel(43, R.string.rolle_EMailInStatus, 1);
    registerRolleLevel(25, R.string.rolle_WhiteList, 1);
    registerRolleLevel(26, R.string.rolle_BlackList, 1);
    registerRolleLevel(27, R.string.rolle_GreyList, 1);
    registerRolleLevel(32, R.string.rolle_MailIdentityTemplate, 1);
    registerRolleLevel(33, R.string.rolle_MailIdentityStatus, 1);
    registerRolleLevel(29, R.string.rolle_IdentityFavorites, 1);
    registerRolleLevel(34, R.string.rolle_MailArchive, 1);
    registerRolleLevel(39, R.string.rolle_Kontakte, 1);
    registerRolle(5, R.string.rolle_StandardType);
    registerRolle(6, R.string.rolle_StandardTemplate);
    registerRolleLevel(11, R.string.rolle_Admin, 2);
    registerRolleLevel(40, R.string.rolle_Ablage, 2);
    registerRolle(41, R.string.rolle_AblageLocal);
    registerRolleLevel(22, R.string.rolle_MailUnread, 2);
    registerRolleLevel(21, R.string.rolle_MailDraft, 2);
    registerRolleLevel(7, R.string.dev_rolle_Anwendungen, 2);
  }

  private static void registerRolle(int rolle, int name) {
    registerRolleLevel(rolle, name, 0);
  }

  /**
   * A level must be a valid index into enabledFlags (0 to 4 as onCreate fills it), or the lookup
   * in addKnotenIfEnabled throws.
   */
  private static void registerRolleLevel(int rolle, int name, int level)
  {
    rolleNames.append(rolle, name);
    rolleOrder.add(rolle);
    if (level > 0) {
      rolleLevels.append(rolle, level);
    }
  }

  private LazyListView.UnitResizer unitResizer;
  private KnotenZeileLinkProp knotenRow;
  private Knoten knoten;
  private LazyListView knotenList;
  private ItemList<RolleKnoten> knotenItems;
  private boolean readOnly;
  private SparseArray<RolleKnoten> knotenById;
  private StatusTracker rollenHelper = new StatusTracker();
  /**
   * Indexed by level: 0 always true, 1 an open session, 2 read-only, 3 debug info enabled, 4
   * extended setup.
   */
  private ArrayList<Boolean> enabledFlags = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    knoten = (Knoten) getParameter(Knoten.class);
    readOnly = appState.isReadOnly();

    // 0 is always on
    enabledFlags.add(true);
    enabledFlags.add(session != null && session.state.isOpen());
    enabledFlags.add(readOnly);
    enabledFlags.add(DebugInfo.isEnabled());
    // All five flags must be added before restoreSelection runs, because addKnotenIfEnabled reads
    // them by level.
    enabledFlags.add(SetupConfig.current.extended);

    // pre-alloc
    knotenItems = new ItemList<>();
    // determine rolle's to show
    restoreSelection();
    rollenHelper.setSession(session);

    setContentView(R.layout.activity_rollen);

    knotenRow = findViewById(R.id.ar_knoten);
    knotenRow.setKnoten(knoten);
    // Without a Knoten, both the Knoten row and the ar_hatRollen view are hidden.
    if (knoten == null) {
      knotenRow.setVisibility(ViewGroup.GONE);
      findViewById(R.id.ar_hatRollen).setVisibility(ViewGroup.GONE);
    }

    knotenList = findViewById(R.id.ar_knotenLinkList);
    unitResizer = knotenList.
        new UnitResizer(10, 90, true) {
        @Override
        public void onValueChanged(int maxVisibleItems) {

        }
      };
    knotenList.setUnitResizer(unitResizer);

    RolleAdapter adapter = new RolleAdapter();
    adapter.setSource(knotenItems);
    // The unit factor is set after the resizer is attached and before the items are laid out.
    unitResizer.setUnitFactor(1.8f);
    knotenList.setItems(adapter);
    knotenList.layoutItems();

    setupListeners();
    setupMenu();
  }

  private void addKnoten(int... rollen)
  {
    // A null or empty saved selection adds nothing, so only the fixed registration order applies.
    if (rollen == null || (rollen.length < 1)) {
      return;
    }
    for (int i = 0; i < rollen.length; i++) {
      addKnotenIfEnabled(rollen[i]);
    }
  }

  private void addKnotenIfEnabled(int rolle)
  {
    if (rolleNames.indexOfKey(rolle) < 0) {
      return;
    }
    // sind schon drin?
    if (knotenById.indexOfKey(rolle) >= 0) {
      return;
    }
    // visible by session or configuration?
    int enabledFlag = rolleLevels.get(rolle);
    if (!enabledFlags.get(enabledFlag)) {
      return;
    }
    RolleKnoten item = new RolleKnoten(session, rolle, rolleNames.get(rolle));
    knotenItems.add(item);
    knotenById.append(rolle, item);
  }

  private void restoreSelection()
  {
    // Without a session, knotenById stays null and knotenItems stays empty, so the adder never
    // runs against a null map.
    if (session == null) {
      return;
    }

    // A new map per call means duplicates are only detected within this restore.
    knotenById = new SparseArray<>();

    // previously stored rollen first
    addKnoten(AppSettings.SettingsStore.rollenSelection.get());
    // then all registered rollen in their fixed order
    for (int i = 0; i < rolleOrder.size(); i++) {
      addKnotenIfEnabled(rolleOrder.get(i));
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // save list unit size
    AppSettings.SettingsStore.rollenUnits.set(unitResizer.getValue());
  }

  @Override
  public void onResume() {
    super.onResume();

    // restore layout
    int units = AppSettings.SettingsStore.rollenUnits.get();
    unitResizer.setValue(units);
    knotenList.invalidateItems(false);
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Saves ids in display order, so they come first on the next restore: a saved [30, 14] shows
    // 30, then 14, then the rest in registration order.
    int[] rollen = new int[knotenItems.size()];
    for (int i = 0; i < rollen.length; i++) {
      rollen[i] = knotenItems.get(i).rolle;
    }
    AppSettings.SettingsStore.rollenSelection.set(rollen);
  }

  private void setupListeners()
  {
    // requireNonNull throws at once if MailLinks.listSource or listTarget is null, instead of
    // failing later inside the binding.
    new ListSourceBinding(
      this,
      Objects.requireNonNull(MailLinks.listSource)
    ,
      knotenList
    );
    new ListTargetBinding(
      this,
      Objects.requireNonNull(MailLinks.listTarget)
    ,
      knotenList
    );
  }

  private void setupMenu()
  {
    super.setOptionsMenu(R.menu.activity_rollen);
    ParoleActivity.MenuSetup setup = new ParoleActivity.MenuSetup();
    setup.apply();
  }

  private class RolleAdapter
    extends ItemAdapter<RolleKnoten, KnotenZeileRolle> {

    public RolleAdapter() {
    }

    @Override
    protected void bindItem(KnotenZeileRolle item, RolleKnoten rolleKnoten) {
      item.setKnotenInRolle(rolleKnoten);
    }

    @Override
    protected RolleKnoten getItem(KnotenZeileRolle item) {
      return item.getKnotenInRolle();
    }

    @Override
    protected int getLayoutId(RolleKnoten item) {
      return R.layout.knotenzeile_rolle;
    }

    /**
     * Each row gets the activity's read-only state and target Knoten as soon as it is created.
     */
    @Override
    protected KnotenZeileRolle createView(RolleKnoten item) {
      KnotenZeileRolle erg = super.createView(item);
      erg.readOnly = readOnly;
      erg.targetKnoten = knoten;
      return erg;
    }
  }
}
