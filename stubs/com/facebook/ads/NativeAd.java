// Stand-in for the Audience Network's native ad: title, call to action and images made from the
// placement id; an image is shown as a plain grey placeholder.
package com.facebook.ads;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

public class NativeAd {
    public enum MediaCacheFlag { NONE, ICON, IMAGE, ALL }

    public static class Image {
        final String url;

        Image(String url) {
            this.url = url;
        }
    }

    private final String mTitle;

    NativeAd(String placementId, int index) {
        mTitle = placementId + " #" + index;
    }

    public String getAdTitle() {
        return mTitle;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public Image getAdIcon() {
        return new Image("icon:" + mTitle);
    }

    public Image getAdCoverImage() {
        return new Image("cover:" + mTitle);
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null && view != null) {
            view.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.GRAY));
        }
    }

    public void registerViewForInteraction(View view) {
    }
}
