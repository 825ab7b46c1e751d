/*
 * Ad manager variant that registers a ShopService with the app when constructed. Each
 * ParoleActivity gets an AdBar, and an AdBarListener decides its visibility and what a click does.
 */
package com.JalnoVo.Parole.Android.ads;

import android.app.Application;

import common.lib.app.ads.AdBar;

import com.JalnoVo.Android.Tools.ShopService;
import com.JalnoVo.Android.Widget.InfoBar;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.ParoleApp;

public class ShopAdManager extends AdManager {

   public ShopAdManager(Application application) {
      ParoleApp.setShopService(new ShopService());
   }

   @Override
   public InfoBar.Content createInfoBar(ParoleActivity activity) {
      return new AdBar(activity, new AdBarListener(activity));
   }
}
