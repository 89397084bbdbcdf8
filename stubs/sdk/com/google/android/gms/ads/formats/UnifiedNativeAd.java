// Stand-in for Google Mobile Ads' native ad (the 19.x SDK is not served here): no ad is ever loaded, so none exists.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class UnifiedNativeAd {
    public interface MediaContent {
        Drawable getMainImage();
    }

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract MediaContent getMediaContent();

    public abstract void destroy();
}
