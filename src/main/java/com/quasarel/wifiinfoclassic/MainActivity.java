package com.quasarel.wifiinfoclassic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import billing.BillingStandIn;

/**
 * Launcher activity, with the helpers the other screens share.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Portrait when lock is true, otherwise the sensor decides.
     */
    public static void lockPortrait(Activity activity, boolean lock) {
        activity.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Dark background and light text down the whole view tree.
     */
    public static void applyDarkTheme(ViewGroup viewGroup, Context context) {
        viewGroup.setBackgroundColor(context.getResources().getColor(R.color.dark_altercolor1, null));
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(Color.WHITE);
            } else if (child instanceof ViewGroup) {
                applyDarkTheme((ViewGroup) child, context);
            }
        }
    }

    /**
     * True when the fine location permission is held; asks for it when it is not and ask is true.
     */
    public static boolean hasPermission(Activity activity, boolean ask) {
        boolean granted = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!granted && ask) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        return granted;
    }

    public static boolean isProVersion() {
        return BillingStandIn.isProPurchased();
    }
}
