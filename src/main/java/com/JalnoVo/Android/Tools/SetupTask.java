package com.JalnoVo.Android.Tools;

/** A step of the app's setup; AdManager.onSetupComplete is told when one has run. */
public class SetupTask {
}
