package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.welvirel.onlineradioapplication.R;

/**
 * Stand-in for the ad service, which is not rebuilt here: the ad area shows a plain placeholder
 * banner.
 */
public class AdFactory {
    private static final AdFactory instance = new AdFactory();

    public static AdFactory getInstance(Context context) {
        return instance;
    }

    public String getAdhelperType() {
        return "Admob";
    }

    public void showMainRadioAds(Activity activity) {
        LinearLayout area = activity.findViewById(R.id.adSizeLayout);
        if (area == null) return;
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setHeight(150);
        area.removeAllViews();
        area.addView(banner);
    }
}
