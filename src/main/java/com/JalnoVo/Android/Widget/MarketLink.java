package com.JalnoVo.Android.Widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens an app's page in the app market. */
public class MarketLink {
    private final Context context;
    private String packageName;

    public MarketLink(Context context) {
        this.context = context;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    /** False when no market app is there to open the page. */
    public boolean open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
