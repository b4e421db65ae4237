// Stand-in for InMobi's native ad: a load reports on the main thread; the content is a JSON
// string made from the placement id, its image URLs under the system property "inmobi.url"
// (a server on this machine).
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class InMobiNative {
    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);
        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);
        void onAdDismissed(InMobiNative ad);
        void onAdDisplayed(InMobiNative ad);
        void onUserLeftApplication(InMobiNative ad);
    }

    private final long mPlacementId;
    private final NativeAdListener mListener;
    private String mContent;

    public InMobiNative(long placementId, NativeAdListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(mPlacementId);
                if (failure != null) {
                    mListener.onAdLoadFailed(InMobiNative.this, failure);
                    return;
                }
                String base = System.getProperty("inmobi.url", "http://localhost") + "/" + mPlacementId;
                try {
                    mContent = new JSONObject()
                            .put("title", "Ad " + mPlacementId)
                            .put("cta", "Install")
                            .put("landingURL", base + "/landing")
                            .put("icon", new JSONObject().put("url", base + "/icon.png"))
                            .put("screenshots", new JSONObject().put("url", base + "/screenshot.png"))
                            .toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                mListener.onAdLoadSucceeded(InMobiNative.this);
            }
        });
    }

    public Object getAdContent() {
        return mContent;
    }

    /**
     * Empty here, unlike InMobi, which reports the click; bind, resume and pause below are empty
     * too.
     */
    public void reportAdClick(Map<String, String> params) {}

    public static void bind(View view, InMobiNative ad) {}

    public void resume() {}

    public void pause() {}
}
