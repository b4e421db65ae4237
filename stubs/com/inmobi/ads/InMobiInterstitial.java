// Stand-in for InMobi's interstitial: a load reports on the main thread; show opens a plain
// full-screen dialog whose closing reports the dismissal.
package com.inmobi.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class InMobiInterstitial {
    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdDismissed(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
        void onUserLeftApplication(InMobiInterstitial ad);
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
    }

    private final Context mContext;
    private final long mPlacementId;
    private final InterstitialAdListener mListener;
    private boolean mReady;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    /**
     * No ad is requested from InMobi; the placement id alone sets the result and readiness.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(mPlacementId);
                mReady = failure == null;
                if (mReady) {
                    mListener.onAdLoadSucceeded(InMobiInterstitial.this);
                } else {
                    mListener.onAdLoadFailed(InMobiInterstitial.this, failure);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (!mReady) return;
        mReady = false;
        // Shows only a dark grey view in a full-screen dialog, with none of the ad content that
        // InMobi would display.
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View content = new View(mContext);
        content.setBackgroundColor(Color.DKGRAY);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mListener.onAdDismissed(InMobiInterstitial.this);
            }
        });
        dialog.show();
        mListener.onAdDisplayed(this);
    }
}
