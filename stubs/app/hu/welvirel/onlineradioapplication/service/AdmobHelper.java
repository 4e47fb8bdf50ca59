package hu.welvirel.onlineradioapplication.service;

import android.content.Context;

/**
 * Stand-in for the ad helper, which is not rebuilt here: extra ads are always allowed, so the
 * no-ads button shows.
 */
public class AdmobHelper {
    private static final AdmobHelper instance = new AdmobHelper();

    public static AdmobHelper getInstance() {
        return instance;
    }

    public boolean allowExtraAds(Context context) {
        return true;
    }
}
