package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the billing service, which is not rebuilt here. It always answers unpaid and has no
 * way to paid. The payment layer is a plain dialog with its title.
 */
public class MyGoogleBilling {
    private static final MyGoogleBilling instance = new MyGoogleBilling();
    private boolean subscribed = false;

    public static MyGoogleBilling getInstance() {
        return instance;
    }

    public boolean allowRestrictedArea() {
        return subscribed;
    }

    public void openPaymantLayer(Activity activity, String title) {
        new AlertDialog.Builder(activity).setTitle(title).show();
    }
}
