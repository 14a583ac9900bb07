// Stand-in for the ad SDK's native ad: it loads at once on the main thread with fixed texts that
// say it is a stand-in, and opens no connection.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad
{
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId)
    {
    }

    public void setAdListener(NativeAdListener adListener)
    {
        listener = adListener;
    }

    public void loadAd()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public void unregisterView()
    {
    }

    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView, List<View> clickableViews)
    {
    }

    public String getAdvertiserName()
    {
        return "Stand-in advertiser";
    }

    public String getAdBodyText()
    {
        return "This is a stand-in ad: no ad service is contacted.";
    }

    public String getAdSocialContext()
    {
        return "Stand-in ad";
    }

    public boolean hasCallToAction()
    {
        return true;
    }

    public String getAdCallToAction()
    {
        return "Stand-in action";
    }

    public String getSponsoredTranslation()
    {
        return "Sponsored (stand-in)";
    }
}
