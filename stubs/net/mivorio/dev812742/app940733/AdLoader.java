package net.mivorio.dev812742.app940733;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: it loads no ad and leaves the ad slot
 * empty and hidden.
 */
public class AdLoader {
    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdPlacement placement) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }
}
