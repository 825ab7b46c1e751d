package com.JalnoVo.Parole.Android.ads;

import com.JalnoVo.Parole.Android.ParoleApp;

import outside.AdNetwork;

/** Starts the ad network for the app. */
public class AdInitializer {
   public AdInitializer() {
      AdNetwork.initialize(ParoleApp.instance);
   }
}
