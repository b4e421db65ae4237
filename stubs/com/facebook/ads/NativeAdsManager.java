// Stand-in for the Audience Network's native ads manager: a load reports, on the main thread, a
// batch of count ads made from the placement id, handed out in turn and then round again until
// the next load; an empty placement id reports an error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();
        void onAdError(AdError error);
    }

    private final String mPlacementId;
    private final int mCount;
    private final List<NativeAd> mAds = new ArrayList<>();
    private Listener mListener;
    private int mLoads;
    private int mNext;

    public NativeAdsManager(Context context, String placementId, int count) {
        mPlacementId = placementId;
        mCount = count;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
        loadAds();
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    if (mListener != null) mListener.onAdError(new AdError(1001, "No fill"));
                    return;
                }
                mAds.clear();
                mNext = 0;
                mLoads++;
                for (int i = 0; i < mCount; i++) {
                    mAds.add(new NativeAd(mPlacementId, mLoads * 100 + i));
                }
                if (mListener != null) mListener.onAdsLoaded();
            }
        });
    }

    public NativeAd nextNativeAd() {
        return mAds.isEmpty() ? null : mAds.get(mNext++ % mAds.size());
    }
}
