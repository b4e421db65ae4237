/*
 * Wraps the analytics library: a static OnEvent forwards events under the event-name constants
 * below. A lazily created singleton keeps the first context it was given, and its one instance
 * method decides whether the device locale falls in a list of countries.
 */
package com.dorrafen.adlib;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.game.UMGameAgent;

public class AnalysisHelper {

    private Context mContext;
    private static AnalysisHelper mAnalysisHelper = null;

    private AnalysisHelper(){

    }

    private AnalysisHelper(Context context){
        mContext = context;
    }

    /**
     * A static pass-through, so logging an event needs no instance.
     */
    public static void OnEvent(Context context, String eventName){
		UMGameAgent.onEvent(context, eventName);
    }

    /**
     * The first caller's context is the one kept; contexts from later calls are ignored.
     */
    public static AnalysisHelper getInstance(Context context){
        if(mAnalysisHelper == null){
            mAnalysisHelper = new AnalysisHelper(context);
        }
        return mAnalysisHelper;
    }

    /**
     * Example: locale EN_US with ctys "us,gb" gives "US,GB", which lacks "EN_US", but the part
     * after the last '_' is "US", so the result is true. An empty or null ctys returns show
     * unchanged.
     */
    public boolean isBelongCountries(String ctys, boolean show) {
        if (!TextUtils.isEmpty(ctys)) {
            ctys = ctys.toUpperCase();
            if (ctys.contains(DevConfigInfo.getLocalCountry())) {
                show = true;
            } else {
                // With no '_' in the locale, pos is -1, and substring(0) takes the whole locale
                // string.
                int pos = DevConfigInfo.getLocalCountry().lastIndexOf('_');
                String ctry = DevConfigInfo.getLocalCountry().substring(pos + 1);
                if (ctys.contains(ctry)) {
                    show = true;
                } else {
                    show = false;
                }
            }
        }

        return show;
    }

    public static final String EVENT_AD_LP = "ad_launcher1";
    public static final String EVENT_AD_LP_CLK = "ad_launcher1_clk";
    public static final String EVENT_AD_FULLSCREEN = "ad_launcher0";
    public static final String EVENT_AD_FULLSCREEN_CLK = "ad_launcher0_clk";
    public static final String EVENT_AD_EXT_FULLSCREEN = "ad_exit1_show";
    public static final String EVENT_AD_EXT_FULLSCREEN_CLK = "ad_exit1_clk";
    public static final String EVENT_AD_EXT_LIST = "ad_exit2_show";
    public static final String EVENT_AD_EXT_LIST_CLK = "ad_exit2_clk";
}
