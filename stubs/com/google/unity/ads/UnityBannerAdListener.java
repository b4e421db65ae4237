// Stand-in for the AdMob Unity plug-in's listener, which the game hands in.
package com.google.unity.ads;

public interface UnityBannerAdListener {
    void onAdLoaded();
    void onAdFailedToLoad(String errorReason);
    void onAdOpened();
    void onAdClosed();
    void onAdLeftApplication();
}
