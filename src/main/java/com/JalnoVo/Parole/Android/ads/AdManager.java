/*
 * Central ad policy object, reached through a lazily created static instance, whose base behaviour
 * is an app without ads: queries answer false or null and the menu and setup hooks do nothing.
 * Subclasses override these hooks. The inner AdBarListener decides whether an info bar is active
 * and sends its clicks to the shop screen or a market link, based on the current setup
 * configuration and app resources.
 */
package com.JalnoVo.Parole.Android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import common.lib.text.StringUtil;

import com.JalnoVo.Android.Tools.DialogActivity;
import com.JalnoVo.Android.Tools.SetupTask;
import com.JalnoVo.Android.Widget.InfoBar;
import com.JalnoVo.Android.Widget.MarketLink;
import com.JalnoVo.Parole.Android.ActivityShop;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;
import com.JalnoVo.Parole.Android.ShopProduct;
import com.JalnoVo.Parole.Android.Setup.SetupConfig;
import com.JalnoVo.Parole.Free.R;

public class AdManager {
   /**
    * Every constructor assigns this, including subclass constructors through the implicit super
    * call, so the most recently constructed manager is the one getInstance returns.
    */
   protected static AdManager instance;

   protected AdManager() {
      instance = this;
      new AdInitializer();
   }

   public static AdManager getInstance() {
      if (instance == null) {
         instance = new AdManager();
      }

      return instance;
   }

   /**
    * The defaults below describe an app without ads: null bar content, a null ad string, no menu
    * items, and false for every capability query.
    */
   public InfoBar.Content createInfoBar(ParoleActivity activity) {
      return null;
   }

   public String getAdString(String first, String second) {
      return null;
   }

   public void populateMenu(DialogActivity activity, Menu menu) {
   }

   public void onSetupComplete(SetupTask task) {
   }

   public boolean hasAds() {
      return false;
   }

   public boolean canShowAds(Activity activity) {
      return false;
   }

   public boolean isShopAvailable() {
      return false;
   }

   protected class AdBarListener implements InfoBar.Listener {
      /**
       * checked limits the resource lookup in isActive to one run; noAdSku and marketPackage stay
       * null until that run.
       */
      private boolean checked = false;
      private final Context context;
      private String marketPackage;
      private String noAdSku;

      public AdBarListener(Context context) {
         this.context = context;
      }

      private boolean hasNoAdSku() {
         return !StringUtil.isNullOrEmpty(this.noAdSku);
      }

      private boolean openMarket() {
         if (StringUtil.isNullOrEmpty(this.marketPackage)) {
            return false;
         }

         MarketLink link = new MarketLink(this.context);
         link.setPackage(this.marketPackage);
         return link.open();
      }

      private boolean openShop() {
         if (SetupConfig.current.shopDisabled) {
            return false;
         }

         ParoleActivity.open(this.context, ActivityShop.class, null);
         return true;
      }

      @Override
      public void onClick() {
         // Clicks are tried in order. The shop opens whenever it is enabled. With the shop
         // disabled, an existing no-ad SKU makes the click do nothing, and only without one is a
         // market link tried.
         if (!this.isActive()) {
            return;
         }

         if (openShop()) {
            return;
         }

         if (this.hasNoAdSku()) {
            return;
         }

         openMarket();
      }

      @Override
      public boolean isSuppressed() {
         return ParoleActivity.isInfoBarSuppressed();
      }

      @Override
      public boolean isActive() {
         if (!SetupConfig.current.shopDisabled) {
            return true;
         } else {
            // Without a shop, the bar is only useful with a no-ad SKU or a market package to link to
            if (!this.checked) {
               this.checked = true;
               this.noAdSku = this.context.getResources().getString(R.string.adMob_noAdSku);
               // The product package is read only when no SKU is configured, so marketPackage
               // stays null whenever a SKU exists. Example: with an empty SKU and a product whose
               // package name is "p", the bar is active through the market link.
               if (StringUtil.isNullOrEmpty(this.noAdSku)) {
                  ShopProduct product = ParoleApp.shop.product;
                  this.marketPackage = product == null ? null : product.getPackageName();
               }
            }

            return !StringUtil.isNullOrEmpty(this.noAdSku) || !StringUtil.isNullOrEmpty(this.marketPackage);
         }
      }
   }
}
