// Stand-in for InMobi's banner: a grey view; a load reports on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.Map;

public class InMobiBanner extends RelativeLayout {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);
        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);
        void onAdDisplayed(InMobiBanner banner);
        void onAdDismissed(InMobiBanner banner);
        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);
        void onUserLeftApplication(InMobiBanner banner);
        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    private final long mPlacementId;
    private BannerAdListener mListener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        mPlacementId = placementId;
        setBackgroundColor(Color.LTGRAY);
    }

    public void setListener(BannerAdListener listener) {
        mListener = listener;
    }

    /**
     * An empty body here, where InMobi's banner refreshes its ad at this interval.
     */
    public void setRefreshInterval(int seconds) {}

    /**
     * Fetches nothing from InMobi; the result comes from the placement id alone.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(mPlacementId);
                if (failure != null) {
                    mListener.onAdLoadFailed(InMobiBanner.this, failure);
                } else {
                    mListener.onAdLoadSucceeded(InMobiBanner.this);
                }
            }
        });
    }
}
